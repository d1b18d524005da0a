package nc.monitor.service.os;

/**
 * Reads per-CPU rows of mpstat using the configured column names.
 */
public class CPUUNIX extends CmdMonitor implements IMonitorCPU {
	int user;
	int wait;
	int sys;
	int idle;
	String cpuid;
	String[] fields = null;

	public int getIdleTime() {
		return idle;
	}

	public int getSystime() {
		return sys;
	}

	public int getUsertime() {
		return user;
	}

	public int getWaitTime() {
		return wait;
	}

	public String getCPUID() {
		return cpuid;
	}

	public void begin() throws Exception {
		execmd();
	}

	/**
	 * A row with a non-numeric value is skipped. A missing value throws here, which the CmdMonitor
	 * caller never sees because the exception escapes the base parse.
	 */
	public boolean next() {
		while (super.next()) {
			try {
				cpuid = getValueByFld(CPUMonitor.CPUIDSTR).toString();
				user = Double.valueOf(getValueByFld(CPUMonitor.USERSTR).toString())
						.intValue();
				sys = Double.valueOf(getValueByFld(CPUMonitor.SYSSTR).toString())
						.intValue();
				wait = Double.valueOf(getValueByFld(CPUMonitor.WAITSTR).toString())
						.intValue();
				idle = Double.valueOf(getValueByFld(CPUMonitor.IDLESTR).toString())
						.intValue();
				return true;
			} catch (NumberFormatException e) {
				// row not parsable, try the next one
			}
		}
		return false;
	}

	public void setFlds(String[] flds) {
		fields = flds;
	}

	String getCmd() {
		return "mpstat";
	}

	String[] getFileds() {
		return fields;
	}

	/**
	 * The header line is found by the idle column name.
	 */
	String getIdFiled() {
		return CPUMonitor.IDLESTR;
	}
}
