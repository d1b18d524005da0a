/*
 * Shared filtering for the log query engines: filter keeps the records that accept passes, and
 * accept demands that every condition match, stopping at the first that fails.
 */
package nc.monitor.service.loganalyze;

import java.util.ArrayList;

import nc.monitor.pub.HashVO;

/**
 * 查询引擎的公共部分：按条件筛选记录，各条件都满足才保留。
 */
public abstract class AbstraceEngine implements ILogQueryEngine {

	/**
	 * 没有条件时原样返回，null 返回 null
	 */
	public HashVO[] filter(HashVO[] vos, Filter[] filters) {
		if (vos == null || filters == null || filters.length == 0)
			return vos;
		ArrayList<HashVO> al = new ArrayList<HashVO>();
		for (int i = 0; i < vos.length; i++) {
			if (accept(vos[i], filters))
				al.add(vos[i]);
		}
		// Input order is kept; when no record passes, the result is an empty array, not null.
		return al.toArray(new HashVO[al.size()]);
	}

	protected boolean accept(HashVO vo, Filter[] filters) {
		for (int i = 0; filters != null && i < filters.length; i++) {
			if (!filters[i].match(vo))
				return false;
		}
		return true;
	}
}
