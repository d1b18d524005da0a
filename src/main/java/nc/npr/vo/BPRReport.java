/*
 * Mutable holder for one report run: start and end times, the per-plugin results, the target file
 * name and a title. Every field starts null and changes only through its setter, and getCaptions
 * is the one value derived from the others.
 */
package nc.npr.vo;

import nc.vo.pub.lang.UFDateTime;

public class BPRReport {
	private UFDateTime beginTime = null;
	private UFDateTime endTime = null;
	private XPRPluginResult[] pluginResult = null;
	private String destFileName = null;
	private String reportTitle = null;

	public UFDateTime getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(UFDateTime beginTime) {
		this.beginTime = beginTime;
	}

	public UFDateTime getEndTime() {
		return endTime;
	}

	public void setEndTime(UFDateTime endTime) {
		this.endTime = endTime;
	}

	public XPRPluginResult[] getPluginResult() {
		return pluginResult;
	}

	public void setPluginResult(XPRPluginResult[] pluginResult) {
		this.pluginResult = pluginResult;
	}

	/**
	 * Returns one caption per plugin result, in the same order, so setPluginResult must be called
	 * before this.
	 */
	public String[] getCaptions() {
		String[] captions = new String[this.getPluginResult().length];
		for (int i = 0; i < captions.length; i++) {
			captions[i] = this.getPluginResult()[i].getCaption();
		}
		return captions;
	}

	public String getDestFileName() {
		return destFileName;
	}

	public void setDestFileName(String destFileName) {
		this.destFileName = destFileName;
	}

	public String getReportTitle() {
		return reportTitle;
	}

	public void setReportTitle(String reportTitle) {
		this.reportTitle = reportTitle;
	}
}
