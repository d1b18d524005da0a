/*
 * Worker thread that extracts logs for one ServiceResource. run queries the remote loganalyze
 * service with the SQL to get a list of result files, downloads each file as HashVO records,
 * converts them to insert statements for the table, and runs them as a batch on the local LogDB.
 * It then asks the service to delete the directory of the first file. Progress is written to
 * LogEventhandler.prodlg and the shared counters tranNum and allNum, and setResource, setSql,
 * setTableName, setWorkTextArea and, optionally, setDatarprocessor must be called before start.
 */
package nc.monitor.ui.loganalyze;

import javax.swing.JTextArea;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.logdb.LogDB;
import nc.monitor.ui.pub.Domain;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.lang.LangResUtil;

public class LogQueryClient extends Thread {

	private String sql = null;

	private JTextArea workTextArea = null;

	private ServiceResource resource = null;

	private IProcessData processor = null;

	private String tableName = null;

	/**
	 * Set true in the finally block whether run ends normally, returns early or throws, so pollers
	 * of isFinish see completion in every case.
	 */
	private boolean isFinish = false;

	public ServiceResource getResource() {
		return resource;
	}

	/**
	 * Also renames the thread, for example to [thread-Server1], and appendMsg prefixes every
	 * progress line with that name.
	 */
	public void setResource(ServiceResource resource) {
		this.resource = resource;
		setName(new StringBuilder("[thread-")
				.append(resource.getDisplayName()).append("]").toString());
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public JTextArea getWorkTextArea() {
		return workTextArea;
	}

	public void setWorkTextArea(JTextArea workTextArea) {
		this.workTextArea = workTextArea;
	}

	public void run() {
		String dir = null;
		try {
			long begin = System.currentTimeMillis();
			// queryRes returns an empty array when the service answers null, so the loops below
			// never see a null list.
			String[] resFileList = queryRes();
			appendMsg(new StringBuilder(String.valueOf(LangResUtil.getInstance().getRes("查询完成，查询结果的文件数量为"))).append(resFileList.length).toString());
			for (int i = 0; i < resFileList.length; i++) {
				appendMsg(new StringBuilder(String.valueOf(LangResUtil.getInstance().getRes("文件")))
						.append(i).append(": ").append(resFileList[i])
						.toString());
			}
			// An empty result ends the run here and sets progress to 100, which also guarantees
			// resFileList[0] exists for the cleanup step below.
			if (Toolkit.isEmpty(resFileList)) {
				isFinish=true;
				appendMsg(LangResUtil.getInstance().getRes("抽取结束!查询结果为空!"));
				getWorkTextArea().append(new StringBuilder("\n").append(LangResUtil.getInstance().getRes("抽取结束!查询结果为空!"))
						.toString());
				LogEventhandler.prodlg.updateProgInfo(100);
				return;
			}

			for (int i = 0; i < resFileList.length; i++) {
				appendMsg(new StringBuilder(String.valueOf(LangResUtil.getInstance().getRes("开始下载文件"))).append(i).append(": ")
						.append(resFileList[i]).append("......").toString());
				HashVO[] vos = downRes(resFileList[i]);
				appendMsg(new StringBuilder(String.valueOf(LangResUtil.getInstance().getRes("完成下载文件"))).append(i).append(": ")
						.append(resFileList[i]).toString());
				appendMsg(new StringBuilder(String.valueOf(LangResUtil.getInstance().getRes("开始将结果写入数据库，记录数为： "))).append(vos.length)
						.append(LangResUtil.getInstance().getRes(",对应文件：")).append(resFileList[i]).append(
								"......").toString());
				insertData(vos);
				appendMsg(new StringBuilder(String.valueOf(LangResUtil.getInstance().getRes("写入数据库结束,对应文件： ")))
						.append(resFileList[i]).toString());
				// tranNum is a static counter shared by all client threads; each finished file
				// raises it, and for example with allNum 4 and tranNum reaching 3 the progress
				// shows 75 percent.
				if(LogEventhandler.allNum>0)
					LogEventhandler.prodlg.updateProgInfo(++LogEventhandler.tranNum * 100 / LogEventhandler.allNum,
						new StringBuilder("已经完成（").append(LogEventhandler.tranNum).append("/").append(LogEventhandler.allNum).append(")").toString());
			}
			// 删除临时目录
			appendMsg(LangResUtil.getInstance().getRes("开始清理临时目录......"));
			// Backslashes become forward slashes so one lastIndexOf finds the parent directory,
			// for example tmp\x\a.log gives tmp/x; a name with no slash is passed on whole.
			resFileList[0] = resFileList[0].replace("\\", "/");
			dir = resFileList[0].lastIndexOf("/") > -1 ? resFileList[0]
					.substring(0, resFileList[0].lastIndexOf("/"))
					: resFileList[0];
			delTempFile(dir);
			appendMsg(new StringBuilder(String.valueOf(LangResUtil.getInstance().getRes("清理临时目录 "))).append(dir).append(
					LangResUtil.getInstance().getRes(" 结束!")).toString());
			long end = System.currentTimeMillis();
			// Whole seconds by integer division, so 2500 ms reports 2s.
			appendMsg(new StringBuilder(String.valueOf(LangResUtil.getInstance().getRes("抽取结束!共耗时:"))).append((end - begin) / 1000l)
					.append("s").toString());
			getWorkTextArea().append(
					new StringBuilder("\n").append(LangResUtil.getInstance().getRes("抽取结束!共耗时:")).append(
							(end - begin) / 1000l).append("s").toString());
			appendMsg(new StringBuilder(String.valueOf(LangResUtil.getInstance().getRes("可以通过工具[LOGDB]，对表"))).append(getTableName())
					.append(LangResUtil.getInstance().getRes("继续分析!")).toString());
		} catch (Exception e) {
			// Any failure, including a batch insert error from insertData, only prints a stack
			// trace; the remaining files and the cleanup step are skipped.
			e.printStackTrace();
		} finally {
			isFinish=true;
		}
	}

	/**
	 * Calls the remote query method of the loganalyze service with the SQL, sending the domain of
	 * the current stat and this resource, to the domain's request URL.
	 */
	public String[] queryRes() {
		RequestInfo info = new RequestInfo();
		String domainName = StatContext.getInstance().getCurStat().getDomain();
		Domain domain = ResourceManager.getInstance().getDomain(domainName);
		info.setDomain(domain);
		info.setMethodName("query");
		info.setServiceName("loganalyze");
		info.setParameter(new String[] { this.sql });
		info.setParametertypes(new Class[] { String.class });
		info.setResource(resource);
		Object res = URLCommuniatcor.remoteCall(info, domain.getRequestURL());
		if (res == null)
			return new String[0];
		// A non-null reply is cast to String[], so a reply of any other type throws
		// ClassCastException into run.
		return (String[]) res;
	}

	/**
	 * Same remote call pattern as queryRes, using downObject to fetch one result file's records.
	 */
	public HashVO[] downRes(String fileName) {
		RequestInfo info = new RequestInfo();
		String domainName = StatContext.getInstance().getCurStat().getDomain();
		Domain domain = ResourceManager.getInstance().getDomain(domainName);
		info.setDomain(domain);
		info.setMethodName("downObject");
		info.setServiceName("loganalyze");
		info.setParameter(new String[] { fileName });
		info.setParametertypes(new Class[] { String.class });
		info.setResource(resource);
		Object res = URLCommuniatcor.remoteCall(info, domain.getRequestURL());
		if (res == null)
			return new HashVO[0];
		return (HashVO[]) res;
	}

	/**
	 * Calls the service's delDir method with the directory; the reply is ignored.
	 */
	public void delTempFile(String dirName) {
		RequestInfo info = new RequestInfo();
		String domainName = StatContext.getInstance().getCurStat().getDomain();
		Domain domain = ResourceManager.getInstance().getDomain(domainName);
		info.setDomain(domain);
		info.setMethodName("delDir");
		info.setServiceName("loganalyze");
		info.setParameter(new String[] { dirName });
		info.setParametertypes(new Class[] { String.class });
		info.setResource(resource);
		URLCommuniatcor.remoteCall(info, domain.getRequestURL());
	}

	public void createTable() {
	}

	/**
	 * Builds one insert statement per record against getTableName, so the table name must be set
	 * beforehand.
	 */
	public void insertData(HashVO[] vos) {
		if (Toolkit.isEmpty(vos))
			return;
		LogDB db = LogDB.getLogDB();
		String[] sqls = new String[vos.length];
		for (int i = 0; i < vos.length; i++) {
			// The processor, when set, reshapes each record before toSql, so the generated SQL
			// reflects the trimmed fields.
			if(processor!=null)
				processor.processData(vos[i]);
			sqls[i] = vos[i].toSql(getTableName());
		}
		// flush runs once after every record of this file is processed and before the batch
		// executes.
		if(processor!=null)
			processor.flush();
		try {
			db.executeBatch(sqls);
		} catch (Exception e) {
			// Wrapped unchecked so the failure reaches the catch in run.
			throw new RuntimeException(e);
		}
	}

	public void appendMsg(String msg) {
		// Each message becomes one line in the progress dialog, prefixed with the thread name.
		LogEventhandler.prodlg.addMsg(new StringBuilder(getName()).append(" ").append(msg).append("\n").toString());
	}

	public boolean isFinish() {
		return isFinish;
	}

	public void setDatarprocessor(IProcessData processor) {
		this.processor = processor;
	}

}
