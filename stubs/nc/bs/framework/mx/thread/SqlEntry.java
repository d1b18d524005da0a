/*
 * Stand-in for the app server's platform class nc.bs.framework.mx.thread.SqlEntry: one SQL
 * statement a server thread ran or is running.
 */
package nc.bs.framework.mx.thread;

import java.io.Serializable;

/** One SQL statement of a thread; an end time of 0 means it is still running. */
public class SqlEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sqltext;

	private String connectioinId;

	private String dataSource;

	/** Milliseconds since the epoch; 0 while the statement runs. */
	private long endTime;

	/** Milliseconds. */
	private long costTime;

	/** Rows read so far. */
	private int rownum;

	public String getSqltext() {
		return sqltext;
	}

	public String getConnectioinId() {
		return connectioinId;
	}

	public String getDataSource() {
		return dataSource;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getCostTime() {
		return costTime;
	}

	public void setCostTime(long costTime) {
		this.costTime = costTime;
	}

	public int getRownum() {
		return rownum;
	}

	public String toString() {
		return new StringBuilder().append(sqltext).append("\nconnection=").append(connectioinId)
				.append(" datasource=").append(dataSource).append(" cost=").append(costTime)
				.append("ms rows=").append(rownum).append(endTime == 0 ? " running" : " done")
				.toString();
	}
}
