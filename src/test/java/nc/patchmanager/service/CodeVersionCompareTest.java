package nc.patchmanager.service;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import nc.monitor.service.center.ServerEnv;

/**
 * The code version compare of the center's NC_HOME with another server's digests (file time and
 * length under external, modules, lib and resources): a file missing there, changed there or only
 * there makes a line each; files whose path holds an entry of CODEVERSION_FILTER are left out.
 */
public class CodeVersionCompareTest {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Test
	public void theReportNamesFilesMissingChangedOrOnlyThere() throws Exception {
		// Emptying NC_HOME means only the five files written below are digested.
		PatchDirs.clear();
		// as conf/monitor.properties has it
		ServerEnv.getInstance().getProp().setProperty("CODEVERSION_FILTER", ".log;.bak");
		for (String path : new String[] { "external/e.txt", "modules/m/a.class", "lib/a.jar", "lib/app.log", "resources/r.xml" })
			PatchDirs.write(path, path);
		// The other server's digests start as a copy of the center's own, so only the changes
		// below differ.
		Map<String, Comparable> remote = new HashMap<String, Comparable>(CodeVersionCompare.getDigest());
		// lib/app.log is digested too; the .log filter only applies when comparing.
		assertEquals(5, remote.size());
		remote.remove("lib/a.jar");
		remote.put("modules/m/a.class", "1");
		// A changed file that matches the filter makes no line.
		remote.put("lib/app.log", "1");
		remote.put("resources/new.xml", "1");
		Map digests = new HashMap();
		digests.put("node1:9000", remote);
		String[] lines = new CodeVersionCompare().compareVersion(digests).split(System.getProperty("line.separator"));
		// Line order is not fixed, so the lines are sorted; the message texts, spelling included,
		// are the compare's own.
		Arrays.sort(lines);
		assertEquals("[package not exists in node1:9000--- [lib/a.jar], package not same in: node1:9000---[modules/m/a.class], "
				+ "pckage only exists in node1:9000--- [resources/new.xml]]", Arrays.toString(lines));
	}
}
