package nc.monitor.ui.db;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import nc.monitor.servlet.CenterProcess;
import nc.monitor.ui.pub.ClientRun;

/**
 * The DB monitor on the data source of the app-server stand-in's prop.xml (PostgreSQL on
 * 127.0.0.1:5432, which .ci/run starts): a typed query with a null, the database's own error for a
 * statement it refuses, a fixed SQL of the menu, and its result exported.
 */
public class DBScreenTest {

	@Test
	public void runsTypedAndFixedSqlOnTheDataSourceShowsTheDatabasesErrorAndExports() throws Exception {
		String port = CenterProcess.freePort();
		CenterProcess center = new CenterProcess(port, port, "db");
		try {
			// Dropping first keeps a table left by a run that never reached its finally from
			// breaking the create on the next line.
			center.call("dbmonitor", "exec", new Class[] { String.class, String.class }, "design", "drop table if exists dbscreen");
			center.call("dbmonitor", "exec", new Class[] { String.class, String.class }, "design", "create table dbscreen(id int)");
			File export = new File(Files.createTempDirectory("db").toFile(), "tables.txt");
			// DBScreenRun prints one line per step, each with its own prefix, and ClientRun.line
			// picks a line by that prefix.
			String[] out = ClientRun.run(DBScreenRun.class, port, export.getPath()).split("\n");
			assertEquals("typed: 1  | 2 b | ", ClientRun.line(out, "typed: "));
			assertEquals("error: org.postgresql.util.PSQLException: ERROR: relation \"nosuch\" does not exist   Position: 15", ClientRun.line(out, "error: "));
			String menu = ClientRun.line(out, "menu: ");
			// Only this row of the menu's result is checked, so other tables in the schema do not
			// matter.
			assertEquals(menu, true, menu.contains(" public dbscreen BASE TABLE |"));
			String text = ClientRun.line(out, "export: ");
			assertEquals(text, true, text.contains("$$table_schema=public$$table_name=dbscreen$$table_type=BASE TABLE$$"));
		} finally {
			// The table is dropped through the center before it stops, because exec runs through
			// it.
			center.call("dbmonitor", "exec", new Class[] { String.class, String.class }, "design", "drop table dbscreen");
			center.stop();
		}
	}
}
