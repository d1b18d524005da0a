/*
 * Lets a user pick benchmark test cases from a checkable tree, put them in order in a list, choose
 * target servers, and then start the tests or open their reports through remote calls. The
 * constructor builds the layout, adds one checkbox per HTTP server to the servers map, and loads
 * the tree from the remote getTestDesc call. The select button copies the checked tests into the
 * list model, and the arrow buttons reorder them. Run and report stay disabled until both a server
 * and a test are chosen. Every remote request goes through callRemote, and run, report and the
 * enable checks all read the list model and the servers map.
 */
package nc.benchtest.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import nc.monitor.analyzehistory.ui.IconLabel;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.process.MwServerInfo;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.process.ClientStub;
import nc.monitor.ui.pub.ImageLoader;
import nc.monitor.ui.pub.ResourceManager;

public class BenchTestPnl extends JPanel implements ActionListener, ItemListener {
	private static final long serialVersionUID = -2142393583330247367L;
	/**
	 * Shows the test cases loaded from the remote service; its model stays null until initTree
	 * finds test cases, which doSel checks before reading the root.
	 */
	private JTree tree = new JTree();
	private JList list = null;
	private JButton selBtn = null;
	private JButton upBtn = new JButton("△");
	private JButton downBtn = new JButton("▽");
	private JButton runBtn = new JButton("run");
	private JButton reportBtn = new JButton("report");
	/**
	 * Backs the selected-test list; each element is an IconLabel whose text is a test name, and
	 * their order is the order passed to the run call.
	 */
	private DefaultListModel model = null;
	private String domain = null;
	private ServiceResource resource = null;
	/**
	 * Maps each server checkbox to the server record it was built from, so a selection can be read
	 * back as records; as a HashMap, its iteration order is not the display order.
	 */
	private Map<JCheckBox, HashVO> servers = new HashMap<JCheckBox, HashVO>();
	private JScrollPane testPnl = new JScrollPane();
	private JPanel srvPnl = null;

	public BenchTestPnl(String domain, ServiceResource resource) {
		this.domain = domain;
		this.resource = resource;
		this.setLayout(new BorderLayout());
		// The panels are added before initServers fills the server panel; this works because
		// getServerPnl creates that panel once and returns the same instance later.
		this.add(getTestPnl(), BorderLayout.CENTER);
		this.add(getServerPnl(), BorderLayout.NORTH);
		initServers();
		doLoad();
	}

	private JPanel getServerPnl() {
		if (srvPnl == null) {
			srvPnl = new JPanel(new GridLayout(0, 4));
			srvPnl.setBorder(BorderFactory.createTitledBorder("服务器"));
		}
		return srvPnl;
	}

	/**
	 * Fetches the HTTP server list with a ClientStub; on any exception or an empty result the
	 * panel gets no checkboxes, so run and report stay disabled.
	 */
	private void initServers() {
		ClientStub client = new ClientStub();
		client.setDomain(domain);
		client.setUrl(resource.getRequestUrl());
		HashVO[] vos = null;
		try {
			vos = client.getHttpServer();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (Toolkit.isEmpty(vos))
			return;
		for (HashVO vo : vos) {
			JCheckBox cbx = new JCheckBox(vo.getStringValue("服务名"));
			servers.put(cbx, vo);
			getServerPnl().add(cbx);
			// Only servers whose status equals the element at index 1 of
			// MwServerInfo.SERVERSTATUSALL stay selectable; the others are shown but disabled.
			if (!MwServerInfo.SERVERSTATUSALL[1].equals(vo.getStringValue("状态")))
				cbx.setEnabled(false);
			// Toggling any checkbox makes itemStateChanged decide again whether run and report may
			// be enabled.
			cbx.addItemListener(this);
		}
	}

	private JComponent getTestPnl() {
		JScrollPane treeSp = new JScrollPane(tree);
		tree.setModel(null);
		// 初始化已选择列表
		JScrollPane listSp = new JScrollPane(getList());
		// 设置选择按键大小
		Dimension btnSize = new Dimension(70, 20);
		// All four side buttons start disabled; doSel and itemStateChanged enable them once tests
		// and servers are chosen.
		upBtn.setPreferredSize(btnSize);
		upBtn.setMaximumSize(btnSize);
		upBtn.setEnabled(false);
		downBtn.setPreferredSize(btnSize);
		downBtn.setMaximumSize(btnSize);
		downBtn.setEnabled(false);
		runBtn.setPreferredSize(btnSize);
		runBtn.setMaximumSize(btnSize);
		runBtn.setEnabled(false);
		reportBtn.setPreferredSize(btnSize);
		reportBtn.setMaximumSize(btnSize);
		reportBtn.setEnabled(false);
		ImageIcon icon = ImageLoader.loadImage("test/select.png");
		selBtn = new JButton(icon);
		selBtn.setPreferredSize(new Dimension(icon.getIconWidth(), icon
				.getIconHeight()));
		selBtn.setAlignmentX(0.5f);
		// 初始化listener
		upBtn.addActionListener(this);
		downBtn.addActionListener(this);
		selBtn.addActionListener(this);
		runBtn.addActionListener(this);
		reportBtn.addActionListener(this);
		int strut = 10;
		Box selBtnBox = Box.createVerticalBox();
		selBtnBox.add(Box.createVerticalStrut(strut * 2));
		selBtnBox.add(upBtn);
		selBtnBox.add(Box.createVerticalStrut(strut));
		selBtnBox.add(downBtn);
		selBtnBox.add(Box.createVerticalStrut(strut));
		selBtnBox.add(runBtn);
		selBtnBox.add(Box.createVerticalStrut(strut));
		selBtnBox.add(reportBtn);
		selBtnBox.add(Box.createVerticalGlue());

		Box selBox = Box.createVerticalBox();
		selBox.add(selBtn);

		JPanel treePnl = new JPanel(new BorderLayout());
		treePnl.add(treeSp, BorderLayout.CENTER);
		JPanel nPnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
		nPnl.add(new JLabel("所有基准测试用例"));
		treePnl.add(nPnl, BorderLayout.NORTH);
		JPanel listPnl = new JPanel(new BorderLayout());
		listPnl.add(listSp, BorderLayout.CENTER);
		listPnl.add(new JLabel("已选择的基准测试用例"), BorderLayout.NORTH);

		treePnl.setAlignmentY(Component.TOP_ALIGNMENT);
		listPnl.setAlignmentY(Component.TOP_ALIGNMENT);

		JPanel pnl = new JPanel();
		pnl.setLayout(new FlowLayout(FlowLayout.LEFT));
		pnl.add(treePnl);
		pnl.add(selBox);
		pnl.add(listPnl);
		pnl.add(selBtnBox);
		testPnl.setViewportView(pnl);
		// Resizing reserves 150 pixels for the buttons and splits the rest of the width between
		// tree and list: at 850x500 each scroll pane becomes 350x440 and the button column 80x420.
		testPnl.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				Dimension d = testPnl.getSize();
				Dimension dd = new Dimension((d.width - 150) / 2, d.height - 60);
				listSp.setPreferredSize(dd);
				treeSp.setPreferredSize(dd);
				listSp.setSize(dd);
				treeSp.setSize(dd);
				selBtnBox.setPreferredSize(new Dimension(80, d.height - 80));
				selBtnBox.setSize(new Dimension(80, d.height - 80));
			}
		});
		return testPnl;
	}

	/**
	 * Asks the remote getTestDesc for the configured tests; any exception yields an empty list so
	 * the tree stays without a model, while a null reply is passed on unchanged.
	 */
	@SuppressWarnings("unchecked")
	private List<BenchTestConfig> getTestItems() {
		List<BenchTestConfig> descs = null;
		try {
			String methodName = "getTestDesc";
			Class[] paramType = new Class[0];
			Object[] param = new Object[0];
			descs = (List<BenchTestConfig>) (callRemote(methodName, paramType, param));
		} catch (Exception e) {
			System.out.println("获取测试用例出错！");
			return new ArrayList<BenchTestConfig>(0);
		}
		return descs;
	}

	private JList getList() {
		if (list == null) {
			list = new JList();
			model = new DefaultListModel();
			list.setModel(model);
			// Clicking selects the row under the pointer, and the up and down buttons move that
			// selected row.
			list.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					int index = list.locationToIndex(e.getPoint());
					list.setSelectedIndex(index);
				}
			});
			list.setCellRenderer(new ListCellRenderer() {
				public Component getListCellRendererComponent(JList list,
						Object value, int index, boolean isSelected,
						boolean cellHasFocus) {
					// Returns the model's own IconLabel after setting its icon and selection flag,
					// so the list paints the stored label directly.
					IconLabel label = (IconLabel) value;
					label.setIcon(ImageLoader.loadImage("test/testcase.png"));
					label.setSelected(isSelected);
					return label;
				}
			});
		}
		return list;
	}

	/**
	 * Builds a two-level tree: one node per test under a fixed root, and one child per method. A
	 * method's label is its name, joined to its description with "-" when the description is
	 * non-empty, so "run" with "warm up" gives "run-warm up".
	 */
	private JTree initTree(List<BenchTestConfig> tcds) {
		if (Toolkit.isEmpty(tcds)) {
			tree.setModel(null);
			return tree;
		}
		CheckNode root = new CheckNode("所有的测试用例");
		for (BenchTestConfig tsd : tcds) {
			CheckNode treeNode = new CheckNode();
			treeNode.setUserObject(tsd.getName());
			root.add(treeNode);
			Map<String, String> tms = tsd.getMethods();
			if (tms != null && tms.size() > 0) {
				for (String tm : tms.keySet()) {
					CheckNode methodNode = new CheckNode();
					treeNode.add(methodNode);
					String text = tm;
					String td = tms.get(tm);
					if (td != null && !td.equals("")) {
						text = text + "-" + td;
					}
					methodNode.setUserObject(text);
				}
			}
		}
		tree.setModel(new DefaultTreeModel(root));
		// Sets the tree line colour through UIManager, which affects every tree created afterwards
		// under this look and feel, not only this one.
		UIManager.put("Tree.hash", new ColorUIResource(Color.white));
		ImageIcon rootImage = ImageLoader.loadImage("test/rootcase.png");
		ImageIcon testImage = ImageLoader.loadImage("test/testcase.png");
		ImageIcon methodImage = ImageLoader.loadImage("test/methodcase.png");
		tree.setCellRenderer(new CheckRenderer(rootImage, testImage,
				methodImage));

		tree.expandPath(new TreePath(root));
		// A new NodeSelectionListener is added on each call, so calling doLoad more than once
		// stacks listeners on the same tree.
		tree.addMouseListener(new NodeSelectionListener(tree));
		return tree;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(selBtn)) {
			doSel();
		} else if (e.getSource().equals(upBtn)) {
			doUp();
		} else if (e.getSource().equals(downBtn)) {
			doDown();
		} else if (e.getSource().equals(runBtn)) {
			doRun();
		} else if (e.getSource().equals(reportBtn)) {
			doReport();
		}

	}

	/**
	 * Copies the checked test-level nodes, the direct children of the root, into the list; method
	 * nodes are not read. The list is cleared first, so any order set with up and down is lost on
	 * reselect.
	 */
	private void doSel() {
		if (Toolkit.isEmpty(tree) || Toolkit.isEmpty(tree.getModel()))
			return;
		CheckNode root = (CheckNode) tree.getModel().getRoot();
		Enumeration<?> nodes = root.children();
		List<String> selected = new ArrayList<String>();
		while (nodes.hasMoreElements()) {
			CheckNode node = (CheckNode) nodes.nextElement();
			if (node.isSelected())
				selected.add((String) node.getUserObject());
		}
		model.clear();
		if (selected.size() > 0)
			for (String testName : selected) {
				IconLabel label = new IconLabel();
				label.setText(testName);
				ImageIcon userIcon = ImageLoader.loadImage("testcase.png");
				label.setIcon(userIcon);
				model.addElement(label);
			}
		List<HashVO> servers = getSelectedSers();
		enableBtn(!Toolkit.isEmpty(selected) && !Toolkit.isEmpty(servers));
		// Reordering is only offered with two or more entries.
		upBtn.setEnabled(selected.size() > 1);
		downBtn.setEnabled(selected.size() > 1);
	}

	/**
	 * Swaps the selected entry with the one above it and moves the selection along; index 0, or -1
	 * when nothing is selected, does nothing.
	 */
	private void doUp() {
		int index = list.getSelectedIndex();
		if (index > 0) {
			Object curr = list.getSelectedValue();
			Object pre = model.getElementAt(index - 1);
			model.setElementAt(curr, index - 1);
			model.setElementAt(pre, index);
			list.setSelectedIndex(index - 1);
		}
	}

	private void doDown() {
		int index = list.getSelectedIndex();
		// For a 3-entry list, index 2 fails this check because it is already last, and -1 means
		// nothing is selected.
		if (index > -1 && index < model.size() - 1) {
			Object curr = list.getSelectedValue();
			Object after = model.getElementAt(index + 1);
			model.setElementAt(curr, index + 1);
			model.setElementAt(after, index);
			list.setSelectedIndex(index + 1);
		}
	}

	/**
	 * Sends one bentchTest call per selected server, with that server's host and port and the
	 * whole ordered test-name array; the reply is ignored, and the dialog only reports that the
	 * command was sent.
	 */
	private void doRun() {
		List<HashVO> servers = getSelectedSers();
		String[] testcases = getSelectedTests();
		for (HashVO vo : servers) {
			String host = vo.getStringValue("主机");
			String port = vo.getStringValue("端口");
			// Array.newInstance(String.class, 1).getClass() is String[].class, which matches the
			// testcases argument.
			Class<?>[] paramType = new Class[] { String.class, String.class,
					Array.newInstance(String.class, 1).getClass() };
			Object[] param = new Object[] { host, port, testcases };
			String methodName = "bentchTest";
			callRemote(methodName, paramType, param);
		}
		JOptionPane.showMessageDialog(this, "测试命令开始执行,请稍后查看测试结果!");
	}

	private List<HashVO> getSelectedSers() {
		List<HashVO> ss = new ArrayList<HashVO>();
		if (Toolkit.isEmpty(servers))
			return ss;
		for (JCheckBox cb : servers.keySet()) {
			if (cb.isSelected())
				ss.add(servers.get(cb));
		}
		return ss;
	}

	private String[] getSelectedTests() {
		if (model.size() == 0)
			return new String[0];
		String[] tests = new String[model.size()];
		for (int i = 0; i < model.size(); i++) {
			IconLabel il = (IconLabel) model.elementAt(i);
			tests[i] = il.getText();
		}
		return tests;
	}

	/**
	 * For each selected server, asks benchTestReport for the address of the report host and opens
	 * the report page in a browser through cmd /c start.
	 */
	private void doReport() {
		List<HashVO> servers = getSelectedSers();
		if (Toolkit.isEmpty(servers)) {
			JOptionPane.showMessageDialog(this, "没有选择服务器！");
			return;
		}

		for (HashVO vo : servers) {
			String host = vo.getStringValue("主机");
			String server = vo.getStringValue("服务名");
			String methodName = "benchTestReport";
			Class<?>[] paramType = new Class[] { String.class, String.class };
			Object[] param = new String[] { host, server };
			// A null reply means the server has no results; the user is told, and the loop moves
			// on to the next server.
			String remote = (String) callRemote(methodName, paramType, param);
			if (remote == null) {
				JOptionPane.showMessageDialog(this, server + " 无测试结果！");
				continue;
			}
			try {
				String url = getReportUrl(remote, server);
				// UnsupportedEncodingException from getReportUrl is a subclass of IOException, so
				// it is caught here too; either failure is printed and the next server is still
				// processed.
				Runtime.getRuntime().exec(
						new String[] { "cmd", "/c", "start", "iexplore.exe", url });
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	private static String getReportUrl(String remote, String server)
			throws URISyntaxException, UnsupportedEncodingException {
		URI uri = new URI("http", remote, null, null, null).parseServerAuthority();
		if (uri.getHost() == null)
			throw new URISyntaxException(remote, "missing host");
		StringBuilder url = new StringBuilder("http://").append(uri.getHost());
		if (uri.getPort() != -1)
			url.append(':').append(uri.getPort());
		// URLEncoder produces form encoding and turns spaces into "+"; replacing those with "%20"
		// makes the name a valid path segment, and a literal plus was already encoded as "%2B", so
		// it is not affected.
		url.append("/benchreport/").append(
				URLEncoder.encode(server, "UTF-8").replace("+", "%20"));
		return url.toString();
	}

	/**
	 * Addresses the request to the "benchtest" service, with the domain that ResourceManager
	 * resolves from this.domain; the reply comes back unchanged and the caller casts it.
	 */
	public Object callRemote(String methodName, Class<?>[] paramType,
			Object[] param) {
		RequestInfo request = new RequestInfo();
		request
				.setDomain(ResourceManager.getInstance().getDomain(
						this.domain));
		request.setServiceName("benchtest");
		request.setMethodName(methodName);
		request.setParametertypes(paramType);
		request.setParameter(param);
		request.setResource(resource);
		return URLCommuniatcor.remoteCall(request, ResourceManager.getInstance()
				.getDomain(this.domain).getRequestURL());
	}

	public void doLoad() {
		initTree(getTestItems());
	}

	/**
	 * Runs on server checkbox changes and enables run and report only when at least one server is
	 * checked and the list holds at least one test.
	 */
	public void itemStateChanged(ItemEvent e) {
		List<HashVO> servers = getSelectedSers();
		String[] testcases = getSelectedTests();
		enableBtn(!Toolkit.isEmpty(servers) && !Toolkit.isEmpty(testcases));
	}

	/**
	 * Run and report are always enabled or disabled together.
	 */
	private void enableBtn(boolean enable) {
		runBtn.setEnabled(enable);
		reportBtn.setEnabled(enable);
	}
}
