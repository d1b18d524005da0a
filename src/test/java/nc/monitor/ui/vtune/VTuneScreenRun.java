package nc.monitor.ui.vtune;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import nc.monitor.ui.pub.Gui;
import nc.monitor.ui.pub.LeafRun;
import nc.monitor.ui.pub.StatContext;

/**
 * Test helper run in its own JVM: logs in to the center on the port given, opens the VTune leaf,
 * prints the runs it lists, then selects the row given and presses 打开文件, and prints the file
 * it fetched into ./temp.
 */
public class VTuneScreenRun {

	public static void main(final String[] args) throws Exception {
		LeafRun.open(args[0], "vtune", new VTuneController());
		System.out.println("rows: " + LeafRun.rows("begintime", "filename"));
		Gui.edt(new Callable<Object>() {
			public Object call() {
				// Row 1 is the second run, the only one whose result file the test created.
				StatContext.getInstance().getWorkPane().getTable().getJTable().setRowSelectionInterval(1, 1);
				return null;
			}
		});
		Gui.bar("打开文件", null);
		File file = new File("temp", args[1]);
		// Waits up to 10 s for the file to appear. The extra 200 ms gives the writer time to
		// finish it.
		for (int i = 0; !file.exists() && i < 100; i++)
			Thread.sleep(100);
		Thread.sleep(200);
		// Newlines become | so the content prints on one line.
		System.out.println("file: " + new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("\n", "|"));
		file.delete();
		System.exit(0);
	}
}
