/*
 * Stand-in for a server of the distributed cache (an outside program that the distcache monitor
 * only probes): the monitor counts a cacheserver host:port as running when a TCP connection to it
 * opens. This listens on each port given, on loopback, and accepts and closes every connection.
 */
package distcache;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class CacheServer extends Thread {

	private final ServerSocket socket;

	public CacheServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		setName("cacheserver-" + port);
	}

	public void run() {
		try {
			while (true)
				socket.accept().close();
		} catch (IOException e) {
			// closed
		}
	}

	public void close() throws IOException {
		socket.close();
	}

	/** args: the ports to listen on */
	public static void main(String[] args) throws IOException {
		for (String port : args)
			new CacheServer(Integer.parseInt(port)).start();
		System.out.println("cache server listening on 127.0.0.1:" + String.join(", ", args));
	}
}
