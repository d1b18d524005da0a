/*
 * Stand-in for the external patch site (a web site outside this project) that the offline patch
 * download (Tool ▸ 补丁下载) queries. It serves the patches of a folder: one subfolder per project
 * id, holding that project's patch zips, each with packmetadata.xml at its root as the patch
 * maintenance reads it. It records each download in <folder>/logs/download.log. It answers only a
 * client that says it has a licence (ishaslincense=true).
 */
package patchsite;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
 * <li>{@code /service/querypatchinfo?pk_project=&isload=&begindate=&enddate=} answers the project's
 * patches dated in the range as a serialized {@code List} of {@code Map}s, without those already
 * downloaded unless {@code isload=true}.</li>
 * <li>{@code /service/downloadpatch?pk_project=&patchid=} sends the patch file's bytes, or 404.</li>
 * <li>{@code /service/updatedownloadinfo?pk_project=&patchid=} records the download and answers
 * {@code Boolean.TRUE}.</li>
 * </ul>
 * An unknown project or patch is answered with an {@code Exception} that names it. A request whose
 * {@code ishaslincense} is not {@code true} is refused: an {@code Exception} "no licence", or for a
 * download 403 with that text.
 */
public class PatchSite {

	/** the answer's field and the packmetadata.xml element it comes from */
	private static final String[][] FIELDS = { { "patchid", "id" }, { "patchname", "patchName" }, { "patchtype", "patchType" },
			{ "patchmodule", "modules" }, { "patchversion", "applyVersion" }, { "patchdesc", "description" }, { "patchdate", "time" },
			{ "cqid", "bugs" } };

	private static final String NO_LICENCE = "no licence";

	private final File root;

	private final File record;

	PatchSite(File root) {
		this.root = root;
		this.record = new File(root, "logs/download.log");
	}

	public static void main(String[] args) throws Exception {
		PatchSite site = new PatchSite(new File(args[1]).getAbsoluteFile());
		HttpServer http = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 50);
		http.createContext("/service/querypatchinfo", e -> site.answer(e, site.query(params(e))));
		http.createContext("/service/downloadpatch", site::download);
		http.createContext("/service/updatedownloadinfo", e -> site.answer(e, site.record(params(e))));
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

	private void answer(HttpExchange e, Object answer) throws IOException {
		e.sendResponseHeaders(200, 0);
		try (ObjectOutputStream out = new ObjectOutputStream(e.getResponseBody())) {
			out.writeObject(answer);
		}
	}

	private static boolean licensed(Map<String, String> q) {
		return "true".equals(q.get("ishaslincense"));
	}

	private Object query(Map<String, String> q) throws IOException {
		if (!licensed(q))
			return new Exception(NO_LICENCE);
		File dir = project(q.get("pk_project"));
		if (dir == null)
			return new Exception("no project " + q.get("pk_project") + " on the patch site");
		Set<String> loaded = downloaded(q.get("pk_project"));
		String begin = q.getOrDefault("begindate", ""), end = q.getOrDefault("enddate", "9999");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (File f : patches(dir)) {
			Map<String, String> p = meta(f);
			String date = p.get("patchdate");
			boolean done = loaded.contains(p.get("patchid"));
			if (date.compareTo(begin) < 0 || date.compareTo(end) > 0 || done && !"true".equals(q.get("isload")))
				continue;
			p.put("isdownload", String.valueOf(done));
			p.put("patchfile", dir.getName() + "/" + f.getName());
			list.add(p);
		}
		return list;
	}

	private void download(HttpExchange e) throws IOException {
		Map<String, String> q = params(e);
		File f = patch(q);
		if (!licensed(q)) {
			byte[] reason = NO_LICENCE.getBytes(StandardCharsets.UTF_8);
			e.sendResponseHeaders(403, reason.length);
			e.getResponseBody().write(reason);
		} else if (f == null) {
			e.sendResponseHeaders(404, -1);
		} else {
			e.sendResponseHeaders(200, f.length());
			Files.copy(f.toPath(), e.getResponseBody());
		}
		e.close();
	}

	private synchronized Object record(Map<String, String> q) throws IOException {
		if (!licensed(q))
			return new Exception(NO_LICENCE);
		if (patch(q) == null)
			return new Exception("no patch " + q.get("patchid") + " of project " + q.get("pk_project") + " on the patch site");
		record.getParentFile().mkdirs();
		String line = q.get("pk_project") + "\t" + q.get("patchid") + "\t" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n";
		Files.write(record.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return Boolean.TRUE;
	}

	/** the ids of the project's patches downloaded so far */
	private synchronized Set<String> downloaded(String project) throws IOException {
		Set<String> ids = new HashSet<String>();
		if (record.exists())
			for (String line : Files.readAllLines(record.toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.split("\t");
				if (f.length > 1 && f[0].equals(project))
					ids.add(f[1]);
			}
		return ids;
	}

	/** the project's subfolder, taken only from the names the folder holds */
	private File project(String name) {
		String[] names = root.list();
		return names != null && Arrays.asList(names).contains(name) && new File(root, name).isDirectory() ? new File(root, name) : null;
	}

	private static File[] patches(File dir) {
		File[] files = dir.listFiles((d, n) -> n.endsWith(".zip"));
		Arrays.sort(files);
		return files;
	}

	/** the patch file of the project whose packmetadata id is patchid, or null */
	private File patch(Map<String, String> q) throws IOException {
		File dir = project(q.get("pk_project"));
		if (dir != null)
			for (File f : patches(dir))
				if (String.valueOf(meta(f).get("patchid")).equals(q.get("patchid")))
					return f;
		return null;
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
