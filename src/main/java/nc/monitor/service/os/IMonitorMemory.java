/*
 * Memory reader contract: setFields, then init takes one sample that the getters return.
 */
package nc.monitor.service.os;

public interface IMonitorMemory {
	public String getTotalMemory();
	public double getFreeMemory();
	public double getPi();
	public double getPo();
	public void init() throws Exception;
	public void setFields(String[] flds);
}
