/*
 * Keeps one lazily created DBExecutor, built from the patch datasource XML, and sends patch and
 * ubd statements through it after making sure the needed tables exist. Each public entry point
 * except getConfilicPatch first runs isTableExsitAndCreate() for the nmc_ tables,
 * isUbdTableExsitAndCreate() for the ubd_ tables, or both. Those methods send a probe select per
 * table and issue create table when the probe throws. getExecutor() reads the connection settings
 * on first use and reuses the executor after that.
 */
package nc.newpatchmanager.service;

import java.util.List;

import nc.monitor.licence.Encode;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.db.DBExecutor;
import nc.monitor.service.db.DbSourceInfo;
import nc.ui.pub.lang.LangResUtil;

public class DBUtil {
	private DBExecutor executor = null;
	private static DBUtil instance = null;
	/**
	 * Created on the first call and returned on every later call.
	 */
	public static DBUtil getInstance(){
		if(instance == null){
			instance = new DBUtil();
		}
		return instance;
	}
	private DBUtil(){
		
	}
	
	/**
	 * Because field sits inside quotes, the probe selects a string literal, so its success depends
	 * on the table, not on the column. Any exception, including a connection failure, counts as
	 * "table missing" and leads to a create attempt.
	 */
	private boolean isTableExsit(String tablename,String field){
		String sql = "select '"+field+"' from "+tablename+ " where '"+field+"'='1'";
		try{
			getExecutor().exec(sql);
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Errors from create table propagate; isTableExsitAndCreate catches and prints them.
	 */
	private void doCreateNMCTable() throws Exception{
		String sql = "create table nmc_patch( patchName varchar(150) null,"
				+ "id varchar(40) not null,"
				+ "ts char(19),"
				+ "pk_project varchar(100),"
				+ "department varchar(100), "
				+ "canAppliedOS varchar(100),"
				+ "modifiedJavaClasses varchar(2500),"
				+ "applyVersion varchar(100),"
				+ "needRecreatedLoginJar varchar(100),"
				+ "provider varchar(100),"
				+ "searchKeys varchar(100),"
				+ "needDeploy varchar(100),"
				+ "patchType varchar(100),"
				+ "canAppliedDB varchar(100),"
				+ "time char(19),"
				+ "dependInfo varchar(100),"
				+ "bugs varchar(1000),"
				+ "patchVersion varchar(100),"
				+ "description varchar(2000),"
				+ "canAppliedMiddleware varchar(200),"
				+ "patchPriority varchar(100),"
				+ "modules varchar(100),"
				+ "apply varchar(10),"
				+ "isbackup varchar(10),"
				+ "applytime varchar(40),"
				+ "istest varchar(20),"
				+ "modifiedModules varchar(60),"
				+ "lastmodifier varchar(20),"
				+ "datasource varchar(40),"
				+ "issyn varchar(40),"
				+ "nchome varchar(100))";
		getExecutor().exec(sql);
	}
	
	private void doCreatePatchtextTable()throws Exception {
		String sql = "create table nmc_patchsqltext(id varchar(40) null,"
			+ "content varchar(1000),"
			+"contenttype varchar(10), "
			+"showorder int,"
			+ "pk_project varchar(40),"
			+ "nchome varchar(100))";
		getExecutor().exec(sql);
	}
	
	// 增量拷贝信息：删除补丁时按 id 清除
	private void doCreateExtpatchTable() throws Exception{
		getExecutor().exec("create table nmc_extpatch(id varchar(40))");
	}
	
	private void doCreateSummaryTable() throws Exception{
		String sql = "create table ubd_summary("
				+"pk_summary varchar(100) not null,"
				+"busiaction varchar(50) null,"
				+"remotecall int null,"
				+"costtime int null,"
				+"sqlcosttime int null,"
				+"sqlnum int null,"
				+"resultnum int null,"
				+"readfromclientbytes int null,"
				+"writetoclientbytes int null,"
				+"readfromclienttime int null,"
				+"writetoclienttime int null ,"
				+"readresulttime int null,"
				+"notclosed int null,"
				+"cc int null,"
				+"cm int null,"
				+"ubdversion varchar(200),productversion varchar(100),machineparam varchar(3000),appparam varchar(3000))";
		getExecutor().exec(sql);
	}
	
	private void doCreateRemoteTable() throws Exception{
		String sql = "create table ubd_remote("
				+"pk_summary varchar(100) null,"
				+"callid varchar(50) null,"
				+"busiaction varchar(50) null,"
				+"remoteCallMethod varchar(100) null,"
				+"begintime varchar(50) null,"
				+"costtime int null,"
				+"sqlcosttime int null,"
				+"sqlnum int null,"
				+"readrownum int null,"
				+"readresulttime int null,"
				+"readfromclienttime int null,"
				+"writetoclienttime int null,"
				+"readfromclientbytes int null,"
				+"writetoclientbytes int null,"
				+"notclosedconnectioncount int null,"
				+"cc int null,"
				+"cmc int,"
				+"ts varchar(50) null)";
		getExecutor().exec(sql);
	}
	
	private void doCreateSqlTable() throws Exception{
		String sql = "create table ubd_sql("
				+"callid varchar(50) null,"
				+"sql_text varchar(2500) null,"
				+"sql_text1 varchar(2500) null,"
				+"sql_text2 varchar(2500) null,"
				+"costtime int null,"
				+"sqlrownum int null ,"
				+"sql_text3 varchar(2500) null,"
				+"sql_text4 varchar(2500) null,"
				+"sql_text5 varchar(2500) null)";
		getExecutor().exec(sql);
	}

	/**
	 * Ensures only the nmc_ tables; execbatch ensures only the ubd_ tables, while execQuery and
	 * queryVoBySql ensure both groups.
	 */
	public void execUpdate(String sql) throws Exception{
		isTableExsitAndCreate();
		getExecutor().executeUpdate(sql);
	}
	
	/**
	 * The whole array is handed to execbatchForTransaction in one call, after the ubd_ tables are
	 * checked.
	 */
	public void execbatch(String[] sqls) throws Exception{
		isUbdTableExsitAndCreate();
		getExecutor().execbatchForTransaction(sqls);
	}
	
	public void execUpdate(String sql, List<List<?>> params) throws Exception{
		isTableExsitAndCreate();
		getExecutor().executeUpdate(sql, params);
	}
	
	public Object execQuery(String sql) throws Exception{
		isTableExsitAndCreate();
		isUbdTableExsitAndCreate();
		return getExecutor().exec(sql);
	}
	
	/**
	 * Unlike the other entry points, it makes no table check before delegating.
	 */
	public HashVO[] getConfilicPatch(String sql,String pk_project,String nchome,List<String> resourcelist) throws Exception{
		return getExecutor().queryConfilicPatch(sql, pk_project,nchome,resourcelist);
	}
	
	public HashVO[] queryVoBySql(String sql) throws Exception{
		isTableExsitAndCreate();
		isUbdTableExsitAndCreate();
		return getExecutor().queryVOBySql(sql);
	}
	
	/**
	 * A failed create here propagates and aborts the calling statement, unlike
	 * isTableExsitAndCreate, which only prints the error.
	 */
	private void isUbdTableExsitAndCreate() throws Exception{
		if(!isTableExsit("ubd_summary","pk_summary")){
			doCreateSummaryTable();
		}
		if(!isTableExsit("ubd_remote","callid")){
			doCreateRemoteTable();
		}
		if(!isTableExsit("ubd_sql","callid")){
			doCreateSqlTable();
		}
	}
	
	/**
	 * Each create is tried on its own, so one failure does not stop the others, and the caller
	 * goes on regardless.
	 */
	private void isTableExsitAndCreate(){
		if(!isTableExsit("nmc_patch","id")){
			try {
				doCreateNMCTable();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(!isTableExsit("nmc_patchsqltext","patchid")){
			try {
				doCreatePatchtextTable();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(!isTableExsit("nmc_extpatch","id")){
			try {
				doCreateExtpatchTable();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * If readDataSource() throws, executor stays null and the next call tries again.
	 */
	private DBExecutor getExecutor() throws Exception{
		if(executor == null){
			DbSourceInfo info = readDataSource();
			executor = new DBExecutor(info.getDriverClassName(), info.getUrl(), info.getUsername(), info.getPassword());
		}
		return executor;
	}
	
	private DbSourceInfo readDataSource()throws Exception{
		try{
			HashVO[] vos = null;
			// In dev mode a fixed local file path is read instead of Env.PATCH_CONFIG_FILE.
			if(ServerEnv.getInstance().isDev()){
				vos = Xml2HashVO.convertToVO("D:\\NC_UAP_MODULES\\nmc\\server\\conf\\patchdatasource.xml", "patch");	
			}else{
				vos = Xml2HashVO.convertToVO(Env.PATCH_CONFIG_FILE, "patch");
			}
			if(Toolkit.isEmpty(vos))
				throw new Exception(LangResUtil.getInstance().getRes("没有配置补丁数据库信息"));
			// Only the first "patch" entry is used; any further entries are ignored.
			String dbtype = vos[0].getStringValue("dbtype");
			String ip = vos[0].getStringValue("ip");
			String dbport = vos[0].getStringValue("dbport");
			String dbname = vos[0].getStringValue("dbname");
			String username = vos[0].getStringValue("username");
			String password = vos[0].getStringValue("password");
			String driverclassname = vos[0].getStringValue("driverclassname");
			String url = vos[0].getStringValue("url");

			// An explicit url wins. Otherwise it is built from ip, port and dbname for the three
			// exactly matched dbtype values, and any other dbtype leaves url as read.
			if (Toolkit.isEmpty(url)) {
				if ("Oracle".equals(dbtype)) {
					url = Toolkit.getOracleUrl(ip, dbport, dbname);
				} else if ("SQL SERVER".equals(dbtype)) {
					url = Toolkit.getSqlserverUrl(ip, dbport, dbname);
				} else if ("DB2".equals(dbtype)) {
					url = Toolkit.getDB2Url(ip, dbport, dbname);
				}
			}

			DbSourceInfo info = new DbSourceInfo();
			info.setUrl(url);
			info.setDriverClassName(driverclassname);
			info.setUsername(username);
			// The stored password is passed through Encode.decode before it is used.
			info.setPassword(new Encode().decode(password));
			return info;
		}catch(Exception e){
			throw e;
		}
	}
	
	/**
	 * Prints whether the nmc_patch probe succeeds against the configured datasource.
	 */
	public static void main(String[] args) {
		boolean flag = DBUtil.getInstance().isTableExsit("nmc_patch","id");
		System.out.print(flag);
	}
}
