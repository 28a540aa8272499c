package com.ibm.flr.java.authentication;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * Security tokens that bind a session context to the client that signed on: an HMAC of the
 * context id and a message (the client's address and user agent) under a key made at start-up.
 */
public class SecurityToken {

	private static final byte[] KEY = new byte[32];

	static {
		new SecureRandom().nextBytes(KEY);
	}

	public static String generate(String contextId, String message) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
			return Hex.encodeHexString(mac.doFinal((contextId + "|" + message).getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
