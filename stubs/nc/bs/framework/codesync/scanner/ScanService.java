/*
 * Stand-in for the app server's platform class nc.bs.framework.codesync.scanner.ScanService, its
 * code scanner: one pass over the files under a root folder, printing for each file its path
 * relative to the root, its size and a CRC-32 of its content.
 */
package nc.bs.framework.codesync.scanner;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;

public class ScanService {

	private final Path root;

	public ScanService(String rootpath) {
		root = Paths.get(rootpath).toAbsolutePath().normalize();
	}

	public void startServer() {
		System.out.println("scan " + root);
		try (Stream<Path> walk = Files.walk(root)) {
			List<Path> files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
			files.forEach(this::scan);
			System.out.println("scanned " + files.size() + " files");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void scan(Path file) {
		CRC32 crc = new CRC32();
		byte[] buf = new byte[8192];
		try (InputStream in = Files.newInputStream(file)) {
			for (int n; (n = in.read(buf)) > 0;)
				crc.update(buf, 0, n);
			System.out.println(root.relativize(file).toString().replace('\\', '/') + "$$" + Files.size(file) + "$$"
					+ Long.toHexString(crc.getValue()));
		} catch (IOException e) {
			System.out.println(root.relativize(file) + "$$" + e);
		}
	}
}
