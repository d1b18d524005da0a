/*
 * Stand-in for the app server's platform class nc.vo.framework.rsa.Encode: a reversible scrambling
 * for passwords kept in the client's files. The platform's own algorithm is not known, so this is
 * one of its own: each char is XORed with a fixed key and its position and written as four
 * lower-case hex digits. It hides a password from a casual look; it is not encryption.
 */
package nc.vo.framework.rsa;

public class Encode {

	private static final String KEY = "nc.monitor.Encode";

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Gives null for null and "" for "".
	 */
	public String encode(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length() * 4);
		for (int i = 0; i < text.length(); i++) {
			int c = (text.charAt(i) ^ mask(i)) & 0xffff;
			for (int shift = 12; shift >= 0; shift -= 4) {
				sb.append(HEX[(c >> shift) & 0x0f]);
			}
		}
		return sb.toString();
	}

	/**
	 * Reverses encode, so decode(encode(s)) equals s for every String: null for null, "" for "".
	 * Throws IllegalArgumentException for text encode cannot have produced.
	 */
	public String decode(String code) {
		if (code == null)
			return null;
		if (code.length() % 4 != 0)
			throw new IllegalArgumentException("not an encoded string: " + code);
		StringBuilder sb = new StringBuilder(code.length() / 4);
		for (int i = 0; i < code.length() / 4; i++) {
			int c = 0;
			for (int j = 0; j < 4; j++) {
				int digit = Character.digit(code.charAt(4 * i + j), 16);
				if (digit < 0)
					throw new IllegalArgumentException("not an encoded string: " + code);
				c = (c << 4) | digit;
			}
			sb.append((char) ((c ^ mask(i)) & 0xffff));
		}
		return sb.toString();
	}

	private static int mask(int i) {
		return KEY.charAt(i % KEY.length()) ^ (i * 40503);
	}
}
