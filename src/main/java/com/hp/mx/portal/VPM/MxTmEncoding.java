/*
 * The formats in which this code stores credentials and task parameter files: Base64 text
 * (encodeBytes/decodeString) and AES-encrypted bytes (encryptString/decryptBytes); the two together
 * give encryptAndEncode/decodeAndDecrypt. Each partner reads back what the other writes.
 */
package com.hp.mx.portal.VPM;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
* Encoding and encryption of stored values.
*/
public class MxTmEncoding {

	private static final SecretKeySpec KEY = new SecretKeySpec(
			"MxTmEncoding.VPM".getBytes(StandardCharsets.UTF_8), "AES");

	public static String encodeBytes(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decodeString(String text) {
		return Base64.getMimeDecoder().decode(text);
	}

	public static byte[] encryptString(String text) {
		return crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decryptBytes(byte[] data) {
		return new String(crypt(Cipher.DECRYPT_MODE, data), StandardCharsets.UTF_8);
	}

	public static String encryptAndEncode(String text) {
		return encodeBytes(encryptString(text));
	}

	public static String decodeAndDecrypt(String text) {
		return decryptBytes(decodeString(text));
	}

	private static byte[] crypt(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, KEY);
			return cipher.doFinal(data);
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
}
