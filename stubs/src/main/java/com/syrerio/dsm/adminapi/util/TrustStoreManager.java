/*
 * Stand-in for the trust store helper of the maker's admin client (com.syrerio.dsm.adminapi.util):
 * a JKS file of trusted server certificate chains, one entry per certificate under
 * "<alias>" (the first) and "<alias>-<n>", handed to the JDK's KeyStore.
 */
package com.syrerio.dsm.adminapi.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

public class TrustStoreManager {

	/** The last call that failed. */
	private static final int RC_STORE_FAILED = 1;

	private final String file;
	private final char[] password;
	private final KeyStore store;
	private int lastRC;

	public TrustStoreManager(String file, String password) throws Exception {
		this.file = file;
		this.password = password.toCharArray();
		store = KeyStore.getInstance("JKS");
		if (new File(file).exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				store.load(in, this.password);
			}
		} else {
			store.load(null, this.password);
		}
	}

	public boolean isCertificateChainInStore(String alias) throws Exception {
		return store.containsAlias(alias);
	}

	public void addX509CertificateChain(String alias, X509Certificate[] chain) throws Exception {
		lastRC = RC_STORE_FAILED;
		for (int i = 0; i < chain.length; i++) {
			store.setCertificateEntry(i == 0 ? alias : alias + "-" + i, chain[i]);
		}
		lastRC = 0;
	}

	public void saveTrustStore() throws Exception {
		lastRC = RC_STORE_FAILED;
		try (FileOutputStream out = new FileOutputStream(file)) {
			store.store(out, password);
		}
		lastRC = 0;
	}

	public int getLastRCError() {
		return lastRC;
	}
}
