/*
 * Shows middleware throughput and the online user count as two lines in one chart, with scatter
 * points at message timestamps. getPortal builds the chart once around the model from
 * getDefaultModel. Each doRefresh queries servers, online users and latest messages, then adds one
 * TPM and ONLINE_USER point pair plus one scatter point per new message to that same model.
 * snapidlong remembers processed timestamps so that a message returned again is plotted only once.
 */
package nc.monitor.ui.chartdirector.portal;

import java.awt.BorderLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JPanel;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.process.MwServerInfo;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.chartdirector.ChartType;
import nc.monitor.ui.chartdirector.ChartViewerModel;
import nc.monitor.ui.chartdirector.ChartViewerPanel;
import nc.monitor.ui.chartdirector.SnmpLineChartViewer;
import nc.monitor.ui.pub.Domain;
import nc.monitor.ui.pub.ResourceManager;

public class ThroughputPortal extends AbstractPortal {

	JPanel onlineUserPnl;

	ChartViewerModel model;

	private int throughput_color = 0x00ff;
	private int online_user = 0xd7af50;

	//throughPut 吞吐量
	private static final String THROUGH_PUT = "TPM";
	//已处理过的消息时间戳
	private List<String> snapidlong = new ArrayList<String>();

	private int count = 0;

	private int tpm = 0;

	private int user = 0;

	private static final String ONLINE_USER = "ONLINE_USER";
	
	private volatile String domain = null;


	@Override
	public JComponent getPortal(String domain) {
 
        this.domain = domain;
		if (onlineUserPnl == null) {
			onlineUserPnl = new JPanel();
			ChartViewerPanel userViewPanel = new ChartViewerPanel(true);
			String identifier = "";

			// The local model is the same object as the field, because getDefaultModel creates and
			// stores it on first use; refreshes write into it.
			ChartViewerModel model = getDefaultModel();

			// The line names match the keys used for the colours and for the points added in
			// doRefresh.
			SnmpLineChartViewer userchart = new SnmpLineChartViewer(
					ChartType.LINE_CHART, identifier, 0, new String[] {
							THROUGH_PUT, ONLINE_USER });
			userchart.setLineWidth(4);
			userchart.setScatterSize(2);
			userchart.setScatter(true);
			userchart.setModel(model);
			userViewPanel.addChartViewer("", userchart);

			onlineUserPnl.setLayout(new BorderLayout());
			onlineUserPnl.add(userViewPanel);
		}
		return onlineUserPnl;
	}

	@Override
	public void doRefresh() {
		if (!canRun)
			return;
		MwServerInfo[] vosMw = null;
		HashVO[] onlineusers = null;
		HashVO[] messages = null;
		// All three queries are retried together up to five times, 5 seconds apart; a server
		// result that is not a MwServerInfo array makes the cast throw and counts as a failed
		// attempt, while getOnlineUsers catches its own errors.
		for (int i = 0; i < 5; i++) {
			try {
				String method = "queryServerInfo";
				Class[] paramTypes = new Class[] {};
				Object[] params = new Object[] {};
				String service = "processmonitor";
				vosMw = (MwServerInfo[]) callRemoteMethod(method, paramTypes,
						params, service);
				onlineusers = getOnlineUsers();
				messages = queryMessage();
				break;
			} catch (Exception e) {
				if (i == 4) {
					handleException(e);
					return;
				}
				try {
					Thread.currentThread();
					Thread.sleep(5000);
				} catch (Exception e1) {
				}
			}
		}
		double serviceNum = 0;//非主服务器的吞吐量之和
		double onlineuser = 0;
		// Only non-master servers are summed: a master at 50 and two others at 10 and 20 give 30.
		if (!Toolkit.isEmpty(vosMw)) {
			for (int i = 0; i < vosMw.length; i++) {
				if (!vosMw[i].isMaster()) {
					serviceNum += vosMw[i].getThroughput();
				}
			}
			count++;
		}

		if (!Toolkit.isEmpty(onlineusers)) {
			// The first entry holds the count under usercount, as the service logs it.
			if (!Toolkit.isEmpty(onlineusers[0])) {
				onlineuser = Toolkit.getdouble(onlineusers[0].getStringValue("usercount"));
			}

		}
		if (!Toolkit.isEmpty(messages)) {
			for (HashVO message : messages) {
				String ts = (String) message.getAttributeValue("ts");
				// Each timestamp is handled once; an unparsable one is still recorded so it is not
				// tried again.
				if (!snapidlong.contains(ts)) {
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date;
					try {
						date = df.parse(ts);
						double y = 0;
						// The scatter value is the mean of throughput and online users, so 30 and
						// 10 give 20; when both are 0 it is a random whole number from 0 to 9.
						if (serviceNum + onlineuser == 0) {
							Random random = new Random();
							y = Math.abs(random.nextInt() % 10);
						} else {
							y = (serviceNum + onlineuser) / 2;

						}
						getDefaultModel().addScatterData(date, y);
						snapidlong.add(ts);
					} catch (ParseException e) {
						e.printStackTrace();
						snapidlong.add(ts);
					}
				}

			}
		}
		
		//通吐量
		Map<String, Double> points = new HashMap<String, Double>();
		// Keys match THROUGH_PUT and ONLINE_USER, and a point pair is added even when every query
		// returned nothing, which plots zeros.
		points.put("TPM", Double.valueOf(serviceNum));//通吐量
		points.put("ONLINE_USER", Double.valueOf(onlineuser));//当前在线用户

		getDefaultModel().addPoints(points);
	}


	private HashVO[] getOnlineUsers() {
		Object oIn = null;
		try {
			String method = "getOnlineUsers";
			Class[] paramTypes = new Class[] {};
			Object[] params = new Object[] {};
			String service = "clientmonitor";
			oIn = callRemoteMethod(method, paramTypes, params, service);
		} catch (Throwable e) {
			e.printStackTrace();

		}
		HashVO vo = null;
		// A failed or empty call becomes a single entry with usercount 0 and the current time,
		// so the result is never null or empty.
		if (oIn == null || oIn instanceof RemoteException) {
			vo = new HashVO();
			vo.setAttributeValue("usercount", 0);
			vo.setAttributeValue("ts", nc.monitor.pub.Toolkit.getCurTime());
		} else {
			// Any other result is cast to a single HashVO.
			vo = (HashVO) oIn;
		}
		return new HashVO[] { vo };
	}

	private HashVO[] queryMessage() {
		Object oIn = null;

		String method = "getLatestMsg";
		Class[] paramTypes = new Class[] {};
		Object[] params = new Object[] {};
		String service = "messageprocessor";
		oIn = callRemoteMethod(method, paramTypes, params, service);

		// A remote error or a null result yields null, which doRefresh skips; any other result is
		// cast to a HashVO array.
		if (oIn instanceof RemoteException)
			return null;
		if (oIn == null)
			return null;
		HashVO[] vos = (HashVO[]) oIn;
		//倒序
		for (int i = 0; i < vos.length / 2; i++) {
			HashVO v = vos[i];
			vos[i] = vos[vos.length - i - 1];
			vos[vos.length - i - 1] = v;
		}
		return vos;

	}

	public ChartViewerModel getDefaultModel() {
		// Created once and shared by the chart and doRefresh; the colour map uses the same keys as
		// the points.
		if (model == null) {
			Map<String, Integer> colors = new HashMap<String, Integer>();
			colors.put(THROUGH_PUT, Integer.valueOf(throughput_color));
			colors.put(ONLINE_USER, Integer.valueOf(online_user));

			model = new ChartViewerModel(colors);
			model.setMaxCount(100);
		}
		return model;
	}
	
	 
	private Object callRemoteMethod(String method, Class[] paramTypes,
			Object[] params, String service) {
		// Every request goes to the request URL of the domain resolved from the name set by
		// getPortal.
		RequestInfo request = new RequestInfo();
		request.setDomain(getDomain());
		request.setServiceName(service);
		request.setMethodName(method);
		request.setParameter(params);
		request.setParametertypes(paramTypes);
		return URLCommuniatcor.remoteCall(request, getDomain().getRequestURL());
	}

	public Domain getDomain() {
		return ResourceManager.getInstance().getDomain(domain);
	}

}
