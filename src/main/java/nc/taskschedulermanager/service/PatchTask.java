/*
 * Applies every repository patch whose apply flag is "false", one at a time in query order. On the
 * first failure it rolls back the patches from this batch that the repository now records as
 * applied, latest applytime first. It then stops without attempting the rest.
 */
package nc.taskschedulermanager.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.service.loganalyze.Filter;
import nc.patchmanager.service.Env;
import nc.patchmanager.service.PatchHandler;
import nc.patchmanager.service.RespositoryManager;

/**
 * 打补丁任务,即执行补丁
 */
public class PatchTask implements ITask {
	
	@Override
	public void execut() {
		HashVO[] vos = RespositoryManager.getInstance().queryPatch(new Filter[]{new Filter("apply", "=", "false")});
		for (HashVO vo : vos) {
			try {
				// Applies by id, passing null as the second argument.
				PatchHandler.getInstance().applyPatch(vo.getStringValue("id"), null);
			} catch (RemoteException e) {
				e.printStackTrace();
				// Checks every pending patch from this run, including ones not yet reached; only
				// those the repository reports as applied are rolled back.
				List<HashVO> appVOs = getAppliedPatch(vos);
				if (appVOs.size() > 0) {
					for (HashVO appVO : appVOs) {
						try {
							PatchHandler.getInstance().rollback(appVO.getStringValue("id"), Env.PATCH_INDEX_FILE);
						} catch (RemoteException e1) {
							e1.printStackTrace();
						}
					}
				}
				// Ends the loop after the rollback, so later patches in the list are not tried.
				break;
			}
		}
	}
	
	/**
	 * 取已应用的补丁,按应用时间倒序排列
	 */
	private List<HashVO> getAppliedPatch(HashVO[] vos) {
		List<HashVO> appVOs = new ArrayList<HashVO>();
		RespositoryManager rm = RespositoryManager.getInstance();
		for(HashVO voo:vos){
			// Only the first matching record per id is kept.
			HashVO[] appVO = rm.queryPatch(new Filter[]{new Filter("id", "=", voo.getStringValue("id")),new Filter("apply", "=", "true")});
			if(appVO.length>0){
				appVOs.add(appVO[0]);
			}
		}
		
		if(appVOs.size()>0){
			Collections.sort(appVOs, new Comparator<HashVO>(){
				@Override
				public int compare(HashVO o1, HashVO o2) {
					// Reversed string comparison puts the largest applytime first; this matches
					// time order only when the stored strings sort chronologically, e.g.
					// fixed-width timestamps.
					return o2.getStringValue("applytime").compareTo(o1.getStringValue("applytime"));
				}
			});
		}
		return appVOs;
	}
}
