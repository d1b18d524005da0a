/*
 * Single lazily created holder for the latest HashVO array of system data. SystemDataHandler
 * replaces that array after each poll.
 */
package nc.system.service;

import nc.monitor.pub.HashVO;

public class SystemDataEva {
	
	private static SystemDataEva eva = null;
	private HashVO[] vos = null;
	
	public static SystemDataEva getDataEva(){
		if(eva==null){
			eva = new SystemDataEva();
		}
		return eva;
	}
	public void setHashVO(HashVO[] vos) {
		this.vos = vos;
	}
	public HashVO[] getHashVO(){
		return this.vos;
	}
}
