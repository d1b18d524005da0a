/*
 * Unix memory reader. init runs vmstat, takes the first data line after the header, parses the
 * columns named by MemMonitor's static free, pi and po names, and then closes the process.
 * getTotalMemory runs a separate command named by the <os>_TOTAL_MEMORY_CMD property and returns
 * its first output line, or "n/a" on failure.
 */
package nc.monitor.service.os;

import java.io.InputStreamReader;
import java.io.LineNumberReader;

import nc.monitor.service.center.ServerEnv;

public class MEMUNIX extends CmdMonitor implements IMonitorMemory {

	String[] fields = null;

	double free;
	double pi;// 换入量
	double po;// 换出量

	String getCmd() {
		return "vmstat";
	}

	String[] getFileds() {
		return fields;
	}

	String getIdFiled() {
		// The first requested field marks the header line.
		return fields[0];
	}

	public double getFreeMemory() {
		return free;
	}

	public double getPi() {
		return pi;
	}

	public double getPo() {
		return po;
	}

	public void init() throws Exception {
		try {
			execmd();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// If a column is missing, getValueByFld returns null and the toString below throws out of
		// init.
		next();
		free = Double.valueOf(getValueByFld(MemMonitor.FREESTR).toString())
				.doubleValue();
		pi = Double.valueOf(getValueByFld(MemMonitor.PISTR).toString())
				.doubleValue();
		po = Double.valueOf(getValueByFld(MemMonitor.POSTR).toString())
				.doubleValue();
		close();
	}

	/**
	 * ****************** 获取整体的内存 **********************
	 */
	public String getTotalMemory() {
		try {
			String totalmemorycmd = ServerEnv.getInstance().getProperty(
					ServerEnv.getOStype() + "_TOTAL_MEMORY_CMD");
			proc = Runtime.getRuntime().exec(totalmemorycmd);
			proc.getOutputStream().close();
			InputStreamReader ir = new InputStreamReader(proc.getInputStream());
			input = new LineNumberReader(ir);
			return input.readLine();
		} catch (Exception e) {
			e.printStackTrace();
			return "n/a";
		} finally {
			// The process ends here whether the read succeeded or not.
			close();
		}
	}

	public void setFields(String[] flds) {
		this.fields = flds;
	}
}
