/*
 * Registers a JCA security provider with a single service entry, which maps the
 * TrustManagerFactory algorithm named after the provider to the MxTmTrustAllImpl class.
 */
package com.hp.mx.portal.VPM;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;

public class MxTmTrustAllProvider extends Provider {

	/**
	 * The name of both the provider and the algorithm, so
	 * TrustManagerFactory.getInstance("VPMTrustAllX509") resolves to the entry put below.
	 */
	private static final String PROVIDER_NAME = "VPMTrustAllX509";

	private static final String PROVIDER_INFO = "VPM Conditionally trust all X509 certs";

	private static final double PROVIDER_VERSION = 1.0;

	/**
	 * Protected, so only subclasses or classes in this package can create it.
	 */
	protected MxTmTrustAllProvider() {
		super(PROVIDER_NAME, PROVIDER_VERSION, PROVIDER_INFO);
		// Empties the provider before the single put, so no other service entries remain.
		clear();
		// Provider.put can be checked by a security manager, so the registration runs with this
		// code's own permissions.
		AccessController.doPrivileged(new PrivilegedAction() {

			public Object run() {
				String ALGORITHM_STRING = "TrustManagerFactory." + PROVIDER_NAME;
				String IMPL_NAME = MxTmTrustAllImpl.class.getName();
				put(ALGORITHM_STRING, IMPL_NAME);
				return null;
			}

		});
	}
}
