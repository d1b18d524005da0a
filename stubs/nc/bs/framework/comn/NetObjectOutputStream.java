/*
 * Stand-in for the app server's platform class nc.bs.framework.comn.NetObjectOutputStream: an
 * object stream for replies sent over the network, optionally gzip-compressed.
 */
package nc.bs.framework.comn;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class NetObjectOutputStream extends ObjectOutputStream {

	private final GZIPOutputStream zip;

	public NetObjectOutputStream(OutputStream out, boolean compress) throws IOException {
		this(compress ? new GZIPOutputStream(out, true) : null, out);
	}

	private NetObjectOutputStream(GZIPOutputStream zip, OutputStream out) throws IOException {
		super(zip != null ? zip : out);
		this.zip = zip;
	}

	/** Writes what is buffered and, when compressed, the end of the compressed data. */
	public void finish() throws IOException {
		flush();
		if (zip != null)
			zip.finish();
	}
}
