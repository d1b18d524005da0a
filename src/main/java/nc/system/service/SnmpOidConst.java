/*
 * SNMP OID strings and the 32-bit counter ceiling, shared as implicit public static final
 * constants. MAXIF is 2^32-1 = 4294967295. Arithmetic example: a counter going from 4294967290 to
 * 5 has advanced 4294967295 - 4294967290 + 5 + 1 = 11.
 */
package nc.system.service;

public interface SnmpOidConst {

	String CPU_ONE_MINITER_RENT = "1.3.6.1.2.1.25.3.3.1.2"; // CPU使用率
	String MEMORY_SIZE = "1.3.6.1.2.1.25.2.2"; // 内存总大小
	String STORAGE_TYPE = "1.3.6.1.2.1.25.2.3.1.2"; // 存储类型
	String STORAGE_USED = "1.3.6.1.2.1.25.2.3.1.6"; // 已使用内存
	String STORAGE_UNITS = "1.3.6.1.2.1.25.2.3.1.4";
	
	String IFINDEX = "1.3.6.1.2.1.2.2.1.1";
	String IFPHYADDRESS = "1.3.6.1.2.1.2.2.1.6";
	String IFINOCTS = "1.3.6.1.2.1.2.2.1.10"; // 总输入的字节数
	String IFOUTOCTS = "1.3.6.1.2.1.2.2.1.16"; // 总输出的字节数
	String IFSPEED = "1.3.6.1.2.1.2.2.1.5"; // 网卡的最大带宽
	String IPANDIFINDEX = "1.3.6.1.2.1.4.20.1.2";// IP地址对应的网卡索引

	// 32位计数器的最大值 2的32次方-1
	long MAXIF = 4294967295L;

}
