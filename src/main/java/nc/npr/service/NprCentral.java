/*
 * Coordinates snapshot, report and cleanup work over the index files that NPRGlobalControl shares.
 * snapshot and creatReport each append a row to their index; removeSnapshot and clearNPR delete
 * folders and rewrite or drop those indexes. runSchedule, called once a minute by the daemon
 * thread that startServer starts, triggers the test and cleanup paths according to the saved
 * settings. A snapshot's path identifies its index row and also links each report row to its
 * snapshot. snapshot, creatReport, removeSnapshot and clearNPR are synchronized on this service,
 * so their index updates do not interleave with each other.
 */
package nc.npr.service;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.message.MailSender;
import nc.monitor.service.message.MailSenderInfo;
import nc.monitor.service.message.SimpleMailSender;
import nc.npr.service.log.resolve.LogExtract;
import nc.npr.service.plugin.AbsNPRPlugin;
import nc.npr.vo.BPRReport;
import nc.npr.vo.XPRFileVO;
import nc.npr.vo.XPRPluginResult;
import nc.npr.service.report.HTMLFrame;
import nc.patchmanager.service.FileVO;
import nc.vo.pub.lang.UFDateTime;

/**
 * The nprcentral service (GPR): a snapshot copies the watched app servers' log files (NC_LOG_DIR,
 * one folder per server) and the center's online-user log into ./npr/snapshot/&lt;time&gt;; a
 * report runs the plugins over a snapshot's records of a time range and writes
 * ./webapps/gpr/NPR&lt;time&gt;/npr.html, served at /gpr/. Both are listed in index files under
 * ./logs/npr. A test takes a snapshot and reports on all of it (the scheduled job; it mails the
 * report when addresses are set); the rename test moves the logs into the snapshot instead of
 * copying them, so the servers start new ones.
 */
public class NprCentral implements IServer {

	/**
	 * Message of the exception creatReport throws, after deleting the empty report folder, when no
	 * record falls in the range.
	 */
	private static final String NO_DATA = "所选时间段内没有日志记录，未生成报告";

	/**
	 * Set by startServer and interrupted by stopServer; null until the first start.
	 */
	private Thread scheduler = null;

	public void startServer() {
		// The restart clear runs before the scheduler starts, so no scheduled run sees snapshots
		// being deleted.
		HashVO cfg = NPRGlobalControl.getInstance().getCurrNprCfg();
		if ("Y".equals(cfg.getStringValue("NPR_CONFIG_CLEAR_RESTART_ENABLE")))
			clearNPR();
		scheduler = new Thread("NPR-Schedule") {
			public void run() {
				try {
					while (true) {
						// Sleeps until the next whole minute of the clock: at 20,500 ms past a
						// minute it sleeps 39,500 ms. runSchedule therefore sees times at about
						// minute boundaries, and each of its per-minute checks matches once.
						sleep(60000 - System.currentTimeMillis() % 60000);
						// runSchedule catches its own exceptions, so the loop keeps running until
						// it is interrupted.
						runSchedule(new Date());
					}
				} catch (InterruptedException e) {
				}
			}
		};
		// As a daemon thread it does not keep the JVM alive after the other threads end.
		scheduler.setDaemon(true);
		scheduler.start();
	}

	public void stopServer() {
		// The interrupt wakes the sleep, and the resulting InterruptedException ends the run loop.
		if (scheduler != null)
			scheduler.interrupt();
	}

	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		// Only the service center publishes this service, as one resource at its own address and
		// port; other nodes return null.
		if (!ServerEnv.getInstance().isServiceCenter())
			return null;
		ServiceResource resource = new ServiceResource();
		resource.setDisplayName(ServerEnv.getHostName());
		resource.setHost(ServerEnv.getLocalAddr());
		resource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
		resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
		resource.setServiceName(serviceDesc.getServiceName());
		resource.setServiceDesc(serviceDesc);
		return new ServiceResource[] { resource };
	}

	public void refreshEnv() {
	}

	/**
	 * The schedule: from the first run time on, every interval hours, a test; at the clear time,
	 * the snapshots older than the days to keep go, with their reports.
	 */
	void runSchedule(Date now) {
		// Settings are reread on every tick, so saved changes take effect at the next minute
		// without a restart.
		HashVO cfg = NPRGlobalControl.getInstance().getCurrNprCfg();
		try {
			String first = cfg.getStringValue("NPR_CONFIG_FIRST_RUN_TIME");
			String hours = cfg.getStringValue("NPR_CONFIG_INTERVAL_HOURS");
			if ("Y".equals(cfg.getStringValue("NPR_CONFIG_SCHEDULE_ENABLE")) && !Toolkit.isEmpty(first)) {
				// Whole minutes since the first run time, which must be in yyyy-MM-dd HH:mm form;
				// otherwise the parse throws and this tick is skipped. A time before the first run
				// gives a negative count and no test.
				long minutes = (now.getTime() - new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(first).getTime()) / 60000;
				// Fractional hours are allowed: 1.5 gives 90 minutes. A value that isNum rejects
				// gives 0, so only the first run time itself triggers a test.
				long interval = Toolkit.isNum(hours) ? (long) (Double.parseDouble(hours) * 60) : 0;
				// Example: first run 08:00 with 1.5 hours. At 11:00 the count is 180 and 180 % 90
				// is 0, so a test runs; at 11:15 the count is 195 and no test runs.
				if (minutes == 0 || (minutes > 0 && interval > 0 && minutes % interval == 0))
					onTest();
			}
			// The clear time is compared as text with now formatted as HH:mm, so it must be
			// written with two digits, e.g. 02:30 rather than 2:30.
			if ("Y".equals(cfg.getStringValue("NPR_CONFIG_CLEAR_TIMEING_ENABLE"))
					&& new SimpleDateFormat("HH:mm").format(now).equals(cfg.getStringValue("NPR_CONFIG_CLEAR_TIME"))) {
				String days = cfg.getStringValue("NPR_CONFIG_CLEAR_SAVE_DAYS");
				// The days to keep default to 3 when unset. The limit is now minus that many days;
				// a non-numeric value throws and skips this minute's clear. The clear runs after
				// any test in the same tick.
				String limit = new UFDateTime(now.getTime() - Integer.parseInt(days == null ? "3" : days) * 86400000L).toString();
				for (HashVO row : NPRGlobalControl.getInstance().readLog(NPRGlobalControl.SNAPSHOT_LOG)) {
					// Snapshot times were written by UFDateTime.toString, the same form as the
					// limit, and are compared with it as text.
					if (row.getStringValue("快照时间").compareTo(limit) < 0)
						removeSnapshot(row.getStringValue("快照路径"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String onTest() throws RemoteException {
		// Scheduled runs come through here: a copying snapshot, then a report over all of its
		// records.
		return test(false);
	}

	public String onRenameTest() throws RemoteException {
		// Moves the servers' log files instead of copying them; the center's online-user log is
		// still copied.
		return test(true);
	}

	private String test(boolean rename) throws RemoteException {
		// Null begin and end report on the whole snapshot. A snapshot with no records makes
		// creatReport throw, so no mail is sent.
		String url = creatReport(snapshot(rename), null, null);
		sendMail(url);
		return url;
	}

	public String doSnapshot() throws RemoteException {
		return snapshot(false);
	}

	private synchronized String snapshot(boolean rename) throws RemoteException {
		Date now = new Date();
		// The folder is named by the time down to the millisecond.
		String path = NPRGlobalControl.SNAPSHOT_DIR + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now);
		String logDir = ServerEnv.getInstance().getProperty("NC_LOG_DIR");
		// Each subfolder of the log directory holds one server's logs. A missing directory makes
		// listFiles return null, which the loop treats as no servers.
		File[] servers = new File(Toolkit.isEmpty(logDir) ? "./nclogs" : logDir).listFiles();
		int count = 0;
		try {
			for (int i = 0; servers != null && i < servers.length; i++) {
				if (servers[i].isDirectory())
					count += copy(servers[i], new File(path, servers[i].getName()), rename);
			}
			// the online users are the center's own record, always copied
			count += copy(new File("./logs/onlineuser"), new File(path, "onlineuser"), false);
		} catch (IOException e) {
			throw new RemoteException("生成快照失败：" + e.getMessage());
		}
		// A snapshot gets an index row only when all its copies succeed, and creatReport accepts
		// only paths that have a row.
		HashVO row = new HashVO();
		row.setAttributeValue("快照路径", path);
		row.setAttributeValue("快照时间", new UFDateTime(now).toString());
		// The number of files copied or moved, including the online-user logs.
		row.setAttributeValue("文件数", count);
		NPRGlobalControl.getInstance().appendLog(NPRGlobalControl.SNAPSHOT_LOG, row);
		return path;
	}

	/**
	 * The log files (name holding "log") of a folder, modification times kept.
	 */
	private int copy(File from, File to, boolean rename) throws IOException {
		File[] files = new LogExtract().getFiles(from.getPath(), "log", null, null);
		for (File f : files) {
			// Paths are kept relative to the source folder, so a file in a subfolder lands in the
			// same subfolder under the target.
			File dest = new File(to, from.toPath().relativize(f.toPath()).toString());
			// Parent folders are created per file, because the target tree does not exist yet.
			dest.getParentFile().mkdirs();
			if (rename)
				Files.move(f.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			else
				Files.copy(f.toPath(), dest.toPath(), StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
		}
		return files.length;
	}

	/**
	 * Matches the path text exactly, so a path spelled differently, such as an absolute one, is
	 * not found.
	 */
	private HashVO findSnapshot(String path) {
		for (HashVO row : NPRGlobalControl.getInstance().readLog(NPRGlobalControl.SNAPSHOT_LOG)) {
			if (row.getStringValue("快照路径").equals(path))
				return row;
		}
		return null;
	}

	/**
	 * Runs every plugin over each log file of the snapshot, for the records from begin to end
	 * (null: no bound), and returns the report's URL. No record in the range writes no report.
	 */
	public synchronized String creatReport(String path, UFDateTime begin, UFDateTime end) throws RemoteException {
		// Only snapshots listed in the index can be reported on.
		if (findSnapshot(path) == null)
			throw new RemoteException("快照不存在：" + path);
		long t1 = System.currentTimeMillis();
		// This name, NPR followed by the start time, is also the URL segment that removeSnapshot
		// and sendMail cut back out of the URL.
		String name = "NPR" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(t1));
		String dir = NPRGlobalControl.REPORT_DIR + name;
		new File(dir).mkdirs();
		// Each report gets fresh plugin instances from createPlugins.
		AbsNPRPlugin[] plugins = NPRGlobalControl.getInstance().createPlugins();
		// Forces operator names to be read again from the database for this report.
		NPRGlobalControl.getInstance().clearUserCache();
		LogExtract extract = new LogExtract();
		boolean hasData = false;
		for (File file : extract.getFiles(path, null, begin, end)) {
			HashVO[] vos = extract.getVOs(file);
			// Plugins still process files with no record in the range; hasData only decides
			// whether the report is kept.
			hasData |= hasRecordIn(vos, begin, end);
			for (AbsNPRPlugin plugin : plugins) {
				// Range and folder are set before every file, because each plugin is reused across
				// files.
				plugin.setTimeRange(begin, end);
				plugin.setReportDir(dir);
				plugin.process(file, vos);
			}
		}
		if (!hasData) {
			// Deletes the folder made above, so an empty range leaves no report folder and no
			// index row.
			Toolkit.delDir(dir);
			throw new RemoteException(NO_DATA);
		}
		List<XPRPluginResult> results = new ArrayList<XPRPluginResult>();
		for (AbsNPRPlugin plugin : plugins) {
			// Set again before getResults, which runs only after every file has been processed.
			plugin.setReportDir(dir);
			for (XPRPluginResult r : plugin.getResults())
				results.add(r);
		}
		BPRReport report = new BPRReport();
		report.setReportTitle("Performance Report");
		report.setBeginTime(begin);
		report.setEndTime(end);
		report.setDestFileName(dir + "/npr.html");
		report.setPluginResult(results.toArray(new XPRPluginResult[results.size()]));
		Toolkit.writeFile(report.getDestFileName(), new HTMLFrame(report, "NPR").getHtml().getBytes(StandardCharsets.UTF_8));
		String url = "http://" + ServerEnv.getLocalAddr() + ":" + ServerEnv.getInstance().getLocalSocket().getPort()
				+ "/gpr/" + name + "/npr.html";
		HashVO row = new HashVO();
		row.setAttributeValue("快照路径", path);
		row.setAttributeValue("报告url", url);
		// begin and end are stored as given, both null for a whole-snapshot report.
		row.setAttributeValue("起始时间", begin);
		row.setAttributeValue("结束时间", end);
		row.setAttributeValue("生成时间", new UFDateTime(new Date(t1)).toString());
		// Elapsed whole seconds, truncated: 2,750 ms is written as 2s.
		row.setAttributeValue("耗时", (System.currentTimeMillis() - t1) / 1000 + "s");
		NPRGlobalControl.getInstance().appendLog(NPRGlobalControl.REPORT_LOG, row);
		return url;
	}

	/**
	 * ts is compared as text with the bounds' toString, both bounds inclusive, so a record counts
	 * only if its ts has that same form. A record without ts never counts.
	 */
	private static boolean hasRecordIn(HashVO[] vos, UFDateTime begin, UFDateTime end) {
		for (HashVO vo : vos) {
			String ts = vo.getStringValue("ts");
			if (ts != null && (begin == null || ts.compareTo(begin.toString()) >= 0)
					&& (end == null || ts.compareTo(end.toString()) <= 0))
				return true;
		}
		return false;
	}

	/**
	 * The snapshots and the reports.
	 */
	public HashVO[][] getNprlog() {
		// Index 0 holds the snapshot rows and index 1 the report rows, each in file order.
		return new HashVO[][] { NPRGlobalControl.getInstance().readLog(NPRGlobalControl.SNAPSHOT_LOG),
				NPRGlobalControl.getInstance().readLog(NPRGlobalControl.REPORT_LOG) };
	}

	/**
	 * Deletes the snapshots named by the keys, with all their reports (the values name them).
	 */
	public void deleteSnapshot(Map<String, String[]> snapshots) {
		if (snapshots == null)
			return;
		// Only the keys are used; removeSnapshot finds the reports itself in the report index.
		for (String path : snapshots.keySet())
			removeSnapshot(path);
	}

	private synchronized void removeSnapshot(String path) {
		NPRGlobalControl ctl = NPRGlobalControl.getInstance();
		// An unknown path does nothing, so only listed snapshot folders are ever deleted here.
		if (findSnapshot(path) == null)
			return;
		List<HashVO> keep = new ArrayList<HashVO>();
		for (HashVO row : ctl.readLog(NPRGlobalControl.REPORT_LOG)) {
			if (path.equals(row.getStringValue("快照路径"))) {
				String url = row.getStringValue("报告url");
				Toolkit.delDir(NPRGlobalControl.REPORT_DIR + url.substring(url.indexOf("/NPR") + 1, url.lastIndexOf("/")));
			} else {
				keep.add(row);
			}
		}
		// The report index is rewritten first, then the snapshot index, and the snapshot folder is
		// deleted last.
		ctl.writeLog(NPRGlobalControl.REPORT_LOG, keep);
		keep = new ArrayList<HashVO>();
		for (HashVO row : ctl.readLog(NPRGlobalControl.SNAPSHOT_LOG)) {
			if (!path.equals(row.getStringValue("快照路径")))
				keep.add(row);
		}
		ctl.writeLog(NPRGlobalControl.SNAPSHOT_LOG, keep);
		Toolkit.delDir(path);
	}

	/**
	 * Deletes every snapshot and report.
	 */
	public synchronized void clearNPR() {
		// Folders and index files are deleted outright; the next snapshot or report recreates them
		// through mkdirs.
		Toolkit.delDir(NPRGlobalControl.SNAPSHOT_DIR);
		Toolkit.delDir(NPRGlobalControl.REPORT_DIR);
		new File(NPRGlobalControl.SNAPSHOT_LOG).delete();
		new File(NPRGlobalControl.REPORT_LOG).delete();
	}

	/**
	 * The files of the named reports (./webapps/gpr/&lt;name&gt;), each with its path below the
	 * report's folder.
	 */
	public XPRFileVO[] downloadReport(String[] nprNames) throws IOException {
		List<XPRFileVO> list = new ArrayList<XPRFileVO>();
		File base = new File(NPRGlobalControl.REPORT_DIR).getCanonicalFile();
		for (int i = 0; nprNames != null && i < nprNames.length; i++) {
			// Canonical paths resolve any ".." in a name before the check, so a name that points
			// outside REPORT_DIR throws.
			File dir = new File(base, nprNames[i]).getCanonicalFile();
			if (!dir.toPath().startsWith(base.toPath()))
				throw new IOException("报告不存在：" + nprNames[i]);
			for (File file : new LogExtract().getFiles(dir.getPath(), null, null, null)) {
				byte[] bytes = Toolkit.getFileBytes(file.getPath());
				FileVO filevo = new FileVO();
				filevo.setName(file.getName());
				filevo.setContent(bytes);
				filevo.setFileSize(bytes.length);
				XPRFileVO vo = new XPRFileVO();
				vo.setFilevo(filevo);
				vo.setNprName(nprNames[i]);
				// The path of the file's folder within the report: a file in the report folder
				// itself gets null, and one in a subfolder img gets "/img".
				String rel = dir.toPath().relativize(file.getParentFile().toPath()).toString();
				vo.setRelativePath(rel.length() == 0 ? null : "/" + rel);
				list.add(vo);
			}
		}
		return list.toArray(new XPRFileVO[list.size()]);
	}

	public HashVO getCurrNprCfg() {
		return NPRGlobalControl.getInstance().getCurrNprCfg();
	}

	public void saveConfig(HashVO cfgVO) throws RemoteException {
		NPRGlobalControl.getInstance().saveConfig(cfgVO);
	}

	private void sendMail(String url) {
		// Addresses are read when the mail is sent. Several may be given, separated by ";", and
		// blank ones are skipped.
		String addrs = NPRGlobalControl.getInstance().getCurrNprCfg().getStringValue("NPR_CONFIG_EMAIL_ADDR");
		if (Toolkit.isEmpty(addrs))
			return;
		MailSenderInfo mailInfo = MailSender.getInstance().getMailInfo();
		mailInfo.setSubject("Performance Report(" + Toolkit.getCurTime() + ")");
		// The attachment is the report's npr.html: .../gpr/NPR123/npr.html gives
		// ./webapps/gpr/NPR123/npr.html.
		mailInfo.setAttachFileNames(new String[] { NPRGlobalControl.REPORT_DIR
				+ url.substring(url.indexOf("/NPR") + 1) });
		for (String addr : addrs.split(";")) {
			if (Toolkit.isEmpty(addr.trim()))
				continue;
			mailInfo.setToAddress(addr.trim());
			mailInfo.setContent("<p>性能报告见附件，或访问：<a href=\"" + url + "\">" + url + "</a></p>");
			// Sends one mail per address, each with the same subject and attachment.
			new SimpleMailSender().sendTextMail(mailInfo);
		}
	}
}
