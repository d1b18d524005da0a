package nc.monitor.service.loganalyze;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * 日志文件的格式：每条消息原样一行（消息是 HashVO.toString0 的 $$名=值$$ 文本），
 * 读回用 Text2HashVO 或 TextQueryEngine。
 */
public class LogXmlFormater extends Formatter {

	@Override
	public String format(LogRecord record) {
		// Adds no level or time, so each line stays a parsable record.
		return formatMessage(record) + "\n";
	}
}
