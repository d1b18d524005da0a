/*
 * Runs a network traffic test on its own thread. It makes a configured number of remote
 * "trafficTest" calls, each sending an upload packet and asking for a download size, and times
 * each round trip. In command mode the calls go straight to a URL through callRemoteMethod and
 * successful rows are printed; otherwise they go through the PerfTestEventHandler while a
 * LogReadThread runs alongside. Every call produces a row HashVO that is offered to the handler's
 * queue and appended to a log file, and procSumLog rebuilds a running summary from the counters
 * this class accumulates. The log stream is opened by the first detail row and closed when run
 * ends.
 */
package nc.perf.test.network.ui;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.LinkedList;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.perf.test.network.vo.INetworkConst;
import nc.perf.test.network.vo.NetworkTestVO;
import nc.ui.pub.lang.LangResUtil;
import nc.vo.pub.lang.UFDouble;

public class NetworkTestThread extends Thread {

	/**
	 * Test parameters read by the constructor, run, test and the log methods: sizes, call count,
	 * interval, log directory and, in command mode, the URL.
	 */
	private HashVO paraVO = null;

	private PerfTestEventHandler handlder = null;

	/**
	 * Row queue taken from the handler; each finished call offers one row to it.
	 */
	private LinkedList<HashVO> queue = null;

	/**
	 * Checked only after a call completes, so a stop request lets the current call finish first,
	 * and after a success its interval sleep too.
	 */
	private boolean isStop = false;

	private boolean isCmd = false;

	private String url = null;

	/**
	 * Shown as the download value in rows for failed calls, where no response size is known.
	 */
	private String failinfor = "N/A";

	/**
	 * Formatted HH:mm:ss.SSS; used as the summary start time and, with colons replaced, in the log
	 * file name.
	 */
	private String beginTime = null;

	private String endTime = null;

	// 消耗时间
	private long sumcosttime = 0l;

	/**
	 * Running byte totals; download grows by downloadSize for every call, failed ones included,
	 * because it is added in the finally block.
	 */
	private long sumupload = 0l;

	private long sumdownload = 0l;

	private int sumcalltimes = 0;

	private int sccuessCount = 0;

	private int failCount = 0;

	// 每次的数据量
	private int uploadSize = 0;

	private int downloadSize = 0;

	private int callTimes = 0;

	/**
	 * Summary row, null until procSumLog first runs; all its values are overwritten on every call.
	 */
	private HashVO sumvo = null;

	private LogReadThread logThread = null;

	/**
	 * Opened by the first logDetail2File call that has a log directory, and closed in run's
	 * finally block.
	 */
	private BufferedOutputStream bos = null;

	// 成功的消耗时间
	private long successCostTime = 0;

	// 失败的消耗时间
	private long failCostTime = 0;

	/**
	 * Start at opposite extremes so the first call's cost sets both.
	 */
	private long maxCostTime = Long.MIN_VALUE;

	private long minCostTime = Long.MAX_VALUE;

	public NetworkTestThread(HashVO paraVO, PerfTestEventHandler handler,
			boolean isCmd) {
		super("NetworkTest");
		this.paraVO = paraVO;
		this.handlder = handler;
		this.queue = handlder.getQueue_tstvo();
		this.isCmd = isCmd;
		this.uploadSize = this.paraVO
				.getIntegerValue(INetworkConst.UPLOAD_NAME);
		this.downloadSize = this.paraVO
				.getIntegerValue(INetworkConst.DOWNLOAD_NAME);
		this.callTimes = this.paraVO
				.getIntegerValue(INetworkConst.REMOTECALL_TIMES_NAME);
	}

	public void run() {
		try {
			// Command mode calls the "url" parameter directly, resets no handler tables, starts no
			// log reader and writes no summary block to the file.
			if (this.isCmd) {
				this.url = this.paraVO.getStringValue("url");
				this.beginTime = new SimpleDateFormat("HH:mm:ss.SSS")
						.format(new Date(System.currentTimeMillis()));
				this.test();
			} else {
				int interval = this.paraVO
						.getIntegerValue(INetworkConst.LOG_REFRESH_INTERVAL);
				this.logThread = new LogReadThread(this.handlder, interval);
				this.logThread.start();
				this.procTest();
				// The reader was started with the original interval; only this wait uses the 500ms
				// fallback, so an interval of 0 gives a 1000ms wait before the reader is stopped.
				if (interval == 0)
					interval = 500;
				this.sleep(interval * 2);
				this.logThread.setStop(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Covers both modes and failures thrown out of test; bos stays null when no log
			// directory is set.
			try {
				if (!Toolkit.isEmpty(this.bos))
					this.bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 处理网络测试
	 * 
	 * @throws Exception
	 */
	private void procTest() throws Exception {
		// Passes null for header and body before the run; procSumLog sets the body again after
		// each call.
		handlder.setVOs2Header(null);
		handlder.setBodyVO(null);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
		long start = System.currentTimeMillis();
		// beginTime must be set before test(), because logDetail2File uses it in the log file
		// name. In command mode it is set in run() instead.
		this.beginTime = sdf.format(new Date(start));
		this.test();
		// sumvo is only created by procSumLog. If callTimes is 0 it stays null and no summary is
		// written.
		if (this.sumvo != null)
			this.logBody2File(this.sumvo);
	}

	/**
	 * 开始网络压力测试
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	private void test() throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
		// Pause after each successful call; zero or less means no pause.
		int sleeptimes = this.paraVO
				.getIntegerValue(INetworkConst.TIME_INTERVAL_NAME);
		for (int i = 0; i < this.callTimes; i++) {
			StringBuilder sb_sysout = new StringBuilder(); // System.out 日志信息
			HashVO vo = new HashVO();
			vo.setAttributeValue("id", (i + 1));
			NetworkTestVO testVO = new NetworkTestVO();
			testVO.setPacketSize(this.uploadSize);
			long end = 0;
			long costtime = 0;
			// Counted before the call, so the failure ratio and averages built during this call
			// already include it.
			this.sumcalltimes++;
			this.sumupload += this.uploadSize;
			long begin = System.currentTimeMillis();
			try {
				if (this.isCmd)
					testVO = (NetworkTestVO) this.callRemoteMethod(
							"trafficTest",
							new Object[] { testVO, this.downloadSize },
							new Class[] { NetworkTestVO.class, int.class });
				else
					testVO = (NetworkTestVO) handlder.callRemoteMethod(
							"trafficTest",
							new Object[] { testVO, this.downloadSize },
							new Class[] { NetworkTestVO.class, int.class });
				end = System.currentTimeMillis();
				// Subtracts the time the server reports spending; e.g. a 120ms round trip with
				// 30ms reported gives 90ms, and a report of 150ms gives -30, clamped to 0.
				costtime = end - begin - testVO.getCosttime();
				if (costtime < 0)
					costtime = 0;
				this.successCostTime += costtime;
				this.sccuessCount++;
				this.endTime = sdf.format(new Date(System
						.currentTimeMillis()));
			} catch (Exception ex) {
				end = System.currentTimeMillis();
				this.endTime = sdf.format(new Date(end));
				// No server time is available for a failure, so the full elapsed time is counted.
				costtime = end - begin;
				this.failCostTime += costtime;
				this.failCount++;
				vo.setAttributeValue(LangResUtil.getInstance().getRes("执行结果"),
						LangResUtil.getInstance().getRes("失败"));
				String sendtime = sdf.format(new Date(begin));
				vo.setAttributeValue(LangResUtil.getInstance().getRes("发送时间"),
						sendtime);
				sb_sysout.append(LangResUtil.getInstance().getRes("发送时间="))
						.append(sendtime);
				vo.setAttributeValue(LangResUtil.getInstance().getRes("接收时间"),
						endTime);
				sb_sysout.append(LangResUtil.getInstance().getRes("  接收时间="))
						.append(endTime);
				vo.setAttributeValue(LangResUtil.getInstance().getRes("上行流量"),
						this.uploadSize);
				sb_sysout.append(LangResUtil.getInstance().getRes("  上行流量="))
						.append(this.uploadSize);
				vo.setAttributeValue(LangResUtil.getInstance().getRes("下行流量"),
						failinfor);
				sb_sysout.append(LangResUtil.getInstance().getRes("  下行流量="))
						.append(failinfor);
				vo.setAttributeValue(LangResUtil.getInstance().getRes("耗时"),
						costtime + "ms");
				sb_sysout.append(LangResUtil.getInstance().getRes("  耗时="))
						.append(costtime + "ms");
				vo.setAttributeValue(LangResUtil.getInstance().getRes("间隔时间"),
						"0ms");
				sb_sysout.append(LangResUtil.getInstance().getRes("  时间间隔="))
						.append(0).append("ms");
				this.queue.offer(vo);
				this.logDetail2File(vo);
				// This runs before the finally block, so the summary built here does not yet
				// include this call's cost in the total, download total, maximum or minimum; the
				// next summary does.
				this.procSumLog();
				// Skips the success logging and the interval sleep.
				if (this.isStop) {
					return;
				}
				// The finally block below still runs before the next iteration.
				continue;
			} finally {
				// Runs for successes and failures alike.
				this.sumcosttime += costtime;
				this.sumdownload += this.downloadSize;
				if (costtime > maxCostTime) {
					maxCostTime = costtime;
				}
				if (costtime < minCostTime) {
					minCostTime = costtime;
				}
			}
			// 设置日志
			vo.setAttributeValue(LangResUtil.getInstance().getRes("执行结果"),
					LangResUtil.getInstance().getRes("成功"));
			String sendtime = sdf.format(new Date(begin));
			vo.setAttributeValue(LangResUtil.getInstance().getRes("发送时间"),
					sendtime);
			sb_sysout.append(LangResUtil.getInstance().getRes("发送时间="))
					.append(sendtime);
			String receivetime = sdf.format(new Date(end));
			vo.setAttributeValue(LangResUtil.getInstance().getRes("接收时间"),
					receivetime);
			sb_sysout.append(LangResUtil.getInstance().getRes("  接收时间="))
					.append(receivetime);
			vo.setAttributeValue(LangResUtil.getInstance().getRes("上行流量"),
					this.uploadSize);
			sb_sysout.append(LangResUtil.getInstance().getRes("  上行流量="))
					.append(this.uploadSize);
			vo.setAttributeValue(LangResUtil.getInstance().getRes("下行流量"),
					this.downloadSize);
			sb_sysout.append(LangResUtil.getInstance().getRes("  下行流量="))
					.append(this.downloadSize);
			vo.setAttributeValue(LangResUtil.getInstance().getRes("耗时"), costtime
					+ "ms");
			sb_sysout.append(LangResUtil.getInstance().getRes("  耗时=")).append(
					costtime + "ms");

			// The sleep happens before the row is queued and logged, so each successful row
			// appears only after its interval has passed.
			if (sleeptimes > 0) {
				vo.setAttributeValue(
						LangResUtil.getInstance().getRes("间隔时间"), sleeptimes
								+ "ms");
				sb_sysout.append(LangResUtil.getInstance().getRes("  时间间隔="))
						.append(sleeptimes).append("ms");
				this.sleep(sleeptimes);
			} else {
				vo.setAttributeValue(
						LangResUtil.getInstance().getRes("间隔时间"), "0ms");
				sb_sysout.append(LangResUtil.getInstance().getRes("  时间间隔="))
						.append("0ms");
			}
			this.queue.offer(vo);
			// On success the summary is updated before the detail line is written, the reverse of
			// the failure path; both happen before the stop check.
			this.procSumLog();
			this.logDetail2File(vo);
			if (this.isCmd) {
				// In command mode only successful calls are printed.
				System.out.println(sb_sysout.toString());
			}
			if (this.isStop) {
				return;
			}
		}
	}

	/**
	 * 
	 * 设置每次循环中的日志(单独的某一次)
	 * 
	 * @param vo
	 * @throws IOException
	 */
	private void logDetail2File(HashVO vo) throws IOException {
		// 如果日志目录没有设置,就不记录
		if (Toolkit.isEmpty(this.paraVO
				.getStringValue(INetworkConst.LOG_DIR_NAME)))
			return;
		// Opened once per thread and reused for every later row; FileOutputStream without the
		// append flag truncates an existing file of the same name.
		if (Toolkit.isEmpty(this.bos)) {
			String path = this.paraVO
					.getStringValue(INetworkConst.LOG_DIR_NAME);
			File fpath = new File(path);
			if (!fpath.exists())
				fpath.mkdirs();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String date = sdf.format(new Date(System.currentTimeMillis()));
			// Gives Network_yyyy-MM-dd_HH.mm.ss.SSS.log; colons become dots because Windows
			// forbids them in file names. beginTime must be non-null, which run or procTest
			// ensures before test starts.
			String fileName = new StringBuilder("Network_").append(date)
					.append("_").append(this.beginTime.replaceAll(":", "."))
					.append(".log").toString();
			File file = new File(new StringBuilder(fpath.getCanonicalPath())
					.append(File.separator).append(fileName).toString());
			if (!file.exists())
				file.createNewFile();
			this.bos = new BufferedOutputStream(new FileOutputStream(file));
			// 写标题
			String sp = this.getSomeSpace(null, 15);
			String title = new StringBuilder(String.valueOf(LangResUtil.getInstance().getRes(
					"标识"))).append(sp).append(
					LangResUtil.getInstance().getRes("发送时间")).append(sp).append(
					LangResUtil.getInstance().getRes("接收时间")).append(sp).append(
					LangResUtil.getInstance().getRes("上行流量")).append(sp).append(
					LangResUtil.getInstance().getRes("下行流量")).append(sp).append(
					LangResUtil.getInstance().getRes("耗时")).append(sp).append(
					LangResUtil.getInstance().getRes("间隔时间")).append(sp).append(
					LangResUtil.getInstance().getRes("执行结果")).append(sp).append(
					"\n").toString();
			bos.write(title.getBytes());
		}
		StringBuilder sb_detail = new StringBuilder();
		// 写详细内容
		String id = vo.getStringValue("id");
		// Each value is padded to a fixed width, e.g. id "7" becomes "7" plus 17 spaces; the
		// result column is last and unpadded.
		sb_detail.append(this.getSomeSpace(id, 18));
		String sendTime = vo.getStringValue(LangResUtil.getInstance().getRes(
				"发送时间"));
		sb_detail.append(this.getSomeSpace(sendTime, 22));
		String receiveTime = vo.getStringValue(LangResUtil.getInstance()
				.getRes("接收时间"));
		sb_detail.append(this.getSomeSpace(receiveTime, 25));
		String upload = vo.getStringValue(LangResUtil.getInstance()
				.getRes("上行流量"));
		sb_detail.append(this.getSomeSpace(upload, 23));
		String download = vo.getStringValue(LangResUtil.getInstance().getRes(
				"下行流量"));
		sb_detail.append(this.getSomeSpace(download, 22));
		String costtime = vo.getStringValue(LangResUtil.getInstance()
				.getRes("耗时"));
		sb_detail.append(this.getSomeSpace(costtime, 22));
		String intervalTimes = vo.getStringValue(LangResUtil.getInstance()
				.getRes("间隔时间"));
		sb_detail.append(this.getSomeSpace(intervalTimes, 22));
		String result = vo.getStringValue(LangResUtil.getInstance().getRes(
				"执行结果"));
		sb_detail.append(result);
		sb_detail.append("\n");
		String content = sb_detail.toString();
		// getBytes encodes with the platform default charset.
		bos.write(content.getBytes());
	}

	/**
	 * 
	 * 记录表体中的统计结果日志
	 * 
	 * @param vo
	 * @throws Exception
	 */
	private void logBody2File(HashVO vo) throws Exception {
		// 如果日志目录没有设置,就不记录
		if (Toolkit.isEmpty(this.paraVO
				.getStringValue(INetworkConst.LOG_DIR_NAME)))
			return;
		// Builds key=value lines read from sumvo under the same localized keys procSumLog sets; a
		// key changed in only one place would drop that value from the block.
		StringBuilder sb_sumInfo = new StringBuilder("\n-----------------\n");
		sb_sumInfo.append(LangResUtil.getInstance().getRes("统计结果："));
		sb_sumInfo.append("\n\t");
		String starttime = sumvo.getStringValue(LangResUtil.getInstance()
				.getRes("开始时间"));
		sb_sumInfo.append(LangResUtil.getInstance().getRes("开始时间=")).append(
				starttime);
		sb_sumInfo.append("\n\t");
		String overtime = sumvo.getStringValue(LangResUtil.getInstance()
				.getRes("结束时间"));
		sb_sumInfo.append(LangResUtil.getInstance().getRes("结束时间")).append("=")
				.append(overtime);
		sb_sumInfo.append("\n\t");
		sb_sumInfo.append(LangResUtil.getInstance().getRes("总耗时")).append("=")
				.append(
						sumvo.getStringValue(LangResUtil.getInstance().getRes(
								"总耗时")));
		sb_sumInfo.append("\n\t");
		sb_sumInfo.append(LangResUtil.getInstance().getRes("失败总耗时")).append("=")
				.append(
						sumvo.getStringValue(LangResUtil.getInstance().getRes(
								"失败总耗时")));
		sb_sumInfo.append("\n\t");
		sb_sumInfo.append(LangResUtil.getInstance().getRes("单次上行流量")).append(
				"=").append(
				sumvo.getStringValue(LangResUtil.getInstance().getRes("单次上行流量")));
		sb_sumInfo.append("\n\t");
		sb_sumInfo.append(LangResUtil.getInstance().getRes("单次下行流量")).append(
				"=").append(
				sumvo.getStringValue(LangResUtil.getInstance().getRes("单次下行流量")));
		sb_sumInfo.append("\n\t");

		sb_sumInfo.append(LangResUtil.getInstance().getRes("上行流量总计"))
				.append("=").append(
						sumvo.getStringValue(LangResUtil.getInstance().getRes(
								"上行流量总计")));
		sb_sumInfo.append("\n\t");
		sb_sumInfo.append(LangResUtil.getInstance().getRes("下行流量总计"))
				.append("=").append(
						sumvo.getStringValue(LangResUtil.getInstance().getRes(
								"下行流量总计")));
		sb_sumInfo.append("\n\t");
		sb_sumInfo.append(LangResUtil.getInstance().getRes("连接次数"))
				.append("=").append(
						sumvo.getStringValue(LangResUtil.getInstance().getRes(
								"连接次数")));
		sb_sumInfo.append("\n\t");
		sb_sumInfo.append(LangResUtil.getInstance().getRes("成功次数"))
				.append("=").append(
						sumvo.getStringValue(LangResUtil.getInstance().getRes(
								"成功次数")));
		sb_sumInfo.append("\n\t");
		sb_sumInfo.append(LangResUtil.getInstance().getRes("失败次数"))
				.append("=").append(
						sumvo.getStringValue(LangResUtil.getInstance().getRes(
								"失败次数")));
		sb_sumInfo.append("\n\t");
		sb_sumInfo.append(LangResUtil.getInstance().getRes("失败比例"))
				.append("=").append(
						sumvo.getStringValue(LangResUtil.getInstance().getRes(
								"失败比例")));
		sb_sumInfo.append("\n\t");
		sb_sumInfo.append(LangResUtil.getInstance().getRes("最长耗时"))
				.append("=").append(
						sumvo.getStringValue(LangResUtil.getInstance().getRes(
								"最长耗时")));
		sb_sumInfo.append("\n\t");
		sb_sumInfo.append(LangResUtil.getInstance().getRes("最短耗时"))
				.append("=").append(
						sumvo.getStringValue(LangResUtil.getInstance().getRes(
								"最短耗时")));
		sb_sumInfo.append("\n\t");
		sb_sumInfo.append(LangResUtil.getInstance().getRes("平均每次耗时"))
				.append("=").append(
						sumvo.getStringValue(LangResUtil.getInstance().getRes(
								"平均每次耗时")));
		sb_sumInfo.append("\n\t");
		sb_sumInfo.append(LangResUtil.getInstance().getRes("平均成功耗时"))
				.append("=").append(
						sumvo.getStringValue(LangResUtil.getInstance().getRes(
								"平均成功耗时")));
		sb_sumInfo.append("\n\t");
		sb_sumInfo.append(LangResUtil.getInstance().getRes("平均失败耗时"))
				.append("=").append(
						sumvo.getStringValue(LangResUtil.getInstance().getRes(
								"平均失败耗时")));
		sb_sumInfo.append("\n\t");
		// bos is open here: sumvo exists only after at least one call, and every call writes a
		// detail row, which opens the stream when a log directory is set.
		this.bos.write(sb_sumInfo.toString().getBytes());
	}

	/**
	 * 在字符串后补空格至指定长度,用作分隔
	 * 
	 * @param str
	 * @param length
	 */
	private String getSomeSpace(String str, int length) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		// Null or empty input yields length spaces.
		if (Toolkit.isEmpty(str)) {
			count = length;
			str = "";
		} else {
			// Longer strings get no padding because count goes negative and the loop never runs;
			// e.g. "12" with length 18 gives "12" plus 16 spaces.
			count = length - str.length();
		}
		for (int i = 0; i < count; i++) {
			sb.append(" ");
		}

		return str + sb.toString();
	}

	/**
	 * Also stops the log reader at once, while this thread stops only after its current call.
	 */
	public void setStop(boolean isStop) {
		this.isStop = isStop;
		this.logThread.setStop(true);
	}

	/**
	 * Sends to this.url, which run sets only in command mode, on the fixed "Network" service;
	 * parameters and their types are attached only when non-empty.
	 */
	public Object callRemoteMethod(String method, Object[] params,
			Class<?>[] paramClazzs) {
		RequestInfo request = new RequestInfo();
		request.setMethodName(method);
		request.setServiceName("Network");
		if (!Toolkit.isEmpty(params))
			request.setParameter(params);
		if (!Toolkit.isEmpty(paramClazzs))
			request.setParametertypes(paramClazzs);
		return URLCommuniatcor.remoteCall(request, this.url);
	}

	/**
	 * 处理统计表体的日志
	 */
	private void procSumLog() {
		// Created once; every field is then rewritten on each call from the running counters.
		if (Toolkit.isEmpty(sumvo)) {
			this.sumvo = new HashVO();
		}

		this.sumvo.setAttributeValue(LangResUtil.getInstance().getRes("开始时间"),
				beginTime);

		this.sumvo.setAttributeValue(LangResUtil.getInstance().getRes("结束时间"),
				endTime);

		this.sumvo.setAttributeValue(LangResUtil.getInstance().getRes("总耗时"),
				this.sumcosttime + "ms");

		this.sumvo.setAttributeValue(LangResUtil.getInstance()
				.getRes("失败总耗时"), this.failCostTime + "ms");
		
		this.sumvo.setAttributeValue(LangResUtil.getInstance()
				.getRes("单次上行流量"), this.uploadSize + "bytes");

		this.sumvo.setAttributeValue(LangResUtil.getInstance()
				.getRes("单次下行流量"), this.downloadSize + "bytes");

		// The long division truncates to whole kilobytes before scaling, e.g. 3000 bytes gives 2,
		// then scaled to two places.
		UFDouble dSumUpload = new UFDouble(this.sumupload / 1024);
		dSumUpload = dSumUpload.setScale(2, BigDecimal.ROUND_HALF_UP);
		this.sumvo.setAttributeValue(LangResUtil.getInstance()
				.getRes("上行流量总计"), dSumUpload.toString() + "KB");

		UFDouble dSumDownload = new UFDouble(this.sumdownload / 1024);
		dSumDownload = dSumDownload.setScale(2, BigDecimal.ROUND_HALF_UP);
		this.sumvo.setAttributeValue(LangResUtil.getInstance()
				.getRes("下行流量总计"), dSumDownload.toString() + "KB");

		this.sumvo.setAttributeValue(LangResUtil.getInstance().getRes("连接次数"),
				sumcalltimes + LangResUtil.getInstance().getRes("次"));

		this.sumvo
				.setAttributeValue(LangResUtil.getInstance().getRes("成功次数"), sccuessCount);

		this.sumvo.setAttributeValue(LangResUtil.getInstance().getRes("失败次数"),
				failCount);

		// sumcalltimes is at least 1 here because test increments it before any path that reaches
		// this method; e.g. 3 failures in 8 calls gives 37.50%.
		UFDouble percent = new UFDouble(failCount);
		percent = percent.div(sumcalltimes);
		percent = percent.multiply(100.0);
		percent = percent.setScale(2, BigDecimal.ROUND_HALF_UP);
		this.sumvo.setAttributeValue(LangResUtil.getInstance().getRes("失败比例"),
				percent.toString() + "%");

		this.sumvo.setAttributeValue(LangResUtil.getInstance().getRes("最长耗时"),
				this.maxCostTime + "ms");

		this.sumvo.setAttributeValue(LangResUtil.getInstance().getRes("最短耗时"),
				this.minCostTime + "ms");

		// Always true when reached from test; the else branch only covers a zero count.
		if (sumcalltimes != 0) {
			UFDouble result = new UFDouble(this.sumcosttime).div(sumcalltimes);
			UFDouble avg = new UFDouble(result.getDouble());
			avg = avg.setScale(2, BigDecimal.ROUND_HALF_UP);
			this.sumvo.setAttributeValue(LangResUtil.getInstance().getRes(
					"平均每次耗时"), avg.toString() + "ms");
		} else {
			this.sumvo.setAttributeValue(LangResUtil.getInstance().getRes(
					"平均每次耗时"), this.sumcosttime + "ms");
		}
		// Divides by the success count (calls minus failures); e.g. 270ms over 3 successes gives
		// 90.00. If every success was clamped to 0ms, this reports 0ms.
		if (successCostTime != 0) {
			UFDouble result = new UFDouble(this.successCostTime)
					.div(sumcalltimes - this.failCount);
			UFDouble avg = new UFDouble(result.getDouble());
			avg = avg.setScale(2, BigDecimal.ROUND_HALF_UP);
			this.sumvo.setAttributeValue(LangResUtil.getInstance().getRes(
					"平均成功耗时"), avg.toString() + "ms");
		} else {
			this.sumvo.setAttributeValue(LangResUtil.getInstance().getRes(
					"平均成功耗时"), "0ms");
		}
		if (failCount != 0) {
			UFDouble result = new UFDouble(failCostTime).div(failCount);
			UFDouble avg = new UFDouble(result.getDouble());
			avg = avg.setScale(2, BigDecimal.ROUND_HALF_UP);
			this.sumvo.setAttributeValue(LangResUtil.getInstance().getRes(
					"平均失败耗时"), avg.toString() + "ms");
		} else {
			this.sumvo.setAttributeValue(LangResUtil.getInstance().getRes(
					"平均失败耗时"), "0ms");
		}
		// Pushed after every call so the handler holds the running summary.
		this.handlder.setBodyVO(sumvo);
	}
}
