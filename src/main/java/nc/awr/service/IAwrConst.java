/*
 * String constants naming AWR configuration entries: the enable flag, the execution schedule, two
 * start and end generation windows, a count and the email recipient. Implementers of the interface
 * can use them unqualified.
 */
package nc.awr.service;

public interface IAwrConst{
	/**
	 * awr是否开启
	 */
	public final static String AWRENABLE="AWR_CONFIG_ENABLE";
	
	/**
	 * awr调度
	 */
	public final static String AWREXCUTETIME="AWR_CONFIG_EXCUTE_TIME";
	
	
	
	/**
	 * 开始调度时间1
	 */
	public final static String BEGIN_TIME_1="AWR_GENERATE_STARTTIME1";
	
	/**
	 * 结束调度时间1
	 */
	public final static String END_TIME_1="AWR_GENERATE_ENDTIME1";
	
	/**
	 * 开始调度时间2
	 */
	public final static String BEGIN_TIME_2="AWR_GENERATE_STARTTIME2";
	
	/**
	 * 结束调度时间2
	 */
	public final static String END_TIME_2="AWR_GENERATE_ENDTIME2";
	
	
	public final static String AWRCOUNT="AWRCOUNT";
	
	public final static String EMAIL_RESEVIER="AWR_EMAIL_RECEVIER";
	
	
	
	

}
