/*
 * Two MessageDigest passes share one helper, so the outer MD5 always hashes the 40-character
 * lowercase hex text of the SHA-1, never its raw bytes.
 */
package com.tallanix.sieweb;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash sent with a student code to the grades page: MD5 of the lowercase hex SHA-1 of the code,
 * as lowercase hex. The school server checks it the same way.
 */
public class GenerarHash {

	/**
	 * The result is always 32 lowercase hex characters; a null texto throws NullPointerException
	 * at getBytes.
	 */
	public String encriptarMultiple(String texto) {
		return encriptar("MD5", encriptar("SHA-1", texto));
	}

	private String encriptar(String algoritmo, String texto) {
		try {
			// %02x pads each byte to two digits, so 0x0a becomes "0a", and a negative byte prints
			// as its unsigned value, so -1 becomes "ff".
			StringBuilder hex = new StringBuilder();
			// Encoding as UTF-8 makes accented text hash the same whatever the platform's default
			// charset is.
			for (byte b : MessageDigest.getInstance(algoritmo).digest(texto.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform ships MD5 and SHA-1.
			throw new IllegalStateException(e);
		}
	}
}
