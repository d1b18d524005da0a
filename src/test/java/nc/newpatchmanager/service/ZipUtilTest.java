package nc.newpatchmanager.service;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The backup of the files a patch replaced, packed by jar and put back by unBackJar, returns each
 * file to its path with its content and time.
 */
public class ZipUtilTest {

	@Test
	public void aBackupPutBackRestoresPathsContentAndTimes() throws Exception {
		File backup = Files.createTempDirectory("backup").toFile(), home = Files.createTempDirectory("nchome").toFile();
		File file = new File(backup, "modules/demo/lib/a.txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "backed up".getBytes(StandardCharsets.UTF_8));
		// A whole-second time that the restore must bring back, so the last assertion fails if
		// only the bytes are restored.
		file.setLastModified(1700000000000L);
		File restored = new File(home, "modules/demo/lib/a.txt");
		restored.getParentFile().mkdirs();
		// The NC_HOME file holds other text, so reading "backed up" afterwards shows the restore
		// overwrote a file that already existed.
		Files.write(restored.toPath(), "patched".getBytes(StandardCharsets.UTF_8));
		File zip = new File(Files.createTempDirectory("temp").toFile(), "id.zip");
		ZipUtil.jar(backup, zip, false);
		ZipUtil.unBackJar(zip, home);
		assertEquals("backed up", new String(Files.readAllBytes(restored.toPath()), StandardCharsets.UTF_8));
		assertEquals(1700000000000L, restored.lastModified());
	}

}
