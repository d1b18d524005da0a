/*
 * Stand-in for the app server's platform class nc.vo.pub.lang.UFDateTime: an instant in the local
 * time zone, written "yyyy-MM-dd HH:mm:ss".
 */
package nc.vo.pub.lang;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UFDateTime implements Serializable, Comparable<UFDateTime> {

	private static final long serialVersionUID = 1L;

	/** Date, then hour and minute, then optional seconds; single-digit fields are allowed. */
	private static final Pattern FORMAT = Pattern
			.compile("\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})\\s+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?\\s*");

	private final long millis;

	public UFDateTime() {
		this(System.currentTimeMillis());
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss"; the seconds may be left out ("yyyy-MM-dd HH:mm"). Throws
	 * IllegalArgumentException for null, text of another form, or a field out of range such as
	 * month 13 or hour 24.
	 */
	public UFDateTime(String text) {
		if (text == null)
			throw new IllegalArgumentException("date time is null");
		Matcher m = FORMAT.matcher(text);
		if (!m.matches())
			throw new IllegalArgumentException("date time not in yyyy-MM-dd HH:mm:ss form: " + text);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setLenient(false);
		c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
				Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)),
				m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
		// A non-lenient calendar throws IllegalArgumentException here for a field out of range.
		this.millis = c.getTimeInMillis();
	}

	public UFDateTime(Date date) {
		this(date.getTime());
	}

	public UFDateTime(long millis) {
		this.millis = millis;
	}

	public long getMillis() {
		return millis;
	}

	public UFDate getDate() {
		return new UFDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis)));
	}

	public int getHour() {
		return field(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return field(Calendar.MINUTE);
	}

	private int field(int field) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.get(field);
	}

	public int compareTo(UFDateTime o) {
		return Long.compare(millis, o.millis);
	}

	public String toString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
