package nc.npr.service.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nc.bpr.itf.IBPRPluginItf;
import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.npr.vo.XPRPluginResult;
import nc.vo.pub.lang.UFDateTime;

/**
 * Base of the NPR report plugins. The engine gives each plugin its row of the plugin file
 * (caption, file: the part of a log file's name it reads), the report's time range and folder,
 * then feeds it every log file of the snapshot; the rows it adds become one report section.
 */
public abstract class AbsNPRPlugin implements IBPRPluginItf {

	/**
	 * Starts empty rather than null, so the checks can run before setPluginInfo.
	 */
	private HashVO pluginInfo = new HashVO();

	private UFDateTime beginTime = null;

	private UFDateTime endTime = null;

	private String reportDir = null;

	private final List<HashVO> contentVOs = new ArrayList<HashVO>();

	public abstract void process(File nprfile, HashVO[] vos) throws RemoteException;

	public void setPluginInfo(HashVO pluginInfo) {
		this.pluginInfo = pluginInfo;
	}

	public HashVO getPluginInfo() {
		return pluginInfo;
	}

	public void setTimeRange(UFDateTime beginTime, UFDateTime endTime) {
		this.beginTime = beginTime;
		this.endTime = endTime;
	}

	public void setReportDir(String reportDir) {
		this.reportDir = reportDir;
	}

	public String getReportDir() {
		return reportDir;
	}

	/**
	 * The file has records and its name holds the plugin's "file" part (no part: every file).
	 */
	protected boolean checkProc(File nprfile, HashVO[] vos) {
		if (Toolkit.isEmpty(vos))
			return false;
		String part = pluginInfo.getStringValue("file");
		// A plain substring test: part "sql" matches a file named nc-sql-1.log.
		return Toolkit.isEmpty(part) || nprfile.getName().indexOf(part) >= 0;
	}

	/**
	 * A record without its time cannot be placed in the range.
	 */
	protected boolean checkVO(HashVO vo) {
		return vo != null && !Toolkit.isEmpty(vo.getStringValue("ts"));
	}

	/**
	 * A time not in yyyy-MM-dd HH:mm:ss form is not in the range.
	 */
	protected boolean checkVOBeginTime(HashVO vo) {
		try {
			return beginTime == null || new UFDateTime(vo.getStringValue("ts")).compareTo(beginTime) >= 0;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * A time not in yyyy-MM-dd HH:mm:ss form throws IllegalArgumentException.
	 */
	protected boolean checkVOEndTime(HashVO vo) {
		// Callers other than inRange must catch the exception themselves.
		return endTime == null || new UFDateTime(vo.getStringValue("ts")).compareTo(endTime) <= 0;
	}

	/**
	 * True when the record is left out: it is not a remote call (its msg names no
	 * remoteCallMethod).
	 */
	protected boolean checkVOByFilter(HashVO vo) {
		// The sense is inverted: true drops the record. Records whose msg names a remoteCallMethod
		// return false and are kept.
		return Toolkit.isEmpty(vo.getMsgStringValueByField("remoteCallMethod", null));
	}

	/**
	 * The record's time lies in the range.
	 */
	protected boolean inRange(HashVO vo) {
		try {
			// checkVO runs first so the time checks never see a missing ts. An end time that does
			// not parse throws from checkVOEndTime and is caught below as out of range.
			return checkVO(vo) && checkVOBeginTime(vo) && checkVOEndTime(vo);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	protected void addContentVOs(HashVO[] vos) {
		for (HashVO vo : vos)
			contentVOs.add(vo);
	}

	protected HashVO[] getContentVOs() {
		return contentVOs.toArray(new HashVO[contentVOs.size()]);
	}

	/**
	 * One table section under the plugin's caption.
	 */
	public XPRPluginResult[] getResults() throws RemoteException {
		// The rows come from getContentVOs(), so a subclass that overrides it changes the section
		// without overriding this method.
		XPRPluginResult result = new XPRPluginResult(pluginInfo.getStringValue("caption"));
		result.setContentVos(getContentVOs());
		return new XPRPluginResult[] { result };
	}
}
