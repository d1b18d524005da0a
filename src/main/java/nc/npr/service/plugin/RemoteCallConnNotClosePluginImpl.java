/*
 * Scans monitor records and lists each remote method that left connections unclosed, adding one
 * report row per method with call id, operator, time, client address, business action and leak
 * count.
 */
package nc.npr.service.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.npr.service.NPRGlobalControl;

public class RemoteCallConnNotClosePluginImpl extends AbsNPRPlugin {

	// remote methods already reported, so each one is listed only once
	private final List<String> list = new ArrayList<String>();

	@Override
	public void process(File nprfile, HashVO[] vos) throws RemoteException {
		if (checkProc(nprfile, vos)) {
			for (HashVO hashVO : vos) {
				if (checkVO(hashVO) && checkVOBeginTime(hashVO)) {
					try {
						// A failed end-time check stops the whole scan, while an exception from
						// that check skips only this record.
						if (!checkVOEndTime(hashVO)) {
							break;
						}
					} catch (Exception e) {
						continue;
					}
					// Only records for which the filter check returns false are examined.
					if (!checkVOByFilter(hashVO)) {
						int notclosedconnectioncount;
						try {
							// An unparseable count skips the record.
							notclosedconnectioncount = hashVO.getMsgIntValueByField("notclosedconnectioncount", null);
						} catch (NumberFormatException e) {
							continue;
						}
						if (notclosedconnectioncount > 0) {
							String method = hashVO.getMsgStringValueByField("remoteCallMethod", null);
							if (!list.contains(method)) {
								list.add(method);
								HashVO hsvo = new HashVO();
								hsvo.setAttributeValue("callid", hashVO.getStringValue("callid"));
								try {
									hsvo.setAttributeValue("操作员编码(名称)",
											NPRGlobalControl.getInstance().getUserCodeByPK(hashVO.getStringValue("userid")));
								} catch (Exception e) {
									e.printStackTrace();
								}
								hsvo.setAttributeValue("发生时间", hashVO.getStringValue("ts"));
								hsvo.setAttributeValue("客户端地址", hashVO.getMsgStringValueByField("remoteAddr", null));
								hsvo.setAttributeValue("业务动作", hashVO.getMsgStringValueByField("busiaction", null));
								hsvo.setAttributeValue("方法名称", hashVO.getMsgStringValueByField("remoteCallMethod", null));
								hsvo.setAttributeValue("泄露连接数", hashVO.getMsgIntValueByField("notclosedconnectioncount", null));
								addContentVOs(new HashVO[] {hsvo});
							}
						}
					}
				}
			}
		}
	}

}
