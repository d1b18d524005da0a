package nc.monitor.ui.search;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import nc.monitor.servlet.CenterProcess;
import nc.monitor.ui.pub.ClientRun;

/**
 * Tool ▸ 文件查找: searches a center's folders through its filetransfer service and lists the files
 * whose name holds the text given, regardless of case, in the subfolders too, and shows them from
 * the event thread.
 */
public class FileSearchTest {

	@Test
	public void findsTheMatchingFileInASubfolderOfTheCenter() throws Exception {
		File dir = Files.createTempDirectory("search").toFile();
		File found = new File(dir, "a/b/Needle-report.txt");
		found.getParentFile().mkdirs();
		found.createNewFile();
		new File(dir, "a/other.txt").createNewFile();
		String port = CenterProcess.freePort();
		CenterProcess center = new CenterProcess(port, port, "file search");
		try {
			String[] out = ClientRun.run(FileSearchRun.class, port, dir.getPath(), "needle").split("\n");
			assertEquals("changed off the event thread: []", out[out.length - 2]);
			assertEquals("rows: Needle-report.txt " + found.getPath() + " | ", out[out.length - 1]);
		} finally {
			center.stop();
		}
	}
}
