package nc.monitor.service.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;

/**
 * JDBC access to one database (a data source of the app server, or the patch database): each call
 * opens its own connection with the driver, URL, user and password given, and closes it.
 */
public class DBExecutor {

	private String driver;

	private String url;

	private String user;

	private String password;

	public DBExecutor(String driver, String url, String user, String password) {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	private Connection getConn() throws Exception {
		// Loading the class registers drivers that do not register themselves. An empty name
		// leaves the choice to the drivers DriverManager finds on its own.
		if (!Toolkit.isEmpty(driver))
			Class.forName(driver);
		// A new connection on every call. The try-with-resources in each caller closes it.
		return DriverManager.getConnection(url, user, password);
	}

	/**
	 * One HashVO a row, its attributes named by the column labels in column order. A SQL null is
	 * an empty text, so every row has every column; numbers and texts keep their type, bytes become
	 * hex digits and other values their text.
	 */
	public HashVO[] queryVOBySql(String sql) throws Exception {
		try (Connection con = getConn(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return toVOs(rs);
		}
	}

	private static HashVO[] toVOs(ResultSet rs) throws Exception {
		ResultSetMetaData md = rs.getMetaData();
		List<HashVO> list = new ArrayList<HashVO>();
		while (rs.next()) {
			HashVO vo = new HashVO();
			// JDBC column indexes start at 1.
			for (int i = 1; i <= md.getColumnCount(); i++) {
				Object o = rs.getObject(i);
				// Uses labels, so an alias such as "select count(*) n" names the attribute n.
				// Bytes {0x0a, 0xff} become "0aff".
				vo.setAttributeValue(md.getColumnLabel(i), o == null ? "" : o instanceof Number || o instanceof String ? o
						: o instanceof byte[] ? HexFormat.of().formatHex((byte[]) o) : o.toString());
			}
			list.add(vo);
		}
		return list.toArray(new HashVO[list.size()]);
	}

	/**
	 * Any statement: one that gives rows returns them as from queryVOBySql, any other its update
	 * count.
	 */
	public Object exec(String sql) throws Exception {
		try (Connection con = getConn(); Statement st = con.createStatement()) {
			// Only the first result decides. execute returns false for an update count or for no
			// result.
			if (!st.execute(sql))
				return Integer.valueOf(st.getUpdateCount());
			try (ResultSet rs = st.getResultSet()) {
				return toVOs(rs);
			}
		}
	}

	public void executeUpdate(String sql) throws Exception {
		try (Connection con = getConn(); Statement st = con.createStatement()) {
			st.executeUpdate(sql);
		}
	}

	/**
	 * The statement once for each list of values, taken as its parameters in order, all in one
	 * transaction.
	 */
	public void executeUpdate(String sql, List<List<?>> params) throws Exception {
		try (Connection con = getConn(); PreparedStatement ps = con.prepareStatement(sql)) {
			// With auto-commit off, all rows commit together or the rollback undoes them all. The
			// exception is then rethrown.
			con.setAutoCommit(false);
			try {
				for (List<?> row : params) {
					for (int i = 0; i < row.size(); i++)
						ps.setObject(i + 1, row.get(i));
					ps.addBatch();
				}
				ps.executeBatch();
				con.commit();
			} catch (Exception e) {
				con.rollback();
				throw e;
			}
		}
	}

	/**
	 * All the statements in one transaction: when one fails, none stays.
	 */
	public void execbatchForTransaction(String[] sqls) throws Exception {
		try (Connection con = getConn(); Statement st = con.createStatement()) {
			con.setAutoCommit(false);
			try {
				for (String sql : sqls)
					st.addBatch(sql);
				st.executeBatch();
				con.commit();
			} catch (Exception e) {
				con.rollback();
				throw e;
			}
		}
	}

	public void callProc(String sql) throws Exception {
		try (Connection con = getConn(); CallableStatement cs = con.prepareCall(sql)) {
			cs.execute();
		}
	}

	/**
	 * The patches the query finds (columns id and modifiedJavaClasses) that change one of the given
	 * resources. A patch's resources are its modifiedJavaClasses followed by its overflow rows in
	 * nmc_patchsqltext (contenttype patchext, of this NC home and project when given), split at
	 * commas.
	 */
	public HashVO[] queryConfilicPatch(String sql, String pk_project, String nchome, List<String> resources) throws Exception {
		// A placeholder is added only for a given NC home or project, and they are bound below in
		// this same order.
		String ext = "select content from nmc_patchsqltext where id=? and contenttype='patchext'"
				+ (Toolkit.isEmpty(nchome) ? "" : " and nchome=?") + (Toolkit.isEmpty(pk_project) ? "" : " and pk_project=?")
				+ " order by showorder";
		List<HashVO> conflicts = new ArrayList<HashVO>();
		try (Connection con = getConn(); Statement st = con.createStatement(); PreparedStatement ps = con.prepareStatement(ext)) {
			HashVO[] patches;
			try (ResultSet rs = st.executeQuery(sql)) {
				patches = toVOs(rs);
			}
			for (HashVO patch : patches) {
				// Overflow rows are appended with no separator, so a name cut across rows is
				// joined again: "a.A,b.B" plus "X,c.C" gives a.A, b.BX and c.C.
				StringBuilder changed = new StringBuilder(patch.getStringValue("modifiedJavaClasses"));
				// ps is reused for every patch, so each pass binds all its placeholders again.
				int i = 1;
				ps.setString(i++, patch.getStringValue("id"));
				if (!Toolkit.isEmpty(nchome))
					ps.setString(i++, nchome);
				if (!Toolkit.isEmpty(pk_project))
					ps.setString(i++, pk_project);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next())
						changed.append(rs.getString(1));
				}
				for (String resource : changed.toString().split(","))
					if (resources.contains(resource)) {
						conflicts.add(patch);
						break;
					}
			}
		}
		return conflicts.toArray(new HashVO[conflicts.size()]);
	}
}
