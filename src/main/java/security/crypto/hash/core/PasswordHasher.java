package security.crypto.hash.core;

import java.nio.charset.StandardCharsets;

public class PasswordHasher {

	/**
	 * 64-bit FNV-1a over the UTF-8 bytes, as a non-negative decimal string.
	 */
	public static String hash(String input) {
		long hash = 0xcbf29ce484222325L;
		for (byte b : input.getBytes(StandardCharsets.UTF_8)) {
			hash ^= (b & 0xff);
			hash *= 0x100000001b3L;
		}
		return Long.toString(hash & Long.MAX_VALUE);
	}
}
