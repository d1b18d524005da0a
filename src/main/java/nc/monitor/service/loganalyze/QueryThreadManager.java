/*
 * Runs a log query across several worker threads and gathers their results into serialized batch
 * files in a new temp directory. startQuery picks a directory name and starts the configured
 * number of QueryThread workers against this manager. It then polls until each worker reports
 * finished. Workers can take input files one at a time through the synchronized pickFile and hand
 * back matches through the synchronized recordRes, which buffers them and writes full batches
 * through writeOut. Once polling ends, the leftover buffer is written and the directory listing is
 * returned.
 */
package nc.monitor.service.loganalyze;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Random;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServerEnv;

public class QueryThreadManager {
	private ArrayList<File> alFile = null;
	private Filter[] filters = null;
	private File resDir = null;
	private ArrayList<HashVO> alRes = new ArrayList<HashVO>();
	private int logentryCacheNum=2000;// 每隔 logentryCacheNum 写出磁盘
	/**
	 * Name of the next batch file, so batches are named 0, 1, 2 and so on.
	 */
	private int serial = 0;
	public File[] startQuery() {
		mkdir();
		QueryThread[] queryThreads = new QueryThread[getThreadNum()];
		try {
			/* 1. 开启 线程*/
			for (int i = 0; i < queryThreads.length; i++) {
				queryThreads[i] = new QueryThread(this);
				queryThreads[i].start();
			}
			/* 2. 检查结束状态 */
			boolean isFinished = false;
			// The scan stops at the first unfinished thread, so the loop ends only when one pass
			// finds every thread finished; it sleeps a second after each pass, the last one
			// included.
			while (!isFinished) {
				for (int i = 0; i < queryThreads.length; i++) {
					isFinished = queryThreads[i].isFinish();
					if (!isFinished)
						break;
				}
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Writes the partial last batch under the current serial: with a batch size of 2000 and
		// 4500 results, files 0 and 1 hold 2000 each and this writes 500 to file 2.
		if (alRes.size() > 0) {
			writeOut(alRes.toArray(new HashVO[alRes.size()]), String.valueOf(serial));
			alRes.clear();
		}
		// Only writeOut creates the directory, so this is null when no result was ever recorded.
		return resDir.listFiles();
	}
	/**
	 * 从list中拾取一个文件，这将用于不同线程的动态装载，谁空闲谁就去获得文件
	 * @return
	 */
	public synchronized File pickFile() {
		if (alFile.size() == 0)
			return null;
		File file = alFile.get(0);
		alFile.remove(0);
		return file;
	}
	public Filter[] getFilters() {
		return filters;
	}
	public QueryThreadManager(ArrayList<File> file, Filter[] filters) {
		this.alFile = file;
		this.filters = filters;
		String cacheNum=ServerEnv.getInstance().getProperty("LOGENTRY_CACHE_NUMBER");
		logentryCacheNum=cacheNum==null?2000:Integer.parseInt(cacheNum);
	}
	private int getThreadNum() {
		String num = ServerEnv.getInstance().getProperty("LOG_QUERY_THREAD_NUM");
		return num == null ? 1 : Integer.parseInt(num);
	}
	private void mkdir() {
		long time = System.currentTimeMillis();
		if (!new File("./logs").exists())
			new File("./logs").mkdir();
		if (!new File("./logs/temp").exists()) {
			new File("./logs/temp").mkdir();
		}
		// Only builds the path and does not create the directory; the random 0-99 suffix keeps two
		// queries started in the same millisecond from usually sharing a directory.
		String filedir = new StringBuilder("./logs/temp/temp-").append(time).append("-").append(new Random().nextInt(100)).toString();
		resDir = new File(filedir);
	}
	public File getDir() {
		return resDir;
	}
	public synchronized void recordRes(HashVO[] vos) {
		if (Toolkit.isEmpty(vos))
			return;
		for (int i = 0; i < vos.length; i++) {
			addToList(vos[i]);
		}
	}
	private void addToList(HashVO hashVO) {
		// The size check runs before adding, so a full buffer is written only when one more record
		// arrives; exactly 4000 results leave the second batch for startQuery to flush.
		if (alRes.size() == logentryCacheNum) {// 每 logentryCacheNum 条数据生成一个文件
			writeOut(alRes.toArray(new HashVO[alRes.size()]), String.valueOf(serial));
			serial ++;
			alRes = new ArrayList<HashVO>();
		}
		alRes.add(hashVO);
	}
	/**
	 * 写出到临时目录中
	 * @param o
	 * @param fileName
	 */
	public void writeOut(Object o, String fileName) {
		if(!getDir().exists())
			getDir().mkdir();
		// Each file holds one serialized object; a file of the same name is overwritten, and write
		// errors are only printed.
		String filename = getDir() + "//" + fileName;
		ObjectOutputStream oos = null;
		File file = new File(filename);
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(o);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null)
					oos.close();
			} catch (Exception e) {}
		}
	}

}
