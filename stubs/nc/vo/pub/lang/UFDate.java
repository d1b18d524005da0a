/* Stand-in for the app server's platform class nc.vo.pub.lang.UFDate: a calendar day, "yyyy-MM-dd". */
package nc.vo.pub.lang;

import java.io.Serializable;

public class UFDate implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String date;

	/**
	 * Takes the day as "yyyy-MM-dd"; UFDateTime.getDate() builds it this way.
	 */
	public UFDate(String date) {
		this.date = date;
	}

	public String toString() {
		return date;
	}

	/** The same day (the task scheduler compares a "once" task's day with today's). */
	public boolean equals(Object o) {
		return o instanceof UFDate && date.equals(((UFDate) o).date);
	}

	public int hashCode() {
		return date.hashCode();
	}
}
