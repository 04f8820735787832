/*
 * Thin Java front end to a native libsodium crypto_box_open routine. Loading the library and
 * initialising sodium happen once in the static block, before any decryption. decryptLicence
 * hex-decodes keys, nonce and ciphertext, adds the 16 leading zero bytes the box API expects,
 * calls the native decrypt, and strips the 32 zero bytes it leaves at the front of the plaintext.
 */
package com.ixvevio.core.licensing;

import com.ixvevio.core.utility.NativeLibraryHelper;

import java.util.Arrays;

final class LibsodiumNativeWrapper {

	static{
		NativeLibraryHelper.tryLoadLibrary("core");
		initSodium();
	}

	private static native int decrypt(final byte[] plainText, final byte[] cipherText, int cipherTextLength, final byte[] nonce, final byte[] publicKey, final byte[] secretKey);

	private static native int initSodium();

	public static byte[] decryptLicence(String publicKey, String secretKey, String nonce, String ciphertext) {
		final byte[] publicKeyByte = hexToBytes(publicKey);
		final byte[] secretKeyByte = hexToBytes(secretKey);
		final byte[] nonceByte = hexToBytes(nonce);
		final byte[] secretRol = hexToBytes(ciphertext);
		checkLength(nonceByte, 24);//crypto_box_NONCEBYTES
		// Worked sizes: 100 ciphertext bytes become 116 padded bytes, and after dropping 32 the
		// caller gets 84 plaintext bytes.
		final byte[] paddedCipherText = prependZeros(16, secretRol);//crypto_box_BOXZEROBYTES

		final int clen = paddedCipherText.length;
		final byte[] plainTextSecretRolBytes = new byte[clen];
		// A nonzero native result means authentication failed, and it is thrown before the output
		// buffer is used.
		checkResult(decrypt(plainTextSecretRolBytes, paddedCipherText, clen, nonceByte, publicKeyByte, secretKeyByte), //crypto_box_open
				"Decryption failed. Ciphertext failed verification.");
		return dropPrefix(32, plainTextSecretRolBytes);//crypto_box_ZEROBYTES
	}

	/**
	 * A null string decodes to an empty array rather than failing here.
	 */
	private static byte[] hexToBytes(final String message) { return hexCharsToBytes(message != null ? message.toCharArray() : new char[] { }); }

	private static byte[] hexCharsToBytes(char[] c) {
		final int len = c == null ? 0 : c.length;
		if ((len & 1) != 0) { throw new RuntimeException("Odd number of characters."); }
		final byte[] bytes = new byte[len >> 1];
		for (int i = 0, j = 0; j < len; i++) {
			// High nibble then low nibble, upper or lower case: "a5" gives 10<<4 | 5 = 165, stored
			// as byte -91.
			int f = hexDigitValue(c[j], j) << 4;
			f |= hexDigitValue(c[j+1], j+1);
			j += 2;
			bytes[i] = (byte) (f & 0xFF);
		}
		return bytes;
	}

	private static int hexDigitValue(char c, int index) {
		int i = Character.digit(c, 16);
		if (i == -1) { throw new RuntimeException("Illegal hexadecimal character " + c + " at index " + index); }
		return i;
	}

	private static byte[] prependZeros(final int count, final byte[] bytes) {
		final byte[] padded = new byte[bytes.length + count];
		Arrays.fill(padded, (byte) 0);
		System.arraycopy(bytes, 0, padded, count, bytes.length);
		return padded;
	}

	private static byte[] dropPrefix(final int count, final byte[] bytes) {
		return Arrays.copyOfRange(bytes, count, bytes.length);
	}

	private static void checkLength(final byte[] data, final int size) { if (data == null || data.length != size) { throw new RuntimeException("Invalid size: " + data.length); } }

	/**
	 * Either throws or returns true.
	 */
	private static boolean checkResult(final int result, final String errorMessage) {
		if (result != 0) { throw new RuntimeException(errorMessage); }
		return true;
	}
}
