/*
 * Windows CPU reader over CmdMonitor: it runs the command from the WINDOWS_CPU_COMMAND property
 * and reads the deviceid and loadpercentage columns for each row, reporting load as user time; sys
 * and wait are always 0.
 */
package nc.monitor.service.os;

import nc.monitor.service.center.ServerEnv;

public class CPUWIN extends CmdMonitor implements IMonitorCPU {

	String procCmd = null;// 需要判断不通的wINDOWS环境下的命令
	int user;
	int idle;
	String cpuid;
	String[] fields = null;

	public int getIdleTime() {
		// Idle is derived from load, so a load of 97 reads as idle 3, under CPUMonitor's busy
		// limit of 5.
		return (100 - user);
	}

	public int getSystime() {
		return 0;
	}

	public int getUsertime() {
		return user;
	}

	public int getWaitTime() {
		return 0;
	}

	public String getCPUID() {
		return cpuid;
	}

	public CPUWIN() {
		procCmd = ServerEnv.getInstance().getProperty("WINDOWS_CPU_COMMAND");
	}

	public void begin() throws Exception {
		this.execmd();
	}

	public boolean next() {
		if (!super.next()) {
			return false;
		}
		cpuid = getValueByFld("deviceid").toString();
		user = Integer.valueOf(getValueByFld("loadpercentage").toString())
				.intValue();
		return true;
	}

	String getCmd() {
		return procCmd;
	}

	String[] getFileds() {
		return fields;
	}

	String getIdFiled() {
		return "deviceid";
	}

	public void setFlds(String[] flds) {
		fields = flds;
	}
}
