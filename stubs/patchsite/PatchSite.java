/*
 * Stand-in for the external patch site (a web site outside this project) that the offline patch
 * download (Tool ▸ 补丁下载) queries. It lists the patches of a folder: one subfolder per project
 * id, holding that project's patch zips, each with packmetadata.xml at its root as the patch
 * maintenance reads it. It answers only a client that says it has a licence (ishaslincense=true),
 * which the client says with its query alone: a download and its record are always refused.
 */
package patchsite;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Start: {@code java -cp <classes> patchsite.PatchSite <port> <folder>}.
 * <ul>
 * <li>{@code /service/querypatchinfo?pk_project=&begindate=&enddate=&ishaslincense=} answers the
 * project's patches dated in the range as a serialized {@code List} of {@code Map}s, or an
 * {@code Exception} that names an unknown project.</li>
 * <li>{@code /service/downloadpatch} answers 403 "no licence", {@code /service/updatedownloadinfo}
 * an {@code Exception} "no licence".</li>
 * </ul>
 * A query whose {@code ishaslincense} is not {@code true} is answered with an {@code Exception}
 * "no licence".
 */
public class PatchSite {

	/** the answer's field and the packmetadata.xml element it comes from */
	private static final String[][] FIELDS = { { "patchid", "id" }, { "patchname", "patchName" }, { "patchtype", "patchType" },
			{ "patchmodule", "modules" }, { "patchversion", "applyVersion" }, { "patchdesc", "description" }, { "patchdate", "time" },
			{ "cqid", "bugs" } };

	private static final String NO_LICENCE = "no licence";

	private final File root;

	PatchSite(File root) {
		this.root = root;
	}

	public static void main(String[] args) throws Exception {
		PatchSite site = new PatchSite(new File(args[1]).getAbsoluteFile());
		HttpServer http = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 50);
		http.createContext("/service/querypatchinfo", e -> answer(e, site.query(params(e))));
		http.createContext("/service/downloadpatch", e -> {
			byte[] reason = NO_LICENCE.getBytes(StandardCharsets.UTF_8);
			e.sendResponseHeaders(403, reason.length);
			e.getResponseBody().write(reason);
			e.close();
		});
		http.createContext("/service/updatedownloadinfo", e -> answer(e, new Exception(NO_LICENCE)));
		http.start();
		System.out.println("patch site listening on port " + args[0] + ", folder " + site.root);
	}

	private static Map<String, String> params(HttpExchange e) {
		Map<String, String> map = new HashMap<String, String>();
		String q = e.getRequestURI().getRawQuery();
		for (String pair : q == null ? new String[0] : q.split("&")) {
			int at = pair.indexOf('=');
			if (at > 0)
				map.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void answer(HttpExchange e, Object answer) throws IOException {
		e.sendResponseHeaders(200, 0);
		try (ObjectOutputStream out = new ObjectOutputStream(e.getResponseBody())) {
			out.writeObject(answer);
		}
	}

	private Object query(Map<String, String> q) throws IOException {
		if (!"true".equals(q.get("ishaslincense")))
			return new Exception(NO_LICENCE);
		File dir = new File(root, String.valueOf(q.get("pk_project")));
		if (!dir.isDirectory())
			return new Exception("no project " + q.get("pk_project") + " on the patch site");
		String begin = q.getOrDefault("begindate", ""), end = q.getOrDefault("enddate", "9999");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		File[] files = dir.listFiles((d, n) -> n.endsWith(".zip"));
		Arrays.sort(files);
		for (File f : files) {
			Map<String, String> p = meta(f);
			String date = p.get("patchdate");
			if (date.compareTo(begin) < 0 || date.compareTo(end) > 0)
				continue;
			// nothing is ever downloaded from this site
			p.put("isdownload", "false");
			p.put("patchfile", dir.getName() + "/" + f.getName());
			list.add(p);
		}
		return list;
	}

	/** the fields of the zip's packmetadata.xml; the file's time when it gives none */
	private static Map<String, String> meta(File zip) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		try (ZipFile z = new ZipFile(zip)) {
			ZipEntry entry = z.getEntry("packmetadata.xml");
			if (entry == null)
				throw new IOException("no packmetadata.xml in " + zip);
			Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(z.getInputStream(entry)).getDocumentElement();
			for (String[] f : FIELDS) {
				NodeList l = e.getElementsByTagName(f[1]);
				if (l.getLength() > 0)
					map.put(f[0], l.item(0).getTextContent().trim());
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(zip + ": " + e.getMessage(), e);
		}
		map.putIfAbsent("patchdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(zip.lastModified())));
		return map;
	}
}
