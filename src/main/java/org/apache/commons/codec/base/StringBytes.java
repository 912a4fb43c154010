package org.apache.commons.codec.base;

import java.io.UnsupportedEncodingException;

/**
 * Charset helpers. Null input gives null, and the checked UnsupportedEncodingException is rethrown
 * as an unchecked IllegalStateException.
 */
public class StringBytes {
	
	/**
	 * 默认情况下是 utf-8
	 * @param string
	 * @return
	 */
    public static byte[] getBytes(final String string) {
		// Every Java platform must support UTF-8, so this overload does not reach the exception
		// path.
		return getBytes(string, "UTF-8");
	}

	/**
	 * Encodes the given string into a sequence of bytes using the named
	 * charset, storing the result into a new byte array.
	 *
	 * This method catches {@link UnsupportedEncodingException} and rethrows it
	 * as {@link IllegalStateException}.
	 *
	 * @param string
	 *            The string to encode, may be null
	 * @param charsetName
	 *            The name of the charset
	 * @return encoded bytes, or null if the input string was null
	 * @throws IllegalStateException
	 *             Thrown when the charset is missing.
	 */
	public static byte[] getBytes(final String string, final String charsetName) {
		if (string == null) {
			return null;
		}
		try {
			return string.getBytes(charsetName);
		} catch (final UnsupportedEncodingException e) {
			throw unsupported(charsetName, e);
		}
	}

	private static IllegalStateException unsupported(final String charsetName, final UnsupportedEncodingException e) {
		// The message is the charset name followed by the caught exception's text. The exception
		// is not attached as the cause.
		return new IllegalStateException(new StringBuilder().append(charsetName).append(": ").append(e).toString());
	}
	
	/**
	 * Constructs a new <code>String</code> by decoding the specified array of
	 * bytes using the given charset.
	 *
	 * This method catches {@link UnsupportedEncodingException} and re-throws it
	 * as {@link IllegalStateException}.
	 *
	 * @param bytes
	 *            The bytes to be decoded into characters, may be <code>null</code>
	 * @param charsetName
	 *            The name of the charset
	 * @return A new <code>String</code> decoded from the specified array of
	 *         bytes using the given charset, or <code>null</code> if the input
	 *         byte array was <code>null</code>.
	 * @throws IllegalStateException
	 *             Thrown when a {@link UnsupportedEncodingException} is caught.
	 */
	public static String newString(final byte[] bytes, final String charsetName) {
		if (bytes == null) {
			return null;
		}
		try {
			return new String(bytes, charsetName);
		} catch (final UnsupportedEncodingException e) {
			throw unsupported(charsetName, e);
		}
	}
	
	/**
	 * 默认是utf-8
	 * @param bytes
	 * @return
	 */
	public static String newString(final byte[] bytes) {
		// Decodes as UTF-8. Byte sequences that are not valid UTF-8 are replaced rather than
		// rejected.
		return newString(bytes, "UTF-8");
	}
}
