/*
 * Wraps one lazily created instance built from LogDBCfg settings and one shared JDBC connection,
 * which most operations borrow and close when done, so the next call reopens it. exec routes SQL
 * text to a query, a stored-procedure call or an update, and queries come back as HashVO arrays
 * keyed by column name with typed values. executeBatch sends many statements at once and replays
 * them one by one when the batch fails. On SQLite, writes run on a connection with auto-commit off
 * and are committed by switching auto-commit back on, and a left function is registered on each
 * new connection. combinQuery and splitInsert build on exec to merge long text values from several
 * rows into one, or to split them across several rows.
 */
package nc.monitor.ui.logdb;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.vo.pub.lang.UFDouble;

/**
 * 此程序用来连接数据库并实现增、删、改、查操作
 * 
 * 
 */
public class LogDB {
	private String username = null;

	private String password = null;

	private String sConnStr = null;
	
	private String sDBDriver = null;
	
	/**
	 * Shared by every method and opened while synchronized on this instance; because most
	 * operations close it at the end, it is usually reopened on each call.
	 */
	private Connection conn =null;

	private static LogDB m_inst=null;
	 
	/**
	 * Row cap for queryVOBySql; irownum is at least 1 when compared, so -1 never matches and all
	 * rows are returned.
	 */
	private static final int MAXROWS=-1;

	private LogDB(String driver,String sConnStr,String user,String passWord) {
		try {
			if (sConnStr!=null) this.sConnStr=sConnStr;
			if (user!=null) this.username =user;
			if (passWord!=null) this.password =passWord;
			if (driver!=null) this.sDBDriver =driver;
			// Loads the JDBC driver class; a failure here is only printed, and it shows up later
			// when a connection is attempted.
			Class.forName(sDBDriver);
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}
	
	public static LogDB getLogDB() {
		// Built on the first call from the LogDBCfg values current at that time; later config
		// changes do not reach the existing instance.
		if(m_inst==null) {			
			m_inst=new LogDB(LogDBCfg.getInstance().getJdbcdriver(),LogDBCfg.getInstance().getDbconnectstr(),
					LogDBCfg.getInstance().getDbusername(),LogDBCfg.getInstance().getDbpassword());
		}
		
		return m_inst;
	}
	
	
	public Connection getConn() throws Exception {
		synchronized(this)
		{
			try {
				// Auto-commit is set only when the connection is opened, so whichever of getConn
				// or getLogConn opens it decides the mode until it is closed.
				if (conn==null||conn.isClosed())
				{
					conn =DriverManager.getConnection(sConnStr, username, password);
					addFunctions(conn);
					conn.setAutoCommit(true);
				}
			}
			catch (Exception e)
			{
				throw e;
			}
			finally
			{
				
			}
			
			return conn;
		}
	}
	
	/**
	 * The history charts select left(ts,10), which SQLite lacks: give its connections a left(text,n).
	 */
	private void addFunctions(Connection con) throws SQLException {
		if (!isSqlite())
			return;
		org.sqlite.Function.create(con, "left", new org.sqlite.Function() {
			protected void xFunc() throws SQLException {
				String text = value_text(0);
				// Returns at most n leading characters, so left('abcdefghijkl', 10) gives
				// 'abcdefghij', a shorter text comes back whole, and null stays null.
				result(text == null ? null : text.substring(0, Math.min(value_int(1), text.length())));
			}
		});
	}

	/**
	 * 获取一个要更新的链接，自动提交为false
	 * @return
	 * @throws Exception
	 */
	public Connection getLogConn() throws Exception
	{
		synchronized(this)
		{
			try {
				if (conn==null||conn.isClosed())
				{
					conn =DriverManager.getConnection(sConnStr, username, password);
					addFunctions(conn);
					conn.setAutoCommit(false);
				}
			}
			catch (Exception e)
			{
				throw e;
			}
			finally
			{
				
			}
			
			return conn;
		}
	}
	/**
	 * 执行一个SQL
	 * 
	 * @param sql
	 * @throws SQLException
	 */
	public void executeUpdate(String sql) throws Exception {
		synchronized(this)
		{
			Connection con = null;
	
			Statement stmt = null;
			try {				
				// On SQLite the statement runs on the manual-commit connection, inside a
				// transaction.
				if(this.isSqlite())
					con=this.getLogConn();
				else
					con = this.getConn();	
				stmt = con.createStatement();
	
				stmt.execute(sql);
				if (isSqlite())
				{
					con.setAutoCommit(true);//最后手动加上提交，以便揭示异常
				}
			} 
			catch (Exception ex) {
				System.out.println("error sql:" + sql);
				ex.printStackTrace();
				throw ex;
			} finally {
				try {
					stmt.close();
	
					con.close();
				} catch (Exception e2) {
				}
			}
		}

	}
	
	private boolean isSqlite()
	{
		return LogDBCfg.getInstance().isSqllite();
	}

	/**
	 * 批量执行SQL，批处理失败时逐条执行
	 * 
	 * @param sqls
	 * @throws SQLException
	 */
	public void executeBatch(String[] sqls) throws Exception {
		synchronized(this)
		{
			if (Toolkit.isEmpty(sqls)) return;
			Connection con = null;
	
			Statement stmt = null;
			try {			
				if(this.isSqlite())
					con=this.getLogConn();
				else
					con = this.getConn();		
				stmt = con.createStatement();
				for(int i=0;i<sqls.length;i++){
					stmt.addBatch(sqls[i]);
				}
				stmt.executeBatch();
				
				// Under JDBC, switching auto-commit on commits the open transaction, which is how
				// a SQLite batch gets committed.
				if (isSqlite()) con.setAutoCommit(true);
			} 
			catch (Exception ex) {
				ex.printStackTrace();
				int[] counts = null;
				// On SQLite everything is undone and every statement is replayed. On other
				// databases, statements the driver reports as not EXECUTE_FAILED are skipped:
				// counts [1,1,-3] for five statements replays indices 2, 3 and 4. Without a
				// BatchUpdateException, counts stays null and every statement is replayed.
				if (isSqlite())
					con.rollback();//撤销批处理中已执行的部分
				else if (ex instanceof BatchUpdateException)
					counts = ((BatchUpdateException) ex).getUpdateCounts();
				stmt=con.createStatement();//重新创建
				for (int i=0;i<sqls.length;i++)
				{
					if (counts != null && i < counts.length && counts[i] != Statement.EXECUTE_FAILED)
						continue;//批处理中已执行成功
					try
					{
						stmt.execute(sqls[i]);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						System.out.println("error sql="+sqls[i]);
						System.out.println(e.getMessage());
						// After a single statement fails, a connection is fetched again (the
						// shared one if it is still open) and a new statement is created, so the
						// remaining statements still run; the failed one is only logged.
						try {
							con=null;
							con=this.getConn();
							stmt.close();
						} catch (Exception e2) {
						}
						
						stmt=con.createStatement();//重新创建crt
					}
				}
				// Commits whatever the replay succeeded in.
				if (isSqlite()) con.setAutoCommit(true);
				
			} finally {
				try {
					stmt.close();
	
					con.close();
				} catch (Exception e2) {
				}
			}
		}

	}

	/**
	 * 执行一个SQL
	 * 
	 * @param sql
	 * @throws SQLException
	 * @throws Exception
	 */
	public synchronized HashVO[] queryVOBySql(String sql) throws Exception {
		
		Connection con = null;

		Statement stmt = null;

		ResultSet rs = null;

		HashVO[] vos = null;

		Vector<HashVO> vResult = new Vector();
		try {
			con = this.getConn();

			stmt = con.createStatement();

			rs = stmt.executeQuery(sql);

			ResultSetMetaData rsmd = rs.getMetaData();
			HashVO voTmp = null;
			int irownum = 0;
			while (rs.next()) {
				voTmp = new HashVO();
				for (int i = 1; i < rsmd.getColumnCount() + 1; i++) {
					Object o = rs.getObject(i);

					Object value = null;

					// Decimal and floating types become UFDouble, with null read as zero.
					if (rsmd.getColumnType(i) == java.sql.Types.DECIMAL
							|| rsmd.getColumnType(i) == java.sql.Types.DOUBLE
							|| rsmd.getColumnType(i) == java.sql.Types.DOUBLE
							|| rsmd.getColumnType(i) == java.sql.Types.FLOAT) {						
						value=(o==null)?new UFDouble("0"):new UFDouble(o.toString());
					} else if (rsmd.getColumnType(i) == java.sql.Types.NUMERIC) {
						// NUMERIC values of one or two characters with no decimal point become
						// Integer: "12" gives 12, while "123" or "1.5" give UFDouble and null
						// gives UFDouble zero.
						if (o!=null&&(o.toString().indexOf(".")<0)&&o.toString().length()<3)
						{
							value=new Integer(o.toString());
						}
						else
						{
							value=(o==null)?new UFDouble("0"):new UFDouble(o.toString());
						}
					} else if ((rsmd.getColumnType(i) == java.sql.Types.INTEGER)
							|| (rsmd.getColumnType(i) == java.sql.Types.SMALLINT)) {
						// From here on, null becomes the string "n/a" rather than null.
						value = (o == null) ? "n/a" : new Integer(o.toString());
					} else if (rsmd.getColumnType(i) == java.sql.Types.DATE) {
						value = (o == null) ? "n/a" : o.toString();
					} else if (rsmd.getColumnType(i) == java.sql.Types.LONGVARBINARY) {
						// Binary columns are decoded with the platform default charset.
						value = (o == null) ? "n/a" : new String((byte[]) o);
					} else {
						value = (o == null) ? "n/a" : o.toString();
					}

					// Attributes are keyed by the column name as the driver reports it.
					voTmp.setAttributeValue(rsmd.getColumnName(i), value);
				}

				vResult.add(voTmp);

				irownum++;
				if (irownum==MAXROWS) break;
			}
		} 
		catch (Exception ex) {
			System.out.println("error sql:"+sql);
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (con != null)
					con.close();
				if (stmt != null)
					stmt.close();
				if (rs != null) {
					rs = null;
				}
			} catch (SQLException e) {
			}
		}

		vos = new HashVO[vResult.size()];
		vResult.copyInto(vos);
		return vos;
	}

	public Object exec(String sql) throws Exception {
		synchronized(this)
		{
			sql = sql.trim();
			// Only the select test ignores case; a call has to start with lowercase "call " to
			// reach callProc. Branches other than select return the fixed string.
			if (sql.toLowerCase().startsWith("select")) {
				return this.queryVOBySql(sql);
			} else if(sql.startsWith("call ")){
				this.callProc(sql);
			}else {
				this.executeUpdate(sql);
			}
			return "exec over!";
		}
	}
	
	/**
	 * 对指定的查询结果进行组合查询，如：某个文件对应中不同的行需要合到一行中的特殊处理
	 * @param sql 查询语句
	 * @param combinByFld 分组组合所依据的字段，如file，issqlvo
	 * @param combinFld 对combinByFld分组组合中需要组合的字段名称
	 * @return
	 * @throws Exception
	 */
	public HashVO[] combinQuery(String sql,String combinByFld,String combinFld) throws Exception
	{
		Object res =this.exec(sql);
		HashVO[] vos =(HashVO[])res;
		// A single row is returned untouched; zero rows or many rows go through the grouping.
		if (vos.length==1) 
		{
			return vos;
		}
		
		//分组部分循环
		Map<String,HashVO> map =new HashMap<String,HashVO> ();
		for (HashVO vo:vos)
		{
			String id =vo.getStringValue(combinByFld);
			// The first row of each group supplies every attribute, and later rows only append
			// their combinFld text: two rows with the same key whose combinFld values are "x" and
			// "y" give one row with "xy". Because a HashMap holds the groups, they come back in no
			// fixed order.
			if (!map.containsKey(id))
			{
				HashVO vo1 =new HashVO();
				for (String at:vo.getAttributeNames())//拷贝非组合字段值
				{
					vo1.setAttributeValue(at, vo.getAttributeValue(at));
				}
				map.put(id, vo1);
			}
			else
			{
				HashVO vo1 =map.get(id);
				vo1.setAttributeValue(combinFld, vo1.getStringValue(combinFld)+vo.getStringValue(combinFld));//组合字段
			}
		}
		
		return map.values().toArray(new HashVO[0]);
	}
	
	/**
	 * 插入对应的HashVO对象到表中。但是考虑到字段长度问题，splitFld为vo对象中长度很长
	 * 的字段，size为每size个字符为一行的单元处理splitFld字段的值
	 * @param vo hashvo对象
	 * @param splitFld vo中长度可能超过限制的字段
	 * @param size 每多少个字符，一个单元插入
	 * @throws Exception
	 */
	public void splitInsert(HashVO vo,String splitFld,int size,String tablename) throws Exception
	{
		String sVal =vo.getStringValue(splitFld);
		// A value shorter than size is inserted as one row; a value of exactly size characters
		// takes the split path and still yields a single row.
		if (sVal ==null||sVal.length()<size)//没事，正常toinsertSql
		{
			exec(vo.toSql(tablename));
			return;
		}
		else
		{
			// The chunk count is the length divided by size, rounded up: 25 characters with size
			// 10 gives 2, raised to 3, for chunks 0-10, 10-20 and 20-25.
			int ss =sVal.length()/size;
			if (ss*size<sVal.length())
			{
				ss++;
			}
			for (int k=0;k<ss;k++)
			{
				String s =sVal.substring(k*size,(k+1)*size<sVal.length()?(k+1)*size:sVal.length());//要插入的单元值
				StringBuffer sb =new StringBuffer();
				sb.append("insert into ").append(tablename);
				sb.append("(");
				StringBuffer sbValues =new StringBuffer();
				// Each chunk becomes its own row that repeats every other attribute value, each
				// written as a quoted text literal.
				for (String attr:vo.getAttributeNames())
				{
					sb.append(attr);
					String value =null;
					if (attr.equalsIgnoreCase(splitFld))
					{
						value =s;
					}
					else
					{
						value =vo.getStringValue(attr);
					}
					
					if (value!=null)
					{
						// Single quotes are doubled so the SQL literal stays intact.
						value =value.replace("'", "''");
						value =value.replace("for update", "for ''update");//会被服务器认作为加锁，所以加个'没用
					}
					
					sbValues.append("'").append(value);
					sbValues.append("'");
					sb.append(",");
					sbValues.append(",");
				}
				
				// Drops the trailing comma from both lists, which needs the VO to have at least
				// one attribute.
				sb.setLength(sb.length()-1);//消逗号
				sbValues.setLength(sbValues.length()-1);//消逗号
				sb.append(") values (").append(sbValues.toString()).append(")");
				String sql=sb.toString();
				exec(sql);
			}
		}
	}
	
	private void callProc(String sql) throws Exception
	{
		Connection con =null;
		try {
			con =this.getConn();
			// Runs on the shared connection, which is closed afterwards.
			CallableStatement call =con.prepareCall(sql);
			call.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				con.close();
			}
			catch (Exception e1)
			{
			}
		}

	}
	public static final void main(String[] args) {
		try
		{
			// Reads SQL statements from a fixed local file, one per line, and runs each through
			// exec on a separately constructed instance.
			LogDB db =new LogDB(LogDBCfg.getInstance().getJdbcdriver(),LogDBCfg.getInstance().getDbconnectstr(),
					LogDBCfg.getInstance().getDbusername(),LogDBCfg.getInstance().getDbpassword());
			
			InputStreamReader input = null;		
			    input =
			    	new InputStreamReader(new BufferedInputStream(
			        new FileInputStream("d:/testlog")));
			    
			    LineNumberReader lineReader =new LineNumberReader(input);
			    String curline =null;
			    while((curline=lineReader.readLine())!=null)
			    {
			    	System.out.println(curline);			    	
			    	db.exec(curline);
			    }
				
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
