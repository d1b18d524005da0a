/*
 * Shared string constants: a HashVO field name, report type codes and property keys. Interface
 * fields are implicitly public, static and final.
 */
package nc.monitor.pub;

public interface IMonitorConst {
	public String HASHVO_FILED_NAME_FILENAME="filename";
	public String TS = "ts";
	public String REPORT_TYPE_NPR = "NPR";
	public String REPORT_TYPE_BPR = "BPR";
	public String NC_HOME = "NC_HOME";

	// NMC打印的log所在底目录
	public String NMC_LOG_DIR = "./logs";

	public String CUST_PROP_PATCH_PATH = "CUST_PROP_PATCH_PATH";

}
