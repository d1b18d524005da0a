/*
 * Builds a licence file from a host name and an end date. The pair is joined as "host!date" and
 * passed through Encode.encode, and the UTF-8 bytes of the result are written as one serialized
 * byte array to a file named license in the chosen directory. main collects the three values from
 * standard input and calls genKey once.
 */
package nc.monitor.licence;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;

public class GenLicense {

	/**
	 * hostname and toFiledir must be non-empty or nothing is written. Only a null toDate becomes
	 * "3000-01-01", so with "srv1" and an empty date the encoded text is "srv1!".
	 */
	public static void genKey(String hostname, String toDate, String toFiledir) {
		if (hostname == null || hostname.length() == 0) {
			System.out.println("hostname can't be null");
			return;
		}
		if (toDate == null || toDate.length() == 0) {
			System.out.println("todate is null ,so no time limit.");
		}
		if (toFiledir == null || toFiledir.length() == 0) {
			System.out.println("toFileDir can't be null.");
			return;
		}
		Encode encode = new Encode();
		toDate = toDate == null ? "3000-01-01" : toDate;
		String s = hostname + "!" + toDate;
		String es = encode.encode(s);
		File file = new File(toFiledir);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(toFiledir + "//" + "license");
		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream(file));
			// A write failure is only printed, and the closing message below is printed either
			// way.
			out.writeObject(es.getBytes("utf-8"));
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("gen license over.plealse copy file :["+toFiledir + "//" + "license"+"] to nmc/server/conf");
	}

	public static void main(String[] args) {
		String hostname = null;
		String toDate = null;
		String filedir = null;
		// Values are kept across passes, so an empty directory or host name prompts again only for
		// what is still missing. toDate is asked once and may be left empty.
		while (true) {
			BufferedReader stdin = new BufferedReader(new InputStreamReader(
					System.in));
			try {
				if (filedir == null || filedir.length() == 0) {
					System.out.println("enter fileDir:" + "\n");
					filedir = stdin.readLine();
					if (filedir == null || filedir.length() == 0) {
						continue;
					}
				}
				if (hostname == null || hostname.length() == 0) {
					System.out.println("enter hostname:" + "\n");
					hostname = stdin.readLine();
					if (hostname == null || hostname.length() == 0) {
						continue;
					}
				}
				if (toDate == null || toDate.length() == 0) {
					System.out.println("enter toDate(YYYY-MM-DD):" + "\n");
					toDate = stdin.readLine();
				}
				if (filedir == null || filedir.length() <= -1 || hostname == null || hostname.length() <= -1) {
					continue;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			genKey(hostname, toDate, filedir);
			break;
		}
	}

}
