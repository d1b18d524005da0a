package nc.monitor.licence;

import java.nio.charset.StandardCharsets;

/**
 * Reversible encoding of a text kept in a file, such as the patch data source password: each
 * UTF-8 byte shifted by its position, written as two hex digits. It keeps the text from plain
 * sight, nothing more.
 */
public class Encode {

	public String encode(String s) {
		if (s == null)
			return null;
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++)
			sb.append(String.format("%02x", (b[i] + 13 + 7 * i) & 0xff));
		return sb.toString();
	}

	public String decode(String s) {
		if (s == null)
			return null;
		// An odd trailing digit is dropped, and a pair that is not hex throws
		// NumberFormatException.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16) - 13 - 7 * i);
		return new String(b, StandardCharsets.UTF_8);
	}
}
