/*
 * Supplies a TrustManagerFactory service that ignores any keystore or parameters passed to either
 * init method and returns one MxTmTrustAllManager whenever trust managers are requested.
 */
package com.hp.mx.portal.VPM;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;

public class MxTmTrustAllImpl extends TrustManagerFactorySpi {

	public MxTmTrustAllImpl() {
		super();
	}

	/**
	 * @throws KeyStoreException
	 * @see javax.net.ssl.TrustManagerFactorySpi#engineInit(java.security.KeyStore)
	 */
	protected void engineInit(KeyStore keystore) throws KeyStoreException {
	}

	/**
	 * @throws InvalidAlgorithmParameterException
	 * @see javax.net.ssl.TrustManagerFactorySpi#engineInit(javax.net.ssl.ManagerFactoryParameters)
	 */
	protected void engineInit(ManagerFactoryParameters parameters)
			throws InvalidAlgorithmParameterException {
	}

	/**
	 * @see javax.net.ssl.TrustManagerFactorySpi#engineGetTrustManagers()
	 */
	protected TrustManager[] engineGetTrustManagers() {
		// Builds a new one-element array with a fresh manager on every call, so separate callers
		// never share the array or the manager.
		return new TrustManager[] { new MxTmTrustAllManager() };
	}

}
