/*
 * Creates or returns a java.util.logging Logger named name.filename that appends each record,
 * formatted by LogXmlFormater, to a UTF-8 file under ./logs/dir.
 */
package nc.monitor.pub;

import java.io.File;
import java.io.FileOutputStream;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import nc.monitor.service.loganalyze.LogXmlFormater;

/**
 * 监控日志：每条消息原样写成一行，追加到 ./logs/目录/文件名.log。
 */
public class LogTool {

	public static synchronized Logger createLogger(String dir, String name, String filename) {
		Logger logger = Logger.getLogger(name + "." + filename);
		// A logger that already has a handler is returned as it is. Repeated calls therefore share
		// one open file instead of adding handlers that would write each record twice.
		if (logger.getHandlers().length > 0)
			return logger;
		try {
			File logdir = new File("./logs/" + dir);
			if (!logdir.exists())
				logdir.mkdirs();
			StreamHandler handler = new StreamHandler(new FileOutputStream(new File(logdir, filename + ".log"), true),
					new LogXmlFormater()) {
				// Flushing after each record writes it to the file at once, since StreamHandler
				// buffers otherwise.
				public synchronized void publish(LogRecord record) {
					super.publish(record);
					flush();
				}

				// 关闭后离开日志对象，下次 createLogger 重新打开文件
				public synchronized void close() {
					super.close();
					logger.removeHandler(this);
				}
			};
			handler.setEncoding("UTF-8");
			logger.addHandler(handler);
			// Keeps records away from parent handlers, such as the root logger's console handler.
			logger.setUseParentHandlers(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logger;
	}
}
