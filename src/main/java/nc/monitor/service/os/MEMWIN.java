/*
 * Windows memory reader: it runs the WINDOWS_MEM_COMMAND property command and reads the free and
 * total columns from the first data line, then closes the process; page-in and page-out are always
 * 0.
 */
package nc.monitor.service.os;

import nc.monitor.service.center.ServerEnv;

public class MEMWIN extends CmdMonitor implements IMonitorMemory {
	String[] fields = null;

	double free;

	String total;// windows环境下可以直接取总体

	String getCmd() {
		return ServerEnv.getInstance().getProperty("WINDOWS_MEM_COMMAND");
	}

	String[] getFileds() {
		return fields;
	}

	String getIdFiled() {
		return fields[0];
	}

	public double getFreeMemory() {
		return free;
	}

	public double getPi() {
		return 0;
	}

	public double getPo() {
		return 0;
	}

	public void init() throws Exception {
		execmd();
		next();
		free = Double.valueOf(getValueByFld("free").toString()).doubleValue();
		close();
	}

	public String getTotalMemory() {
		try {
			execmd();
		} catch (Exception e1) {
			// If the command fails, total memory reads as "0".
			return "0";
		}// 默认
		next();
		total = getValueByFld("total").toString();
		close();
		return total;
	}

	public void setFields(String[] flds) {
		fields = flds;
	}

}
