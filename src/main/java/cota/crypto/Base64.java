package cota.crypto;

import java.nio.charset.StandardCharsets;

/**
 * Base64 through java.util.Base64.
 */
public class Base64 {
	public static String convertToBase64(String s) {
		// Encodes the string's UTF-8 bytes, so non-ASCII text round-trips through decode.
		return java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	// takes a mail attachment's lines joined together; white space is passed over
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
