/*
 * Stand-in for the DES helper of the maker's admin client (com.syrerio.dsm.adminapi.session.
 * encryption). It hands the work to the JDK's DES in CFB-8 mode, which enciphers a buffer of any
 * length in place; the key of a password is the first 8 bytes of its SHA-256 digest.
 */
package com.syrerio.dsm.adminapi.session.encryption;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

	/**
	 * Enciphers (dir 1) or deciphers (dir 0) the first len bytes of buf in place.
	 *
	 * @return 0, or 1 when the cipher failed
	 */
	public int cipherData(int dir, int[] key, int[] chain, byte[] buf, int len) {
		try {
			Cipher cipher = Cipher.getInstance("DES/CFB8/NoPadding");
			cipher.init(dir == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(toBytes(key), "DES"), new IvParameterSpec(toBytes(chain)));
			byte[] out = cipher.doFinal(buf, 0, len);
			System.arraycopy(out, 0, buf, 0, len);
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Writes the 8-byte key of the password to keyOut.
	 *
	 * @return 0, or 1 when no digest could be made
	 */
	public int encryptKey(byte[] pwd, byte[] keyOut) {
		try {
			System.arraycopy(MessageDigest.getInstance("SHA-256").digest(pwd), 0, keyOut, 0, 8);
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	private static byte[] toBytes(int[] words) {
		return ByteBuffer.allocate(8).putInt(words[0]).putInt(words[1]).array();
	}
}
