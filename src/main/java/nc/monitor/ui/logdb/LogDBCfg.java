/*
 * Loads the archive database's connection settings and table DDL templates from an XML config
 * file, and hands them out through one lazily created instance. On first access the constructor
 * makes sure the local log database file exists, then reads several sections of the config file,
 * keeping the first record of each. Each DDL getter turns a stored template into a statement by
 * filling its "#tablename" placeholder with the caller's name or a fixed default.
 */
package nc.monitor.ui.logdb;

import java.io.File;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;

/**
 * 配置信息类，写备份表的DDL
 *
 */
public class LogDBCfg {
    /**
     * Templates for the fields below contain "#tablename" and are only usable through replace,
     * never as raw SQL.
     */
    private String ddlsummaryOfNCLOG = null; // nc.log统计信息库表结构
    private String ddlLogDetailOfNCLOG = null; // nc.log明细库表结构
    private String ddlCPU = null; // cpu使用率表
    private String ddlSystem = null; // system系统信息表
    private String ddlMEMORY = null; // memory内存使用率表
    private String ddlJVM = null; // JVM表
    private String ddlONLINEUSER = null; // 在线用户数表
    private String ddlCLIENT = null; // ClientLog表
    private String dbtype = null; // 数据库类型
    private String dbconnectstr = null; // 连接字符串
    private String jdbcdriver = null; // JDBC的连接类
    private String dbusername = null; // 连接数据库的用户名
    private String dbpassword = null; // 连接数据库的密码
    private String tableexistSql = null;// 判断表是否存在sql
    /**
     * Created on the first getInstance call; later calls reuse it, so load runs only once.
     */
    private static LogDBCfg m_instance = null;
    /**
     * All records of the "messagelog" section, exposed unchanged by getDBDDL.
     */
    private HashVO[] messageDDL = null;
    private HashVO[] operatorDDL = null;
    /**
     * Starts true, so it stays true if the "logdb" section is empty and load returns early.
     */
    private boolean isSqllite = true;// 是否SQLLite
    private boolean isaccess = false;// 是否access

    public boolean isSqllite() {
        return isSqllite;
    }

    public void setSqllite(boolean isSqllite) {
        this.isSqllite = isSqllite;
    }

    /**
     * A null name falls back to "logsummary"; for example a template "create table #tablename
     * (...)" becomes "create table logsummary (...)".
     */
    public String getDdlsummaryOfNCLOG(String tablename) {
        tablename = (tablename == null) ? "logsummary" : tablename;
        return replace(ddlsummaryOfNCLOG, tablename);
    }

    public void setDdlsummaryOfNCLOG(String ddlsummaryOfNCLOG) {
        this.ddlsummaryOfNCLOG = ddlsummaryOfNCLOG;
    }

    public String getDdlLogDetailOfNCLOG(String tablename) {
        tablename = (tablename == null) ? "logdetail" : tablename;
        return replace(ddlLogDetailOfNCLOG, tablename);
    }

    public void setDdlLogDetailOfNCLOG(String ddlLogDetailOfNCLOG) {
        this.ddlLogDetailOfNCLOG = ddlLogDetailOfNCLOG;
    }

    public String getDdlSystem(String tablename) {
        tablename = (tablename == null) ? "systemlog" : tablename;
        return replace(ddlSystem, tablename);
    }
    /**
     * Returns the raw template with its "#tablename" placeholder still in place.
     */
    public String getDdlSystem() {
        return ddlSystem;
    }
    public void setDdlSystem(String ddlSystem) {
        this.ddlSystem = ddlSystem;
    }
    
    public String getDdlCPU(String tablename) {
        tablename = (tablename == null) ? "cpulog" : tablename;
        return replace(ddlCPU, tablename);
    }

    public void setDdlCPU(String ddlCPU) {
        this.ddlCPU = ddlCPU;
    }

    public String getDdlMEMORY(String tablename) {
        tablename = (tablename == null) ? "memorylog" : tablename;
        return replace(ddlMEMORY, tablename);
    }

    public void setDdlMEMORY(String ddlMEMORY) {
        this.ddlMEMORY = ddlMEMORY;
    }

    public String getDdlJVM(String tablename) {
        tablename = (tablename == null) ? "jvmlog" : tablename;
        return replace(ddlJVM, tablename);
    }

    public String getDdlONLINEUSER(String tablename) {
        tablename = (tablename == null) ? "onlineuserlog" : tablename;
        return replace(ddlONLINEUSER, tablename);
    }

    /**
     * The online-user and client templates both come from the "clientlog" config section.
     */
    public String getDdlCLIENT(String tablename) {
        tablename = (tablename == null) ? "clientlog" : tablename;
        return replace(ddlCLIENT, tablename);
    }

    public void setDdlONLINEUSER(String ddlONLINEUSER) {
        this.ddlONLINEUSER = ddlONLINEUSER;
    }

    public void setDdlCLIENT(String ddlCLIENT) {
        this.ddlCLIENT = ddlCLIENT;
    }

    public void setDdlJVM(String ddlJVM) {
        this.ddlJVM = ddlJVM;
    }

    public String getDbtyp() {
        return dbtype;
    }

    public void setDbtyp(String dbtyp) {
        this.dbtype = dbtyp;
    }

    public String getDbconnectstr() {
        return dbconnectstr;
    }

    public void setDbconnectstr(String dbconnectstr) {
        this.dbconnectstr = dbconnectstr;
    }

    public String getJdbcdriver() {
        return jdbcdriver;
    }

    public void setJdbcdriver(String jdbcdriver) {
        this.jdbcdriver = jdbcdriver;
    }

    public String getDbusername() {
        return dbusername;
    }

    public void setDbusername(String dbusername) {
        this.dbusername = dbusername;
    }

    public String getDbpassword() {
        return dbpassword;
    }

    public void setDbpassword(String dbpassword) {
        this.dbpassword = dbpassword;
    }

    /**
     * 获取外部归档配置的实例
     * 
     */
    public static LogDBCfg getInstance() {
        // The constructor runs load, so the first caller pays for file checks and XML parsing.
        if (m_instance == null) {
            m_instance = new LogDBCfg();
        }
        return m_instance;
    }

    private LogDBCfg() {
        load();
    }

    private void load() {
        HashVO[] vos = null;
        try {
            // 以下用于初始化外部归档使用数据库的配置信息
            // 1,首先读取数据库连接信息
            // 先检查初始化数据库文件
            checkLogDB();

            // Only the first record of each section is used; any extra records are ignored.
            vos = Xml2HashVO.convertToVO(IConfigConst.LOGDBCFGFILE, "logdb");
            
            // With no "logdb" section every field stays null, and later DDL or table-exist getters
            // would fail on the null template.
            if (Toolkit.isEmpty(vos)){
            	return;
            }

            this.setDbtyp(vos[0].getStringValue("dbtype"));
            // The match ignores case and substrings, so a dbtype such as "MS Access" sets isaccess
            // and "SQLLite3" sets isSqllite.
            this.isaccess = this.getDbtyp().toLowerCase().indexOf("access")>-1;
            this.isSqllite = this.getDbtyp().toLowerCase().indexOf("sqllite") > -1;
            String connstr = vos[0].getStringValue("connectstr");
            // Only the two file-based databases get "{basedir}" swapped for the base directory, so
            // their paths can be relative to the install.
            if(this.isSqllite||this.isaccess){
            	connstr = connstr.replace("{basedir}", IConfigConst.BASEDIR);
            }
            this.setDbconnectstr(connstr);
            this.setDbusername(vos[0].getStringValue("username"));
            this.setDbpassword(vos[0].getStringValue("password"));
            this.setJdbcdriver(vos[0].getStringValue("jdbcdriver"));
            // 2,初始化外部归档使用表的DDL
            vos = Xml2HashVO.convertToVO(IConfigConst.LOGDBCFGFILE, "systable");
            this.setTableexistSql(vos[0].getStringValue("tableexist"));
            this.setDdlSystem(vos[0].getStringValue("systemtable"));

            // 21,和nc.log相关的
            vos = Xml2HashVO.convertToVO(IConfigConst.LOGDBCFGFILE,
                    "nclog");
            // The nc.log section is optional, unlike the sections after it, which index vos[0]
            // directly.
            if (!Toolkit.isEmpty(vos)){
	            this.setDdlsummaryOfNCLOG(vos[0]
	                    .getStringValue("summarytable"));
	
	            this
	                    .setDdlLogDetailOfNCLOG(vos[0].getStringValue("detailtable"));
            }

            vos = Xml2HashVO.convertToVO(IConfigConst.LOGDBCFGFILE, "cpulog");
            this.setDdlCPU(vos[0].getStringValue("cputable"));

            vos = Xml2HashVO.convertToVO(IConfigConst.LOGDBCFGFILE,
                    "memorylog");
            this.setDdlMEMORY(vos[0].getStringValue("memorytable"));

            vos = Xml2HashVO.convertToVO(IConfigConst.LOGDBCFGFILE,
                    "jvmlog");
            this.setDdlJVM(vos[0].getStringValue("jvmtable"));

            vos = Xml2HashVO.convertToVO(IConfigConst.LOGDBCFGFILE,
                    "clientlog");
            this.setDdlONLINEUSER(vos[0].getStringValue("onlineusertable"));

            vos = Xml2HashVO.convertToVO(IConfigConst.LOGDBCFGFILE,
                    "clientlog");
            this.setDdlCLIENT(vos[0].getStringValue("clienttable"));
            
            messageDDL = Xml2HashVO.convertToVO(
    				IConfigConst.LOGDBCFGFILE, "messagelog");
            operatorDDL = Xml2HashVO.convertToVO(
    				IConfigConst.LOGDBCFGFILE, "operatormap");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkLogDB() {
        File file = new File(IConfigConst.LOGDBFILE);
        // The database file is created only when absent, by copying the bundled resource, so an
        // existing database is never overwritten.
        if (!file.exists()) {
            File filedir = new File(IConfigConst.BASEDIR + "/logdb");
            if (!filedir.exists()) {
                // The "logdb" folder must exist before writeFile can place the copy inside it.
                filedir.mkdir();
            }
            Toolkit.writeFile(IConfigConst.LOGDBFILE, Toolkit
                    .getFileBytes(IConfigConst.LOGDBRESFILE));
        }
    }

    public final static void main(String[] args) {
        System.out.println(LogDBCfg.getInstance().getDbconnectstr());
        System.out
                .println(LogDBCfg.getInstance().getDdlLogDetailOfNCLOG("log"));

        System.out.println(LogDBCfg.getInstance().getTableExistSql(
                "logdetail"));

    }
    
    /**
     * Every "#tablename" occurrence is replaced; a null template throws NullPointerException from
     * String.replace.
     */
    public String replace(String srcDDL, String tablename) {
        return srcDDL.replace("#tablename", tablename);
    }

    public String getTableExistSql(String tableName) {
        // For a dbtype containing "ora" in any case, the name is upper-cased to match how the
        // database stores table names, e.g. "logdetail" becomes "LOGDETAIL".
        if (dbtype.toLowerCase().indexOf("ora") > -1) {
            tableName = tableName.toUpperCase();
        }
        return replace(tableexistSql, tableName);
    }

    public void setTableexistSql(String tableexistSql) {
        this.tableexistSql = tableexistSql;
    }

	public HashVO[] getDBDDL() {
		return messageDDL;
	}
	
	/**
	 * Returns the records of the "operatormap" section, or null if load never reached it.
	 */
	public HashVO[] getOperatorDDL() {
		return operatorDDL;
	}

	public boolean isAccess() {
		return isaccess;
	}
}
