/*
 * Display labels for the network test's settings and traffic figures. Each value is what
 * LangResUtil returns for its key. These are not compile-time constants, so the lookup runs once,
 * when the interface is first initialized. A later change of language is not reflected.
 */
package nc.perf.test.network.vo;

import nc.ui.pub.lang.LangResUtil;

public interface INetworkConst {
	
	public static final String UPLOAD_NAME =LangResUtil.getInstance().getRes("上行流量");
	public static final String DOWNLOAD_NAME = LangResUtil.getInstance().getRes("下行流量");
	public static final String REMOTECALL_TIMES_NAME =LangResUtil.getInstance().getRes("调用次数");
	public static final String TIME_INTERVAL_NAME = LangResUtil.getInstance().getRes("间隔时间");
	public static final String LOG_DIR_NAME = LangResUtil.getInstance().getRes("日志目录");
	public static final String INFO_SHOW_COUNTS_NAME =LangResUtil.getInstance().getRes("信息显示条数");
	public static final String LOG_REFRESH_INTERVAL = LangResUtil.getInstance().getRes("日志刷新间隔");
	
}
