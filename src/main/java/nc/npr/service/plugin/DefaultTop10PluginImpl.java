package nc.npr.service.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.npr.service.NPRGlobalControl;

/**
 * Sums a value per group (e.g. per callid) over the remote-call records in the range and lists the
 * ten groups with the largest sums, largest first (equal sums keep the order first seen).
 * A column "in msg" is read from the record's msg (name=value|...), else from the record itself.
 */
public class DefaultTop10PluginImpl extends AbsNPRPlugin {

	private static final int TOP = 10;

	/**
	 * groupColName is also the caption of the group column in each row.
	 */
	private String groupColName = null;
	private boolean groupInMsg = false;
	private String valueColName = null;
	private boolean valueInMsg = false;
	private String countColName = "数量";
	private String busiActionCaption = null;
	private String busiActionColName = null;
	private boolean busiActionInMsg = false;
	private boolean showMethod = false;

	// group value -> its first record; the records are shared with the other plugins, so the sums
	// are kept apart
	private final Map<String, HashVO> groups = new LinkedHashMap<String, HashVO>();

	private final Map<String, Long> sums = new HashMap<String, Long>();

	public void setGroupColName(String colName, boolean inMsg) {
		this.groupColName = colName;
		this.groupInMsg = inMsg;
	}

	public void setValueColName(String colName, boolean inMsg) {
		this.valueColName = colName;
		this.valueInMsg = inMsg;
	}

	public void setCountColName(String caption) {
		this.countColName = caption;
	}

	public void setBusiActionColName(String caption, String colName, boolean inMsg) {
		this.busiActionCaption = caption;
		this.busiActionColName = colName;
		this.busiActionInMsg = inMsg;
	}

	public void setShowMethod(boolean showMethod) {
		this.showMethod = showMethod;
	}

	private static String value(HashVO vo, String col, boolean inMsg) {
		return inMsg ? vo.getMsgStringValueByField(col, null) : vo.getStringValue(col);
	}

	@Override
	public void process(File nprfile, HashVO[] vos) throws RemoteException {
		if (!checkProc(nprfile, vos))
			return;
		for (HashVO vo : vos) {
			// Out-of-range records and records without a remoteCallMethod in msg never form a
			// group.
			if (!inRange(vo) || checkVOByFilter(vo))
				continue;
			String group = value(vo, groupColName, groupInMsg);
			String text = value(vo, valueColName, valueInMsg);
			// A record without a group or with a non-numeric value creates no group, so no group
			// ever has a zero-record sum.
			if (Toolkit.isEmpty(group) || !Toolkit.isNum(text))
				continue;
			// The first record of a group supplies the row's time, operator and action. Later
			// records only add to the sum.
			if (!groups.containsKey(group)) {
				groups.put(group, vo);
				sums.put(group, 0L);
			}
			// Each value is cut toward zero before it is added: "12.9" adds 12 and "-0.5" adds 0.
			sums.put(group, sums.get(group) + (long) Double.parseDouble(text.trim()));
		}
	}

	@Override
	protected HashVO[] getContentVOs() {
		List<String> top = new ArrayList<String>(groups.keySet());
		Toolkit.sort(top, new Comparator<String>() {
			public int compare(String o1, String o2) {
				// o2 is compared with o1 so the largest sum comes first.
				return sums.get(o2).compareTo(sums.get(o1));
			}
		});
		List<HashVO> rows = new ArrayList<HashVO>();
		// With fewer than TOP groups, all of them are listed.
		for (String group : top.subList(0, Math.min(TOP, top.size()))) {
			HashVO vo = groups.get(group);
			HashVO row = new HashVO();
			row.setAttributeValue(groupColName, group);
			row.setAttributeValue("发生时间", vo.getStringValue("ts"));
			try {
				row.setAttributeValue("操作员编码(名称)", NPRGlobalControl.getInstance().getUserCodeByPK(vo.getStringValue("userid")));
			} catch (Exception e) {
				// no operator table: the column stays empty
			}
			if (busiActionColName != null)
				row.setAttributeValue(busiActionCaption, value(vo, busiActionColName, busiActionInMsg));
			if (showMethod)
				row.setAttributeValue("方法名称", vo.getMsgStringValueByField("remoteCallMethod", null));
			// This column holds the summed value, not the number of records.
			row.setAttributeValue(countColName, sums.get(group));
			rows.add(row);
		}
		return rows.toArray(new HashVO[rows.size()]);
	}
}
