package nc.monitor.ui.vtune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import nc.monitor.servlet.CenterProcess;
import nc.monitor.ui.pub.ClientRun;

/**
 * VTune: the runs a center lists from its ./vtune/log/index.log (in its working directory, which
 * starts here with two runs and the second run's result file) and a result file fetched through
 * the client's screen; names that lead out of the log folder get nothing.
 */
public class VTuneScreenTest {

	@Test
	public void theScreenListsTheRunsAndFetchesTheSelectedRunsFile() throws Exception {
		// A relative path: the center started below runs in this same working directory and reads
		// its log from here.
		File log = new File("vtune/log");
		log.mkdirs();
		File index = new File(log, "index.log"), result = new File(log, "2024-05-01_10-05-00.xls");
		// One run per line, each field written as $$key=value$$.
		Files.write(index.toPath(), ("$$begintime=2024-05-01 10:00:00$$duration=3s$$sleep=3s$$times=3$$filename=2024-05-01_10-00-00.xls$$\n"
				+ "$$begintime=2024-05-01 10:05:00$$duration=5s$$sleep=2s$$times=2$$filename=2024-05-01_10-05-00.xls$$\n")
				.getBytes(StandardCharsets.UTF_8));
		Files.write(result.toPath(), "function\tclockticks\nmain\t1200\n".getBytes(StandardCharsets.UTF_8));
		String port = CenterProcess.freePort();
		CenterProcess center = new CenterProcess(port, port, "vtune");
		try {
			String[] out = ClientRun.run(VTuneScreenRun.class, port, result.getName()).split("\n");
			assertEquals("rows: 2024-05-01 10:00:00 2024-05-01_10-00-00.xls | 2024-05-01 10:05:00 2024-05-01_10-05-00.xls | ",
					ClientRun.line(out, "rows: "));
			assertEquals("file: function\tclockticks|main\t1200|", ClientRun.line(out, "file: "));
			// This name climbs out of vtune/log, and the center must answer null.
			assertNull(center.call("vtune", "getFile", new Class[] { String.class }, "../../pom.xml"));
		} finally {
			center.stop();
			index.delete();
			result.delete();
			// Deleting a folder only works once it is empty, so the files go first, then log, then
			// vtune.
			log.delete();
			log.getParentFile().delete();
		}
	}
}
