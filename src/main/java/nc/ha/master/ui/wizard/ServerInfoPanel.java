/*
 * Swing panel for choosing standby servers. On construction it fetches the HTTP server list
 * through a ClientStub and fills the left list with every non-master server whose host differs
 * from the master's. The user then moves entries between the left and right lists with four
 * buttons. Both lists hold strings of the form service@host in a DefaultListModel, and
 * getSelectedServers reads the right list as the result. The constructor stores domain and
 * resource before calling initialize, because loading the servers builds its stub from them.
 */
package nc.ha.master.ui.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.process.ClientStub;
import nc.ui.pub.lang.LangResUtil;

public class ServerInfoPanel extends JPanel implements ActionListener,ItemListener {
	private static final long serialVersionUID = -729912077445389831L;
	private JList leftList;
	private JList rightList;
	private JButton btnLeft2RightAll;
	private JButton btnLeft2Right;
	private JButton btnRight2Left;
	private JButton btnRight2LeftAll;
	/**
	 * Connection settings copied into every ClientStub that getClient creates.
	 */
	private String domain = null;
	private ServiceResource resource = null;
	
	public ServerInfoPanel(String domain, ServiceResource resource) {
		this.domain = domain;
		this.resource = resource;
		initialize();
	}
	
	/**
	 * The layout is null, so every component sits at fixed pixel bounds inside the 584x292 panel.
	 * The four move buttons are stacked at x 253, in the gap between the two scroll panes.
	 */
	private void initialize(){
		setLayout(null);
		setSize(584, 292);
		
		JLabel lblNewLabel = new JLabel(LangResUtil.getInstance().getRes("请选择要作为备用Master的Server"));
		lblNewLabel.setBounds(10, 10, 192, 15);
		add(lblNewLabel);
		
		btnLeft2RightAll = new JButton(">>");
		btnLeft2RightAll.setBounds(253, 94, 74, 23);
		add(btnLeft2RightAll);
		btnLeft2RightAll.addActionListener(this);
		
		btnLeft2Right = new JButton(">");
		btnLeft2Right.setBounds(253, 127, 74, 23);
		add(btnLeft2Right);
		btnLeft2Right.addActionListener(this);
		
		btnRight2Left = new JButton("<");
		btnRight2Left.setBounds(253, 160, 74, 23);
		add(btnRight2Left);
		btnRight2Left.addActionListener(this);
		
		btnRight2LeftAll = new JButton("<<");
		btnRight2LeftAll.setBounds(253, 193, 74, 23);
		add(btnRight2LeftAll);
		btnRight2LeftAll.addActionListener(this);
		
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 35, 233, 240);
		add(scrollPane);
		leftList = new JList(new DefaultListModel());
		scrollPane.setViewportView(leftList);
		leftList.setBorder(new BevelBorder(BevelBorder.LOWERED,null, null, null, null));
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(337, 35, 233, 240);
		add(scrollPane_1);
		rightList = new JList(new DefaultListModel());
		scrollPane_1.setViewportView(rightList);
		rightList.setBorder(new BevelBorder(BevelBorder.LOWERED,null, null, null, null));
		
		// Runs last, so leftList and its DefaultListModel already exist when server rows are
		// added.
		initServerInfos();
	}
	
	private void initServerInfos() {
		DefaultListModel listModel = ((DefaultListModel) leftList.getModel());
		HashVO[] vos = null;
		// The fetch and both loops share one try block. Any exception stops loading, keeps
		// whatever rows were already added and only prints the stack trace.
		ClientStub cs = getClient();
		try {
			vos = cs.getHttpServer();
			if (Toolkit.isEmpty(vos)) {
				listModel.clear();
			}
			// If several rows have ismaster set, the host of the last such row is used for the
			// filter below.
			String masterNode = null;
			for (HashVO vo : vos)
				if (vo.getBooleanValue("ismaster")) {
					masterNode = vo.getStringValue(LangResUtil.getInstance().getRes("主机"));
				}
			// list every non-master server that does not run on the master's host
			for (HashVO vo : vos)
				if (!vo.getBooleanValue("ismaster")
						&& !masterNode.toLowerCase().equals(vo.getStringValue(LangResUtil.getInstance().getRes("主机")).toLowerCase())) {
					// The host comparison above ignores case. The entry is service name, "@",
					// host, so service app1 on host node2 becomes "app1@node2".
					String info = vo
							.getStringValue(LangResUtil.getInstance().getRes("服务名"));
					info += "@";
					info += vo.getStringValue(LangResUtil.getInstance().getRes("主机"));
					listModel.addElement(info);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a new stub on each call, pointed at the resource's request URL and this panel's
	 * domain.
	 */
	public ClientStub getClient() {
		ClientStub client = new ClientStub();
		client.setUrl(resource.getRequestUrl());
		client.setDomain(domain);
		return client;
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Maps each button to listItemMove flags: single or all items, and left-to-right or
		// right-to-left.
		if (e.getSource().equals(btnLeft2Right)) {
			listItemMove(false,true);
		} else if (e.getSource().equals(btnLeft2RightAll)) {
			listItemMove(true,true);
		} else if (e.getSource().equals(btnRight2Left)) {
			listItemMove(false,false);
		}else if (e.getSource().equals(btnRight2LeftAll)) {
			listItemMove(true,false);
		}
	}
	
	/**
	 * With isAll, every source element is appended to the destination and the source is emptied.
	 * Otherwise only the selected item moves, and nothing happens without a selection. Moved items
	 * always go to the end of the destination list.
	 */
	private void listItemMove(boolean isAll,boolean left2right){
		JList srcList = null;
		JList destList = null;
		if(left2right){				
			srcList = leftList;
			destList = rightList;
		} else {
			srcList = rightList;
			destList = leftList;
		}
		DefaultListModel srcListModel = (DefaultListModel) srcList
				.getModel();
		DefaultListModel destListModel = (DefaultListModel) destList
				.getModel();
		if (isAll) {
			// All elements are copied in source order before clear, so none is lost.
			for (Enumeration<?> elems = srcListModel.elements(); elems
					.hasMoreElements();) {
				String module = (String) elems.nextElement();
				destListModel.addElement(module);
			}
			srcListModel.clear();
		} else {
			if (srcList.getSelectedIndex() == -1) {
				return;
			}
			// The selected value is added before removal, because removing first would change the
			// selection that getSelectedValue reads.
			destListModel.addElement(srcList.getSelectedValue());
			srcListModel.remove(srcList.getSelectedIndex());
		}
	}

	/**
	 * Returns null, not an empty set, when the right list is empty. The HashSet drops duplicate
	 * strings and does not keep list order.
	 */
	public Set<String> getSelectedServers(){
		Enumeration<?> elems = ((DefaultListModel) rightList.getModel()).elements();
		if (!elems.hasMoreElements()) {
			return null;
		}
		Set<String> servinfos = new HashSet<String>();
		while (elems.hasMoreElements()) {
			String object = (String) elems.nextElement();
			servinfos.add(object);
		}
		return servinfos;
	}
}
