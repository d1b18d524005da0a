/*
 * Holds seven float ceilings for database activity counters (redo size, user commits, physical
 * reads, physical writes, user calls, db block gets and sorts), each readable and replaceable
 * through its own getter and setter pair.
 */
package nc.monitor.ui.process;

public class AddIndexMaxValue {

	/**
	 * These defaults hold until a setter replaces them, and the setters store any float as given,
	 * including zero or negative values, with no range check.
	 */
	private float redo_size_max = 2000000;
	private float user_commits_max = 100;
	private float physical_reads_max = 5000;
	private float physical_writes_max = 20000;
	private float user_calls_max = 5000;
	private float db_block_gets_max = 200000;
	private float sorts_max = 300;

	public float getSorts_max() {
		return sorts_max;
	}

	public void setSorts_max(float sorts_max) {
		this.sorts_max = sorts_max;
	}

	public void setRedo_size_max(float redo_size_max) {
		this.redo_size_max = redo_size_max;
	}

	public void setUser_commits_max(float user_commits_max) {
		this.user_commits_max = user_commits_max;
	}

	public void setPhysical_reads_max(float physical_reads_max) {
		this.physical_reads_max = physical_reads_max;
	}

	public void setPhysical_writes_max(float physical_writes_max) {
		this.physical_writes_max = physical_writes_max;
	}

	public float getRedo_size_max() {
		return redo_size_max;
	}

	public float getUser_commits_max() {
		return user_commits_max;
	}

	public float getPhysical_reads_max() {
		return physical_reads_max;
	}

	public float getPhysical_writes_max() {
		return physical_writes_max;
	}

	public float getUser_calls_max() {
		return user_calls_max;
	}

	public void setUser_calls_max(float user_calls_max) {
		this.user_calls_max = user_calls_max;
	}

	public float getDb_block_gets_max() {
		return db_block_gets_max;
	}

	public void setDb_block_gets_max(float db_block_gets_max) {
		this.db_block_gets_max = db_block_gets_max;
	}

}
