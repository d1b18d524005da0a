/*
 * CPU reader contract: setFlds, then begin runs a sample, next steps rows, getters read the
 * current row.
 */
package nc.monitor.service.os;

public interface IMonitorCPU {
	public int getUsertime();
	public int getSystime();
	public int getWaitTime();
	public int getIdleTime();
	public String getCPUID();
	public void setFlds(String[] flds);
	public void begin() throws Exception;
	public boolean next();
}
