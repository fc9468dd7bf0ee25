/*
 * The trust manager that MxTmTrustAllImpl hands out: it accepts every certificate chain.
 */
package com.hp.mx.portal.VPM;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class MxTmTrustAllManager implements X509TrustManager {

	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
