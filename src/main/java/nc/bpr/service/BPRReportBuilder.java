/*
 * Runs the analyzer, renders its results as one HTML page in a new timestamped folder under
 * ./webapps/bpr, and stores a URL pointing at that page back on the parameter VO. The folder path
 * and the URL path are built from the same directory name, so the page is served where it was
 * written.
 */
package nc.bpr.service;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import nc.bpr.vo.BPRExecParaVO;
import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServerEnv;
import nc.npr.service.report.HTMLFrame;
import nc.npr.vo.BPRReport;
import nc.npr.vo.XPRPluginResult;

/**
 * 用于构建可视化BPR分析报告的类
 *
 */
public class BPRReportBuilder {
	
	/**
	 * 创建并设置BPRExecParaVO中的生成报表的地址
	 * 
	 * @param paraVO
	 * @return 未生成报表时，返回null
	 * @throws RemoteException 
	 */
	public BPRExecParaVO createReport(BPRExecParaVO paraVO) throws RemoteException{
		// Analyzer errors propagate as RemoteException. An empty result, which the analyzer
		// reports as null, means no folder or file is created.
		XPRPluginResult[] results =  new BPRDataAnalyzer().getBPRPluginResults(paraVO);
		if(Toolkit.isEmpty(results)) return null;
		//根据时间生成目录名
		String reportDir = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		reportDir = new StringBuilder("BPR").append(reportDir).toString();
		//目标文件夹
		String destDirName = new StringBuilder("./webapps/bpr/").append(reportDir).toString();
		File destDir = new File(destDirName);
		if(!destDir.exists()) {
			destDir.mkdirs();
		}
		String destFileName = new StringBuilder(destDirName).append("/bpr.html").toString();
		//导报表文件
		BPRReport report = new BPRReport();
		report.setReportTitle("Business Data Pattern Report");
		report.setDestFileName(destFileName);
		report.setPluginResult(results);
		HTMLFrame frame = new HTMLFrame(report,"BPR");
		String sHtml = frame.getHtml();
		// getBytes() uses the platform default charset to encode the page.
		Toolkit.writeFile(destFileName, sHtml.getBytes());
		//设置报表地址
		String ipAddr = ServerEnv.getLocalAddr();
		String port = ServerEnv.getInstance().getLocalSocket().getPort();
		String url = new StringBuilder("http://").append(ipAddr).append(":").append(port).append("/bpr/").append(reportDir).append("/bpr.html").toString();
		paraVO.setReportURL(url);
		return paraVO;
	}

}
