/*
 * Lazily created singleton holding the latest system snapshot; callers get null until the refresh
 * thread first stores one.
 */
package nc.monitor.service.systemmonitor;

import nc.monitor.pub.HashVO;

/**
 * 系统信息缓存
 */
public class SystemDataEva {

	private static SystemDataEva eva = null;
	private HashVO vo = null;

	public static SystemDataEva getDataEva(){
		if(eva == null){
			eva = new SystemDataEva();
		}
		return eva;
	}

	public void setHashVO(HashVO vo){
		this.vo = vo;
	}

	public HashVO getHashVO(){
		return vo;
	}
}
