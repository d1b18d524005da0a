/*
 * Stand-in for the app server's platform class nc.bs.framework.comn.NetObjectInputStream: reads
 * what NetObjectOutputStream wrote, compressed or not.
 */
package nc.bs.framework.comn;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.zip.GZIPInputStream;

public class NetObjectInputStream extends ObjectInputStream {

	public NetObjectInputStream(InputStream in) throws IOException {
		super(unzipped(new BufferedInputStream(in)));
	}

	/** Gzip data starts with 0x1f 0x8b, an object stream with 0xac 0xed. */
	private static InputStream unzipped(BufferedInputStream in) throws IOException {
		in.mark(2);
		int b1 = in.read(), b2 = in.read();
		in.reset();
		return b1 == 0x1f && b2 == 0x8b ? new GZIPInputStream(in) : in;
	}
}
