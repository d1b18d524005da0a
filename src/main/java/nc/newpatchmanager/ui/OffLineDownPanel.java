/*
 * Provides a Swing panel that queries a patch server over HTTP for a project's patches, lists them
 * in a checkbox table, saves the ticked ones into a chosen folder and reports each saved patch
 * back to the server. The constructor reads the server address from an XML client config and the
 * project ids from a text config, then builds three regions. A query sends a URL through
 * URLCommuniatcor.remoteCall, and a List of maps in reply becomes an EditTableModel. A download
 * walks the ticked rows on a worker thread: it fetches the bytes, writes the file, then calls the
 * status service, posting progress to a modal dialog. patch_server_ip must be non-empty for every
 * server call except the connection test, yet each URL is built from the editable address box;
 * filesavepatch keeps the folder once it has been chosen.
 */
package nc.newpatchmanager.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Text2HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.ClientEnv;
import nc.newpatchmanager.service.FileVO;
import nc.ui.pub.lang.LangResUtil;

/**
 * The class is its own ActionListener, so one actionPerformed tells the test, query and download
 * buttons apart by the event source.
 */
@SuppressWarnings("all")
public class OffLineDownPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = -5542155792638856292L;

	private JButton testConnBtn = null;

	private JButton queryBtn = null;

	private JComboBox projectbx = null;

	private JButton okBtn = null;

	private JScrollPane scrollPane = null;

	private JTable patchtable = null;

	private JComboBox timecombox = null;

	private JCheckBox isloadcheckbox = null;

	private JComboBox addrCbx = null; // 连接地址文本框

	/**
	 * Holds the folder picked through setFileSavePath and keeps it for the panel's lifetime, so
	 * only the first download asks; downloadPatch appends a trailing slash to it.
	 */
	private String filesavepatch = null;

	/**
	 * Holds the patchip value read by setPatchInfo; it seeds the address box, and query, download
	 * and status calls check it before building their URLs from the box's current text instead.
	 */
	private String patch_server_ip = null;

	/**
	 * Holds thirteen titles in the same order as the 13-slot rows built by updateTableVo: index 0
	 * is the checkbox, index 5 the patch id and index 6 the file name used by downloads.
	 */
	private final String[] tableheader = new String[] {
			LangResUtil.getInstance().getRes("是否上传"),
			LangResUtil.getInstance().getRes("cq问题号"),
			LangResUtil.getInstance().getRes("cq名称"),
			LangResUtil.getInstance().getRes("cq问题描述信息"),
			LangResUtil.getInstance().getRes("是否已经下载过"),
			LangResUtil.getInstance().getRes("补丁id"),
			LangResUtil.getInstance().getRes("补丁名称"),
			LangResUtil.getInstance().getRes("补丁类型"),
			LangResUtil.getInstance().getRes("补丁所属模块"),
			LangResUtil.getInstance().getRes("补丁对应产品版本"),
			LangResUtil.getInstance().getRes("补丁描述信息"),
			LangResUtil.getInstance().getRes("补丁上传时间"),
			LangResUtil.getInstance().getRes("补丁文件下载路径") };

	/**
	 * One waiting dialog is reused by every connection test. Field initializers run before the
	 * constructor body, so the owner lookup happens while the panel has no window and falls back
	 * to JOptionPane's root frame.
	 */
	WaitingDialog testdlg = new WaitingDialog(
			JOptionPane.getFrameForComponent(this));

	/**
	 * setPatchInfo has to run before init, because init reaches getAddressCombox, which adds
	 * patch_server_ip as its first item.
	 */
	public OffLineDownPanel() {
		super();
		setPatchInfo();
		init();
	}

	private void init() {
		this.setLayout(new BorderLayout());
		this.add(getNorthPanel(), BorderLayout.NORTH);
		this.add(getCenterPanel(), BorderLayout.CENTER);
		this.add(getSouthPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Only the first 'patch' record's patchip is used. On an error the message is shown and
	 * patch_server_ip stays null, which later stops query, download and status calls with a
	 * message.
	 */
	private void setPatchInfo() {
		try {
			HashVO[] vos = Xml2HashVO
					.convertToVO(IConfigConst.PATCH_CLIENT_INFO, "patch");
			if (!Toolkit.isEmpty(vos)) {
				patch_server_ip = vos[0].getStringValue("patchip");
			}
		} catch (Exception e) {
			JOptionPane.showConfirmDialog(this, e.getMessage());
		}
	}

	private JScrollPane getCenterPanel() {
		scrollPane = new JScrollPane();
		scrollPane.setViewportView(getTable());
		scrollPane
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setBorder(BorderFactory.createTitledBorder(LangResUtil
				.getInstance().getRes("补丁服务器查询结果")));
		return scrollPane;
	}

	private JPanel getSouthPanel() {
		okBtn = new JButton(LangResUtil.getInstance().getRes("下载"));
		okBtn.setPreferredSize(new Dimension(80, 20));
		okBtn.addActionListener(this);
		JPanel btnPnl = new JPanel();
		btnPnl.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 10));
		btnPnl.add(okBtn);
		return btnPnl;
	}

	/**
	 * Built lazily so that updateTableVo and the other callers share one table; a press with click
	 * count 2 opens the row's detail view.
	 */
	private JTable getTable() {
		if (patchtable == null) {
			patchtable = new JTable();
			patchtable.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if (e.getClickCount() == 2) {
						showPatchDetailMessage(patchtable);
					}
				}
			});
		}
		return patchtable;
	}

	/**
	 * Copies columns 1 to 12 of the selected row into a HashVO keyed by localized labels and shows
	 * it as XML; the checkbox column is left out. With no selection rowid is -1, getDataByRowid
	 * returns null and the dialog shows an empty record.
	 */
	private void showPatchDetailMessage(JTable table) {
		int rowid = table.getSelectedRow();
		TableModel model = table.getModel();
		if (model instanceof EditTableModel) {
			Object[] obj = ((EditTableModel) model).getDataByRowid(rowid);
			HashVO vo = new HashVO();
			if (obj != null) {
				vo.setAttributeValue(
						LangResUtil.getInstance().getRes("cq问题号"), obj[1]);
				vo.setAttributeValue(
						LangResUtil.getInstance().getRes("cq问题名称"), obj[2]);
				vo.setAttributeValue(
						LangResUtil.getInstance().getRes("cq问题描述信息"), obj[3]);
				vo.setAttributeValue(
						LangResUtil.getInstance().getRes("是否已经下载过"), obj[4]);
				vo.setAttributeValue(
						LangResUtil.getInstance().getRes("补丁id"), obj[5]);
				vo.setAttributeValue(
						LangResUtil.getInstance().getRes("补丁名称"), obj[6]);
				vo.setAttributeValue(
						LangResUtil.getInstance().getRes("补丁类型"), obj[7]);
				vo.setAttributeValue(
						LangResUtil.getInstance().getRes("补丁所属模块"), obj[8]);
				vo.setAttributeValue(
						LangResUtil.getInstance().getRes("补丁对应产品版本"), obj[9]);
				vo.setAttributeValue(
						LangResUtil.getInstance().getRes("补丁描述信息"), obj[10]);
				vo.setAttributeValue(
						LangResUtil.getInstance().getRes("补丁上传时间"), obj[11]);
				vo.setAttributeValue(
						LangResUtil.getInstance().getRes("补丁文件下载路径"), obj[12]);
			}
			final DetailDialog dialog = new DetailDialog(
					JOptionPane.getFrameForComponent(this));
			// setVisible on a modal dialog blocks this thread until it closes, so the text is
			// filled in from a thread started just before.
			new Thread(new Runnable() {

				@Override
				public void run() {
					dialog.setText(vo.toXml0());
				}
			}).start();
			dialog.setModal(true);
			dialog.setVisible(true);
		}
	}

	/**
	 * Filled from getProjectInfo; a null result leaves the list empty, but the box stays editable
	 * so an id can be typed.
	 */
	private JComboBox getProjectCombox() {
		if (this.projectbx == null) {
			this.projectbx = new JComboBox<String>();
			this.projectbx.setPreferredSize(new Dimension(350, 20));
			String[] pk_projects = getProjectInfo();
			if (pk_projects != null && pk_projects.length > 0) {
				for (String pk_project : pk_projects) {
					this.projectbx.addItem(pk_project);
				}
			}
			this.projectbx.setEditable(true);// 支持手动输入项目id
		}
		return this.projectbx;
	}

	/**
	 * Stacks three equal rows: the project id, the address with the test button, and the time
	 * choice, the downloaded-patches flag and the query button.
	 */
	private JPanel getNorthPanel() {
		JPanel importPnl = new JPanel();
		importPnl.setLayout(new GridLayout(3, 1, 0, 0));
		JPanel projectPnl = new JPanel();
		projectPnl.setLayout(new FlowLayout(FlowLayout.LEFT));
		projectPnl.add(new JLabel(LangResUtil.getInstance().getRes("项目id：")));
		projectPnl.add(getProjectCombox());
		projectPnl.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		importPnl.add(projectPnl);
		testConnBtn = new JButton(LangResUtil.getInstance().getRes("测试连接"));
		testConnBtn.setPreferredSize(new Dimension(80, 20));
		testConnBtn.setEnabled(true);
		testConnBtn.addActionListener(this);
		JPanel addrPnl = new JPanel();
		addrPnl.setLayout(new FlowLayout(FlowLayout.LEFT));
		addrPnl.add(new JLabel(LangResUtil.getInstance().getRes("地址：")));
		addrPnl.add(getAddressCombox());
		addrPnl.add(testConnBtn);
		addrPnl.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		JPanel queryPnl = new JPanel();
		queryPnl.setLayout(new FlowLayout(FlowLayout.LEFT));
		queryPnl.add(new JLabel(LangResUtil.getInstance().getRes("补丁查询时间：")));
		queryPnl.add(this.getBeginTimeTxt());
		queryPnl.add(new JLabel(LangResUtil.getInstance().getRes("是否显示已下载")));
		queryPnl.add(this.getIsLoadCheckbox());
		this.queryBtn = new JButton(LangResUtil.getInstance().getRes("查询"));
		this.queryBtn.addActionListener(this);
		queryPnl.add(this.queryBtn);
		importPnl.add(addrPnl);
		importPnl.add(queryPnl);
		return importPnl;
	}

	private JComboBox getAddressCombox() {
		if (this.addrCbx == null) {
			this.addrCbx = new JComboBox<String>();
			this.addrCbx.setPreferredSize(new Dimension(350, 20));
			this.addrCbx.addItem(patch_server_ip);
			this.addrCbx.setEnabled(true);
			this.addrCbx.setEditable(true);// 支持手动输入地址信息
		}
		return this.addrCbx;
	}

	/**
	 * The only choice is the localized 'all' entry, which getBeginTime turns into null.
	 */
	private JComboBox getBeginTimeTxt() {
		if (this.timecombox == null) {
			String[] timeselect = { LangResUtil.getInstance().getRes("所有")
			};
			this.timecombox = new JComboBox<String>(timeselect);
		}
		return this.timecombox;
	}

	private JCheckBox getIsLoadCheckbox() {
		if (this.isloadcheckbox == null) {
			this.isloadcheckbox = new JCheckBox();
		}
		return this.isloadcheckbox;
	}

	/**
	 * Splits the project config on '$' into records and returns each record's pk_project in file
	 * order, or null when there are none.
	 */
	private String[] getProjectInfo() {
		Text2HashVO text2vo = new Text2HashVO();
		HashVO[] vos = text2vo.convertToVO(IConfigConst.PATCH_CLIENT_PROJECT,
				"$");
		if (!Toolkit.isEmpty(vos)) {
			String[] pk_projects = new String[vos.length];
			for (int i = 0; i < vos.length; i++) {
				pk_projects[i] = vos[i].getStringValue("pk_project");
			}
			return pk_projects;
		}
		return null;
	}

	private boolean isPatchAddressNull() {
		if (Toolkit.isEmpty(this.getAddressCombox().getSelectedItem())) {
			return true;
		}
		return false;
	}

	/**
	 * Query and download both stop when the address box is empty; the connection test runs its own
	 * format check instead.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(this.testConnBtn)) {
			testConn();
		} else if (e.getSource().equals(this.queryBtn)) {
			if (isPatchAddressNull()) {
				JOptionPane.showMessageDialog(
						this,
						LangResUtil.getInstance().getRes("没有补丁服务器的连接地址"));
				return;
			}
			queryPatchFromServer();
		} else if (e.getSource().equals(this.okBtn)) {
			if (isPatchAddressNull()) {
				JOptionPane.showMessageDialog(
						this,
						LangResUtil.getInstance().getRes("没有补丁服务器的连接地址"));
				return;
			}
			DownloadPatchFromServer();
		}
	}

	/**
	 * Collects the project, the downloaded flag, the current time and the license flag into
	 * request parameters. Only a List reply replaces the table; an Exception reply or a thrown
	 * error is shown in a dialog.
	 */
	private void queryPatchFromServer() {
		HashMap<String, String> map = new HashMap<String, String>();
		String pk_project = (String) this.getProjectCombox().getSelectedItem();
		String time = (String) this.getBeginTimeTxt().getSelectedItem();
		String begindate = getBeginTime(time);
		String isload = "false";
		boolean isloadflag = this.getIsLoadCheckbox().isSelected();
		if (isloadflag) {
			isload = "true";
		}
		map.put("pk_project", pk_project);
		map.put("isload", isload);
		map.put("enddate", Toolkit.getCurTime());
		// begindate is stored here, but queryPathResult sends a fixed 1970 start date instead of
		// reading this entry.
		map.put("begindate", begindate);
		// 告知服务器当前是否已有license
		boolean ishasLicense=ClientEnv.getInstance().isHasLicense();
		if(ishasLicense){
			map.put("ishaslincense", "true");
		}else{
			map.put("ishaslincense", "false");
		}
		Object obj = null;
		// If remoteCall throws, the message is shown here and obj stays null, so the table is left
		// unchanged below.
		try {
			obj = queryPathResult(map);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(
					null,
					LangResUtil.getInstance().getRes("远程服务查询失败，原因：")
							+ e.getMessage(),
					LangResUtil.getInstance().getRes("查询结果"),
					JOptionPane.INFORMATION_MESSAGE);
		}
		boolean flag = true;
		String msg = null;
		// remoteCall can return an Exception object instead of throwing; that case goes to the
		// dialog below. Any other reply that is not a List, null included, leaves the table as it
		// was.
		if (obj instanceof Exception) {
			flag = false;
			msg = ((Exception) obj).getMessage();
		} else if (obj != null && obj instanceof List) {
			updateTableVo(obj);
		}
		if (!flag) {
			JOptionPane.showMessageDialog(null,
					LangResUtil.getInstance().getRes("远程服务查询失败，原因：") + msg,
					LangResUtil.getInstance().getRes("查询结果"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Works only on ticked rows. For each row it fetches, saves and then reports back; a fetch or
	 * save failure posts its message and moves on to the next row. Progress is the share of rows
	 * reached, so three rows give 33, 66 and 100.
	 */
	private void DownloadPatchFromServer() {
		final TableModel model = this.getTable().getModel();
		if (model instanceof EditTableModel) {
			final Object[][] datas = ((EditTableModel) model).getSelectedData();
			if (datas != null && datas.length > 0) {
				// The dialog is modal, so the worker thread is started before setVisible, which
				// blocks this caller until the dialog closes.
				final ProgressBarDialog progressdlg = new ProgressBarDialog(
						JOptionPane.getFrameForComponent(this), true);
				new Thread(new Runnable() {
					public void run() {
						int value = 0;
						String msg = null;
						FileVO patch = null;
						for (int i = 0; i < datas.length; i++) {
							Object[] data = datas[i];
							value = (i + 1) * 100 / datas.length;
							try {
								msg = LangResUtil.getInstance().getRes("正在下载补丁")
										+ (String) data[5];
								progressdlg.updateProgressValue(value, msg);
								patch = getdownloadfile(data);
								msg = LangResUtil.getInstance().getRes("成功下载补丁")
										+ (String) data[5];
								progressdlg.updateProgressValue(value, msg);
							} catch (RemoteException e) {
								msg = LangResUtil.getInstance().getRes("下载 补丁")
										+ (String) data[5]
										+ LangResUtil.getInstance().getRes("失败,原因：")
										+ e.getMessage();
								progressdlg.updateProgressValue(value, msg);
								continue;
							}
							msg = LangResUtil.getInstance().getRes("正在保存补丁")
									+ (String) data[5];
							progressdlg.updateProgressValue(value, msg);
							// On the first download this call can open the folder chooser, and
							// here it does so from the worker thread.
							try {
								downloadPatch(patch);
								progressdlg.updateProgressValue(value,
										LangResUtil.getInstance().getRes("补丁已经下载到")
												+ filesavepatch
												+ patch.getName());
							} catch (IOException e) {
								msg = LangResUtil.getInstance().getRes("保存补丁")
										+ (String) data[5]
										+ LangResUtil.getInstance().getRes("失败:")
										+ e.getMessage();
								progressdlg.updateProgressValue(value, msg);
								continue;
							}
							msg = LangResUtil.getInstance().getRes("正在回写补丁")
									+ (String) data[5]
									+ LangResUtil.getInstance().getRes("状态");
							progressdlg.updateProgressValue(value, msg);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("patchid", (String) data[5]);
							String pk_project = (String) getProjectCombox()
									.getSelectedItem();
							map.put("pk_project", pk_project);
							// A returned Exception counts as failure and a Boolean as success; any
							// other value, null included, posts no message for this step.
							Object obj = setIsDownLoadState(map);
							if (obj != null && obj instanceof Exception) {
								msg = LangResUtil.getInstance().getRes("回写补丁")
										+ (String) data[5]
										+ LangResUtil.getInstance().getRes("失败,原因：")
										+ ((Exception) obj).getMessage();
								progressdlg.updateProgressValue(value, msg);
							} else {
								if (obj != null && obj instanceof Boolean) {
									msg = LangResUtil.getInstance().getRes("回写补丁")
											+ (String) data[5]
											+ LangResUtil.getInstance().getRes(
													"成功");
									progressdlg.updateProgressValue(value, msg);
								}
							}
						}
					}
				}).start();
				progressdlg.setVisible(true);
			}
		}
	}

	/**
	 * Calls /service/updatedownloadinfo with pk_project and patchid taken from the address box's
	 * text. Only spaces are escaped, as %20. It returns null after a message when patch_server_ip
	 * is empty.
	 */
	private Object setIsDownLoadState(HashMap<String, String> map) {
		String patch_updateurl = (String) this.getAddressCombox()
				.getSelectedItem();
		if (Toolkit.isEmpty(patch_server_ip)) {
			JOptionPane.showMessageDialog(this, LangResUtil.getInstance()
					.getRes("没有服务器的地址"));
			return null;
		}
		String patch_server_update_ip = patch_updateurl.trim()
				+ "/service/updatedownloadinfo";
		String patchupdate_url = patch_server_update_ip + "?pk_project="
				+ map.get("pk_project") + "&patchid=" + map.get("patchid");
		return URLCommuniatcor.remoteCall(null,
				patchupdate_url.replace(" ", "%20"));
	}

	/**
	 * Requests /service/downloadpatch for the id in column 5 under the selected project and reads
	 * the whole body into a FileVO named from column 6. URL, connection and read errors all
	 * surface as RemoteException. It returns null after a message when patch_server_ip is empty.
	 */
	private FileVO getdownloadfile(Object[] obj) throws RemoteException {
		FileVO patch = null;
		String patchdown_url = null;
		String pk_project = (String) this.getProjectCombox().getSelectedItem();
		URL url = null;
		URLConnection conn = null;
		if (Toolkit.isEmpty(patch_server_ip)) {
			JOptionPane.showMessageDialog(this, LangResUtil.getInstance()
					.getRes("没有补丁服务器的地址"));
			return null;
		} else {
			String patch_url = (String) this.getAddressCombox()
					.getSelectedItem();
			String patch_server_down_ip = patch_url.trim()
					+ "/service/downloadpatch";
			Map<String, String> map = new HashMap<String, String>();
			map.put("patchid", (String) obj[5]);
			map.put("pk_project", pk_project);
			patchdown_url = patch_server_down_ip + "?pk_project=" + pk_project
					+ "&patchid=" + (String) obj[5];
		}

		try {
			url = new URL(patchdown_url);
		} catch (MalformedURLException e1) {
			throw new RemoteException(e1.getMessage());
		}
		try {
			conn = url.openConnection();
		} catch (IOException e) {
			throw new RemoteException(e.getMessage());
		}

		ObjectOutputStream outPut = null;
		ObjectInputStream input = null;
		InputStream in = null;
		conn.setDoInput(true);
		conn.setDoOutput(true);
		try {
			in = conn.getInputStream();
			patch = new FileVO();
			patch.setContent(getFileBytes(in));
			// getFileBytes returns null rather than throwing on a read error, so that case is
			// turned into an IOException here and then a RemoteException below.
			if (patch.getContent() == null) {
				throw new IOException(LangResUtil.getInstance().getRes("未知IO错误！"));
			}
			patch.setFileSize(patch.getContent().length);
			patch.setName((String) obj[6]);
			patch.setId((String) obj[5]);
			patch.setPk_project(pk_project);
			return patch;
		} catch (IOException ex) {
			throw new RemoteException(ex.getMessage());
		}
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, so a 2500-byte body takes reads
	 * of 1024, 1024 and 452. The input is closed in every case, and any error yields null.
	 */
	private byte[] getFileBytes(InputStream is) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[1024];
			int i = 0;
			while ((i = is.read(buf)) != -1) {
				bos.write(buf, 0, i);
			}
			byte[] b = bos.toByteArray();
			return b;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			}
			catch (Exception e) {
			}
			try {
				bos.close();
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Accepts directories and files whose lowercased extension is exactly zip.
	 */
	private class PatchFileFilter extends FileFilter {
		public boolean accept(File f) {
			if (f.isDirectory()) {
				return true;
			}
			String extension = getExtension(f);
			if (extension != null) {
				if (extension.equals("zip")) {
					return true;
				} else {
					return false;
				}
			}
			return false;
		}

		public String getDescription() {
			return "zip";
		}

		/**
		 * Returns the text after the last dot, lowercased, or null when there is no dot or the dot
		 * is first or last: 'a.ZIP' gives 'zip', while '.zip' and 'a.' give null.
		 */
		private String getExtension(File f) {
			String ext = null;
			String name = f.getName();
			int dot = name.lastIndexOf('.');
			if ((dot > 0) && (dot < (name.length() - 1)))
				ext = name.substring(dot + 1).toLowerCase();
			return ext;
		}
	}

	/**
	 * Asks for a directory. A cancel, no selection or a non-directory leaves filesavepatch
	 * unchanged, and downloadPatch then raises an IOException.
	 */
	private void setFileSavePath() {
		JFileChooser chooser = new JFileChooser();

		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogTitle(LangResUtil.getInstance().getRes(
				LangResUtil.getInstance().getRes("选择补丁文件保存路径")));

		int returnVal = chooser.showSaveDialog(this);

		File file = chooser.getSelectedFile();

		if (file == null) {
			return;
		}

		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}
		if (file.isDirectory()) {
			this.filesavepatch = file.getAbsolutePath();
		}
	}

	/**
	 * Writes the content under filesavepatch, choosing the folder first if none is set. The name
	 * is adjusted for extension and must resolve inside that folder; any existing file of the same
	 * name is replaced.
	 */
	private void downloadPatch(FileVO filevo) throws IOException {
		if (!Toolkit.isEmpty(filevo)) {
			if (Toolkit.isEmpty(this.filesavepatch)) {
				setFileSavePath();
				if (Toolkit.isEmpty(this.filesavepatch)) {
					throw new IOException(LangResUtil.getInstance().getRes(
							"选择补丁文件保存路径"));
				}
			}
			if (!filesavepatch.endsWith("/")) {
				filesavepatch = filesavepatch + "/";
			}
			String filename = filevo.getName();
			// A name ending in rar loses its last four characters, so 'p1.rar' becomes 'p1', and
			// the check below then gives 'p1.zip'.
			if (filename.endsWith("rar")) {
				filename = filename.substring(0, filename.length() - 4);
			}
			File baseDir = new File(filesavepatch).getCanonicalFile();
			File file = new File(filesavepatch + filename);
			// Any name not ending in zip or jar gets '.zip' appended to its canonical path.
			if (!file.getName().endsWith("zip") && !filename.endsWith("jar")) {
				file = new File(file.getCanonicalPath() + ".zip");
			}
			// Both paths are canonical here, so a name such as '../x.zip' resolves to the folder's
			// parent and is rejected with an IOException carrying the name.
			if (!isInsideFolder(baseDir, file.getCanonicalFile())) {
				throw new IOException(filename);
			}
			if (file.exists()) {
				file.delete();
			}

			Toolkit.writeFile(file.getCanonicalPath(), filevo.getContent());
		}
	}

	/**
	 * Walks up the parents of file and compares each one to baseDir; equals compares paths, so
	 * both must be canonical to match. A file directly inside baseDir matches at the first step,
	 * but baseDir itself never matches because only its parents are checked.
	 */
	private static boolean isInsideFolder(File baseDir, File file) {
		for (File f = file.getParentFile(); f != null; f = f.getParentFile()) {
			if (f.equals(baseDir)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps each server record to a 13-slot row in header order. The checkbox starts ticked only
	 * when isdownload is exactly "false", so records flagged otherwise or lacking the flag start
	 * unticked. A null or empty list installs an empty model.
	 */
	private void updateTableVo(Object objs) {
		List<Map<String, String>> list = (List<Map<String, String>>) objs;
		if (list != null && list.size() > 0) {
			Object[][] tabledata = new Object[list.size()][];
			int i = 0;
			for (Map<String, String> map : list) {
				Object[] obj = new Object[13];
				if ("false".equals(map.get("isdownload"))) {
					obj[0] = new Boolean(true);
				} else {
					obj[0] = new Boolean(false);
				}
				obj[1] = map.get("cqid");
				obj[2] = map.get("cqname");
				obj[3] = map.get("cqdesc");
				obj[4] = map.get("isdownload");
				obj[5] = map.get("patchid");
				obj[6] = map.get("patchname");
				obj[7] = map.get("patchtype");
				obj[8] = map.get("patchmodule");
				obj[9] = map.get("patchversion");
				obj[10] = map.get("patchdesc");
				obj[11] = map.get("patchdate");
				obj[12] = map.get("patchfile");
				tabledata[i] = obj;
				++i;
			}
			// A new model replaces the old one along with its column settings, so the checkbox
			// editor for column 0 has to be set again after each query.
			EditTableModel model = new EditTableModel(tableheader, tabledata);
			patchtable.setModel(model);
			JCheckBox box = new JCheckBox();
			patchtable.getColumnModel().getColumn(0)
					.setCellEditor(new DefaultCellEditor(box));
			patchtable.updateUI();
		} else {
			patchtable.setModel(new EditTableModel(tableheader, null));
		}
	}

	/**
	 * Serves the row arrays as given. Only column 0 is editable and it is typed Boolean, so it
	 * renders as a checkbox; setValueAt writes into the same arrays that getSelectedData later
	 * reads.
	 */
	class EditTableModel extends AbstractTableModel {
		private String[] columnames = null;

		private Object[][] data = null;

		public EditTableModel(String[] columnames, Object[][] data) {
			this.columnames = columnames;
			this.data = data;
		}

		/**
		 * Returns null for -1, the value JTable reports when no row is selected.
		 */
		public Object[] getDataByRowid(int rowid) {
			if (data != null && rowid != -1) {
				return data[rowid];
			}
			return null;
		}

		public int getRowCount() {
			if (data != null) {
				return data.length;
			}
			return 0;
		}

		public int getColumnCount() {
			return columnames.length;
		}

		public String getColumnName(int column) {
			return columnames[column];
		}

		public Class getColumnClass(int columnIndex) {
			if (columnIndex == 0) {
				return Boolean.class;
			}
			return String.class;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			if (data != null) {
				return data[rowIndex][columnIndex];
			}
			return null;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				return true;
			}
			return false;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			data[rowIndex][columnIndex] = aValue;
		}

		/**
		 * Returns the row arrays whose column 0 is true. A model with no rows gives null, which
		 * makes the download do nothing; rows with none ticked give an empty array.
		 */
		public Object[][] getSelectedData() {
			List<Object[]> list = new ArrayList<Object[]>();
			if (data != null && data.length != 0) {
				for (Object[] obj : data) {
					if ((Boolean) obj[0]) {
						list.add(obj);
					}
				}
				return list.toArray(new Object[0][]);
			}
			return null;
		}
	}

	/**
	 * Compares the choice with literal labels for week, month and year, plus the localized 'all'.
	 * 'all' gives null; any other unmatched value gives the current time in yyyy-MM-dd HH:mm:ss
	 * form.
	 */
	private String getBeginTime(String time) {
		Calendar calendar = Calendar.getInstance();
		if ("一星期".equals(time)) {
			calendar.roll(Calendar.DAY_OF_YEAR, -7);
		} else if ("一个月".equals(time)) {
			calendar.add(Calendar.MONTH, -1);
		} else if ("一年".equals(time)) {
			calendar.add(Calendar.YEAR, -1);
		} else if ((LangResUtil.getInstance().getRes("所有")).equals(time)) {
			return null;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime())
				.toString();
	}

	/**
	 * Builds the /service/querypatchinfo URL from the address box's text with a fixed begindate of
	 * 1970-01-01 00:00:00. Its space, like any other in the URL, becomes %20 before remoteCall.
	 * The method returns null after a message when patch_server_ip is empty.
	 */
	private Object queryPathResult(HashMap<String, String> map) {
		Object obj = null;
		String patch_url = null;
		if (Toolkit.isEmpty(patch_server_ip)) {
			JOptionPane.showMessageDialog(this, LangResUtil.getInstance()
					.getRes("没有补丁服务器的连接地址"));
			return null;
		} else {
			patch_url = (String) this.getAddressCombox().getSelectedItem();
		}
		String patchquery_url = patch_url.trim() + "/service/querypatchinfo?"
				+ "pk_project=" + map.get("pk_project") + "&isload="
				+ map.get("isload") + "&enddate=" + map.get("enddate")
				+ "&begindate=" + "1970-01-01 00:00:00"
				+ "&ishaslincense="+ map.get("ishaslincense");// 是否有license的标志
		obj = URLCommuniatcor.remoteCall(null,
				patchquery_url.replace(" ", "%20"));
		return obj;
	}

	private boolean checkServerPath(String url) {
		if (Toolkit.isEmpty(url)) {
			return false;
		}
		return url.matches("ftp://(\\w+:\\w+@)?\\w+.*|http://\\w+.*");
	}

	private void testConn() {
		String url = (String) addrCbx.getSelectedItem();
		int tmpport = 80;
		if (!checkServerPath(url)) {
			JOptionPane.showMessageDialog(null, LangResUtil.getInstance()
					.getRes("地址不合法"), LangResUtil.getInstance().getRes(
					"测试结果"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try {
			if (url.startsWith("ftp://")) {
				url = url.substring(6);
				tmpport = 21;
			} else if (url.startsWith("http://")) {
				url = url.substring(7);
				tmpport = 80;
			}

			// beginIndex skips any user:password@. When the only ':' sits inside those credentials
			// it lies before beginIndex, so the default port is kept and the host ends at the
			// first '/'.
			int beginIndex = url.indexOf("@") + 1;
			int endIndex = url.lastIndexOf(":");
			if (endIndex >= 0 && endIndex >= beginIndex) {
				tmpport = Integer.parseInt(url.substring(endIndex + 1,
						url.indexOf("/") > 0 ? url.indexOf("/") : url.length()));
			} else {
				endIndex = url.indexOf("/");
				if (endIndex < 0) {
					endIndex = url.length();
				}
			}
			final String ip = url.substring(beginIndex, endIndex);
			final int port = tmpport;
			// The socket attempt runs off the event thread. The result goes back through
			// invokeLater, which disposes the dialog and shows it, while setVisible below blocks
			// on the modal dialog.
			new Thread(new Runnable() {
				public void run() {
					testdlg.updateMessage(LangResUtil.getInstance().getRes("正在测试"));
					String result = LangResUtil.getInstance().getRes("测试成功！");
					SocketAddress addr = new InetSocketAddress(ip, port);
					Socket socket = new Socket();
					try {
						socket.connect(addr, 1000);
					} catch (Exception e) {
						result = LangResUtil.getInstance().getRes("测试失败！");
					} finally {
						try {
							socket.close();
						} catch (IOException e) {
						}
					}
					final String testresult = result;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							testdlg.dispose();
							JOptionPane.showMessageDialog(null, testresult,
									LangResUtil.getInstance().getRes("测试结果"),
									JOptionPane.INFORMATION_MESSAGE);
						}
					});
				}
			}).start();
			testdlg.setVisible(true);

		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, LangResUtil.getInstance()
					.getRes("测试失败！"), LangResUtil.getInstance().getRes("测试结果"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * A modal dialog with an indeterminate bar; the window's close button does nothing, so only
	 * the test thread's dispose ends it.
	 */
	class WaitingDialog extends JDialog {
		private static final long serialVersionUID = 1L;

		private final JProgressBar progressBar;

		private final JLabel label;

		public WaitingDialog(Frame owner) {
			super(owner, true);
			setResizable(false);
			setTitle(LangResUtil.getInstance().getRes("提示"));
			getContentPane().setLayout(null);
			setSize(440, 100);
			progressBar = new JProgressBar();
			progressBar.setBounds(10, 30, 370, 20);
			getContentPane().add(progressBar);
			progressBar.setIndeterminate(true);
			label = new JLabel();
			label.setText(LangResUtil.getInstance().getRes("耗时操作，运行中，请等候！"));
			label.setBounds(10, 0, 528, 24);
			getContentPane().add(label);
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			setLocationRelativeTo(getOwner());
		}

		public void updateMessage(String msg) {
			label.setText(msg);
		}
	}

	/**
	 * Shows the panel in a bare frame so it can run on its own.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		OffLineDownPanel panel = new OffLineDownPanel();
		frame.add(panel);
		frame.setVisible(true);
	}
}
