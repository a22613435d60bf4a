package com.fr.base.core;

import java.io.Serializable;
import java.security.SecureRandom;

/**
 * A random (version 4) UUID; toString gives the usual 36 character form.
 */
public final class UUID implements Serializable {

	private static final SecureRandom RANDOM = new SecureRandom();

	private final long mostSigBits;
	private final long leastSigBits;

	private UUID(long mostSigBits, long leastSigBits) {
		this.mostSigBits = mostSigBits;
		this.leastSigBits = leastSigBits;
	}

	public static UUID randomUUID() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		bytes[6] &= 0x0f;
		bytes[6] |= 0x40; // version 4
		bytes[8] &= 0x3f;
		bytes[8] |= 0x80; // IETF variant
		long msb = 0;
		long lsb = 0;
		for (int i = 0; i < 8; i++) {
			msb = (msb << 8) | (bytes[i] & 0xff);
		}
		for (int i = 8; i < 16; i++) {
			lsb = (lsb << 8) | (bytes[i] & 0xff);
		}
		return new UUID(msb, lsb);
	}

	public String toString() {
		return digits(mostSigBits >> 32, 8) + "-" + digits(mostSigBits >> 16, 4) + "-" + digits(mostSigBits, 4) + "-"
				+ digits(leastSigBits >> 48, 4) + "-" + digits(leastSigBits, 12);
	}

	private static String digits(long val, int digits) {
		long hi = 1L << (digits * 4);
		return Long.toHexString(hi | (val & (hi - 1))).substring(1);
	}

	public boolean equals(Object obj) {
		return obj instanceof UUID && ((UUID) obj).mostSigBits == mostSigBits && ((UUID) obj).leastSigBits == leastSigBits;
	}

	public int hashCode() {
		long hilo = mostSigBits ^ leastSigBits;
		return ((int) (hilo >> 32)) ^ (int) hilo;
	}
}
