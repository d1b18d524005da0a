/*
 * Holds the settings for one program run as a serializable bean: the chosen XML files and data
 * source, the system version, a report URL, whether to run all modules, when or whether to run at
 * once, and mail options. Fields stay null or false until set.
 */
package nc.bpr.vo;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import nc.monitor.pub.Toolkit;

/**
 * 程序执行参数
 *
 */
 public class BPRExecParaVO implements Serializable{
	private static final long serialVersionUID = 8625627021312100011L;
	private Set<String> setXmlFileName = null;//选择的xml文件名
	private String version = null;//系统版本
	private String dataSrcName = null;//选择的数据源编码
	private String reportURL = null;
	private boolean isAllModules = false;//是否全模块执行
	private String execTime = null;//执行时间，时分
	private boolean execImmediate = false;//是否立即执行
	private boolean isSendMail = false;//是否发送邮件通知
	private String mailAddrs = null;//发送邮件通知附加人员
	private Set<String> mailAddrsHistory = null;//历史附加人员

	
	/**
	 * Puts in a new HashSet first whenever Toolkit.isEmpty reports the current set as empty. A
	 * name added twice is kept once.
	 */
	public void addXmlFileName(String fileName){
		if(Toolkit.isEmpty(setXmlFileName))
			setXmlFileName = new HashSet<String>();
		setXmlFileName.add(fileName);
	}
	
	/**
	 * Returns the stored set itself, not a copy, so changes made through it change this object. It
	 * is null until a name is added or a set is passed in.
	 */
	public Set<String> getSelectXmlFileNameSet() {
		return setXmlFileName;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getDataSrcName() {
		return dataSrcName;
	}
	public void setDataSrcName(String dataSrcName) {
		this.dataSrcName = dataSrcName;
	}
	public String getReportURL() {
		return reportURL;
	}
	public void setReportURL(String reportURL) {
		this.reportURL = reportURL;
	}
	public boolean isAllModules() {
		return isAllModules;
	}
	public void setAllModules(boolean isAllModules) {
		this.isAllModules = isAllModules;
	}
	/**
	 * Keeps the caller's set as given, so later addXmlFileName calls write into it unless
	 * Toolkit.isEmpty reports it empty.
	 */
	public void setSetXmlFileName(Set<String> setXmlFileName) {
		this.setXmlFileName = setXmlFileName;
	}
	public String getExecTime() {
		return execTime;
	}
	public void setExecTime(String execTime) {
		this.execTime = execTime;
	}

	public boolean isExecImmediate() {
		return execImmediate;
	}

	public void setExecImmediate(boolean execImmediate) {
		this.execImmediate = execImmediate;
	}

	public boolean isSendMail() {
		return isSendMail;
	}
	
	public void setSendMail(boolean isSendMail) {
		this.isSendMail = isSendMail;
	}

	public String getMailAddrs() {
		return mailAddrs;
	}

	public void setMailAddrs(String mailAddrs) {
		this.mailAddrs = mailAddrs;
	}

	public Set<String> getMailAddrsHistory() {
		return mailAddrsHistory;
	}

	public void setMailAddrsHistory(Set<String> mailAddrsHistory) {
		this.mailAddrsHistory = mailAddrsHistory;
	}
	
}
