package nc.monitor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

/**
 * The console tools Find and ClassFinder, each started from its main in a JVM of its own on a
 * folder of files and jars made here.
 */
public class FinderToolsTest {

	/**
	 * Writes a jar with one entry, making its folders first.
	 */
	private static File jar(File dir, String name, String entry, byte[] content) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(f))) {
			out.putNextEntry(new JarEntry(entry));
			out.write(content);
		}
		return f;
	}

	private static String run(Class<?> main, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), main.getName()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// All output is read before waiting, so the tool cannot stall on a full pipe. The exit
		// code must be 0, with the output as the failure message.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	/** files and archive entries whose names hold the text; each found path once with its time and size */
	@Test
	public void findListsTheFilesAndJarsHoldingTheName() throws Exception {
		File dir = Files.createTempDirectory("find").toFile();
		File txt = new File(dir, "notes/Needle.txt");
		txt.getParentFile().mkdirs();
		Files.write(txt.toPath(), "x".getBytes());
		File hit = jar(dir, "lib/a.jar", "x/Needle.class", new byte[3]);
		jar(dir, "lib/b.jar", "x/Other.class", new byte[3]);
		String out = run(Find.class, dir.getPath(), "Needle");
		// After each path the tool prints "$$", the time as yyyy-MM-dd HH:mm:ss, "$$", then the
		// size.
		String stamp = "\\$\\$\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\$\\$";
		// Paths are compared in canonical form. Needle.txt holds "x", so its size is 1.
		assertTrue(out, out.matches("(?s).*\n" + txt.getCanonicalPath() + stamp + "1\n.*"));
		// For the jar, the size is the jar file's own length, not the entry's.
		assertTrue(out, out.matches("(?s).*\n" + hit.getCanonicalPath() + stamp + hit.length() + "\n.*"));
		// Four lines in all: the two hits and two more. A listing of b.jar, or a path listed
		// twice, would change the count.
		assertEquals(out, 4, out.split("\n").length);
	}

	/** the class comes from the jar under the home that holds it, not from the tool's own class path */
	@Test
	public void classFinderTellsTheJarUnderTheHomeThatHoldsTheClass() throws Exception {
		File home = Files.createTempDirectory("nchome").toFile();
		jar(home, "lib/other.jar", "x/Other.class", new byte[3]);
		byte[] bytes;
		// Find's own class bytes, so the jar entry is a class that loads.
		try (InputStream in = Find.class.getResourceAsStream("Find.class")) {
			bytes = in.readAllBytes();
		}
		File hit = jar(home, "modules/m/lib/m.jar", "nc/monitor/test/Find.class", bytes);
		String out = run(ClassFinder.class, home.getPath(), Find.class.getName());
		// The answer names m.jar by its file URL, though the test class path also holds Find.
		assertTrue(out, out.contains("\nurl=" + hit.toURI().toURL() + "\n"));
	}
}
