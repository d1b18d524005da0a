/*
 * Shared constants for the system monitor charts: 24-bit RGB colours for each curve, the curve
 * names, and string keys for the host, handler, interface byte counters, bandwidth and status
 * attribute.
 */
package nc.monitor.service.systemmonitor;

public interface SystemMonitorConst {

	/**
	 * 图表颜色定义
	 * */

	//CPU平均使用率 红色
	public static final int CPU_AVERAGE = 	0xFF0000;

	//内存使用率蓝色
	public static final int MEM_AVERAGE = 	0x0000ff;

	//网卡使用入流量绿色
	public static final int IF_IN_FLOW = 	0x00ff00;

	//网卡使用出流量 青色
	public static final int IF_OUT_FLOW = 	0x00FFFF;

	/**
	 * 图表曲线名称定义
	 * */

	public static final String CPUAVA = 		"cpuload%";

	public static final String MENAVA = 		"memoryused%";

	public static final String IFNETAVA =		"networkload%";

	//主机名
	public static final String HOSTNAME = 		"hostname";

	//句柄名称
	public static final String HANDLER = 		"handler";

	/**
	 * 网卡状态常量定义
	 * */

	//网卡流入字节
	public static final String IFINOCTS = 		"ifinocts";

	//网卡流出字节
	public static final String IFOUTOCTS = 		"ifoutocts";

	//网卡带宽
	public static final String IFSPEED =		"ifspeed";

	//系统状态属性
	public static final String Sysinfo =		"sysinfo";
}
