/*
 * Checks DBExecutor against a PostgreSQL database named nc on the local host. Query rows come back
 * as HashVOs named by their column labels. Updates take their values as bound parameters, and a
 * failing batch or parameter set leaves no rows behind. The second test creates and drops its own
 * table, so the nc account needs the right to run DDL.
 */
package nc.monitor.service.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import nc.monitor.pub.HashVO;

/**
 * DBExecutor's rules on the PostgreSQL that .ci/run starts: rows as HashVOs named by the column
 * labels with a null as empty text, values taken as parameters, and a batch that fails leaving
 * nothing behind.
 */
public class DBExecutorTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own executor.
	 */
	private final DBExecutor db = new DBExecutor("org.postgresql.Driver", "jdbc:postgresql://127.0.0.1:5432/nc", "nc", "nc");

	/**
	 * Prints each row's values and then its attribute names in order, one row per line, so a
	 * single string comparison checks values, nulls and column order together.
	 */
	private String rows(String sql) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (HashVO vo : db.queryVOBySql(sql))
			sb.append(vo.toString0()).append(Arrays.asList(vo.getAttributeNames())).append('\n');
		return sb.toString();
	}

	@Test
	public void queryRowsKeepEveryColumnUnderItsLabelWithNullsAsEmptyText() throws Exception {
		// The quoted labels keep their case (ID, Code), while PostgreSQL folds the unquoted name
		// to lower case. Row 1's null name and row 2's null Code both print as nothing between the
		// $$ separators.
		assertEquals("$$ID=1$$name=$$Code=x$$[ID, name, Code]\n$$ID=2$$name=b$$Code=$$[ID, name, Code]\n",
				rows("select 1 as \"ID\", null as name, 'x' as \"Code\" union all select 2, 'b', null order by 1"));
		// The value keeps its JDBC type: select 2 gives an Integer, not text.
		assertEquals(Integer.valueOf(2), db.queryVOBySql("select 2 as n")[0].getAttributeValue("n"));
	}

	@Test
	public void updatesTakeTheirValuesAsParametersAndAFailingBatchLeavesNothing() throws Exception {
		db.exec("drop table if exists dbexecutor_t");
		assertEquals(0, db.exec("create table dbexecutor_t(id int primary key, name varchar(20))"));
		// The apostrophe in o'neil would end a SQL literal, and row 2 carries a null; both come
		// back unchanged in the final select.
		List<List<?>> params = Arrays.<List<?>> asList(Arrays.asList(1, "o'neil"), Arrays.asList(2, null));
		db.executeUpdate("insert into dbexecutor_t values(?, ?)", params);
		try {
			// Row 3 is valid, but key 1 already exists; the final select shows no row 3, so the
			// whole batch was undone.
			db.execbatchForTransaction(new String[] { "insert into dbexecutor_t values(3, 'c')", "insert into dbexecutor_t values(1, 'again')" });
			fail("duplicate key");
		} catch (Exception expected) {
		}
		try {
			// In the same way, row 4 must be absent because key 2 is a duplicate.
			db.executeUpdate("insert into dbexecutor_t values(?, ?)", Arrays.<List<?>> asList(Arrays.asList(4, "d"), Arrays.asList(2, "again")));
			fail("duplicate key");
		} catch (Exception expected) {
		}
		assertEquals("$$id=1$$name=o'neil$$[id, name]\n$$id=2$$name=$$[id, name]\n", rows("select * from dbexecutor_t order by id"));
		// exec returns the number of affected rows: the two rows that survived.
		assertEquals(2, db.exec("delete from dbexecutor_t"));
		db.exec("drop table dbexecutor_t");
	}
}
