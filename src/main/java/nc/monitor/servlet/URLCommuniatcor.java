package nc.monitor.servlet;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one serialized request to a URL and reads one object back. Shared by the client and the
 * nodes of the service center.
 */
public class URLCommuniatcor {

	/** when set, calls go by mail to the service center's mailbox instead of http */
	public static boolean MAILCHANEL = false;

	/**
	 * POSTs the request (no body when it is null) and returns the object read back, or null on
	 * any failure.
	 */
	public static Object remoteCall(Object request, String url) {
		try {
			// The switch is static, so setting it sends every call in the program by mail, and the
			// url is ignored.
			if (MAILCHANEL)
				return EmailCommunicator.remoteCall(request);
			// Without a request there is no body, so the call goes out as a plain GET.
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setUseCaches(false);
			if (request != null) {
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/octet-stream");
				ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream());
				out.writeObject(request);
				out.close();
			}
			ObjectInputStream in = new ObjectInputStream(con.getInputStream());
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// A failed call and a remote null both come back as null.
			return null;
		}
	}
}
