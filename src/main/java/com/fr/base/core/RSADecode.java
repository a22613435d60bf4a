package com.fr.base.core;

import java.io.OutputStream;
import java.security.GeneralSecurityException;

/**
 * Decoding of licence data. This program holds no key to decode with, so every call is refused:
 * decode throws and writes nothing.
 */
public class RSADecode {

	private RSADecode() {
	}

	public static void decode(byte[] bytes, OutputStream out) throws Exception {
		throw new GeneralSecurityException("No licence key: licence data cannot be decoded.");
	}
}
