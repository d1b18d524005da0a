/*
 * Drives a patch-management tab in a monitoring client. It registers a table for one service
 * resource, fills it from remote "patchmanager" calls, and turns button and pop-up menu actions
 * into remote delete, upload, download, apply, rollback, deploy and similar requests. Every server
 * call goes through callRemoteMethod, which wraps the method name and arguments in a RequestInfo;
 * callers inspect the returned object's type instead of catching exceptions. setServiceResource
 * must run first, because it stores the resource, domain and work pane that later calls read.
 * After each successful change the table is reloaded through updateData, and updateVosCurIdx
 * reshapes rows into localized columns, marking applied ids with a leading "*".
 */
package nc.patchmanager.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import nc.monitor.Exception.RemoteException;
import nc.monitor.Exception.SecurityNotPermissionException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.loganalyze.Filter;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.ComponentCreator;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.TablePanel;
import nc.monitor.ui.pub.WorkTabbedPane;
import nc.patchmanager.service.FileVO;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.CustomizeProp;
import nc.ui.pub.beans.MessageDialog;
import nc.ui.pub.lang.LangResUtil;

import sun.net.ftp.FtpLoginException;

/**
 * Also serves as the comparator for operation-log rows, ordering them by operation time with the
 * newest first; the patch list uses its own comparator instead.
 */
public class PatchManagerEventHandler extends DefaultEventHandler implements Comparator<HashVO>{
	/**
	 * Holds "." until a path is chosen, and selectPatch treats "." as unset and reads the saved
	 * CUST_PROP_PATCH_PATH instead. An upload stores the parent folder of the chosen file here,
	 * while a download stores the full file path.
	 */
	private String filebase = ".";//补丁所在目录
	private ServiceResource resource = null;//服务资源
	private String domain = null;//服务所在运维域
	private WorkTabbedPane workPane = null;//服务所在面板
	/**
	 * This cap applies only while isFirst is true; see updateVosCurIdx.
	 */
	private static int showSize = 50;//初始显示补丁数目
	/**
	 * Becomes false only once a load has actually been cut to showSize. A first load of 50 rows or
	 * fewer leaves the cap armed for the next load.
	 */
	private boolean isFirst = true;
	private IClientController controller;
	
	@Override
	public void setServiceResource(String domain, ServiceResource resource,
			IClientController controller) {
		this.resource = resource;
		this.domain = domain;
		this.controller = controller;
		//如果启动时登陆失败，则直接返回
		Class[] cs = null;
		Object[] os = null;
		cs = new Class[]{Filter[].class, int.class};
		os = new Object[2];
		os[1] = -1;
		Object oIn = callRemoteMethod("queryPatchByCount", cs, os);
		if (oIn instanceof SecurityNotPermissionException) {
			return;
		}
		// The title produced here names both the inserted tab and the Stat registered below.
		String title = resource.getDisplayName() + "-patch";
		title = StatContext.getInstance().getTitle(title);
		JPopupMenu popMenu = ComponentCreator.createPopMenu(new PatchManagerController().getPopFunctions(), this);
		// The tab is inserted empty, with the pop-up menu built from PatchManagerController; its
		// rows arrive only through updateVosCurIdx at the end.
		StatContext.getInstance().getWorkPane().insertVOs(null, title, false, popMenu, controller.getIcon());
		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setResource(resource);
		stat.setController(controller);
		stat.setHelpMsg(title);
		stat.setDomain(domain);
		StatContext.getInstance().refreshStat(stat);
		// workPane must be assigned before any selection or duplicate-id check, because
		// getSelectPatch, checkPatch and checkHttpUrl all read the table through it.
		this.workPane = StatContext.getInstance().getWorkPane();
		// A non-null result that is not a HashVO[] is taken as an error and shown as text. Null or
		// an array goes to updateVosCurIdx, which clears the table for null or empty input.
		if (oIn != null && !(oIn instanceof HashVO[]))
			JOptionPane.showMessageDialog(this.mf, oIn.toString());
		else
			updateVosCurIdx((HashVO[])oIn);
	}
	
	/**
	 * Reloads the whole list with no filters. doRefresh and every successful change call this, so
	 * any filters set through queryPatch are dropped.
	 */
	public void updateData() {
		updateData(null);
	}
	
	/**
	 * Sends the filters (or null) with a count of -1. Only a RemoteException result is reported;
	 * any other result is cast to HashVO[] and shown.
	 */
	public void updateData(Filter[] filters) {
		Class[] cs = {Filter[].class, int.class};
		Object[] os = new Object[]{filters, -1};
		Object oIn = callRemoteMethod("queryPatchByCount", cs, os);
		if (oIn instanceof RemoteException) {
			JOptionPane.showMessageDialog(this.mf, oIn.toString());
		} else
			updateVosCurIdx((HashVO[])oIn);
	}
	
	/**
	 * Rebuilds each server row into a new HashVO whose attribute names are localized labels, so
	 * later lookups must use the same getRes keys. Missing optional fields become the text "null",
	 * and a missing applytime becomes "0". The file name is kept as a hidden attribute so remote
	 * calls can send it back. Example: a row with id "P1" and apply "true" shows id "*P1" and 已应用
	 * "true".
	 */
	private void updateVosCurIdx(HashVO[] vos){
		if(!Toolkit.isEmpty(vos)){
			List<HashVO> newVos = new ArrayList<HashVO>();
			for(HashVO vo : vos){
				HashVO newVO = new HashVO();
				// The "*" marks applied patches in the id column. delPatch, downloadPatch,
				// applyPatch and rollbackPatch strip it before sending the id back to the server.
				if(vo.getStringValue("apply").equals("true"))
					newVO.setAttributeValue("id",  "*" + vo.getStringValue("id"));
				else
					newVO.setAttributeValue("id", vo.getStringValue("id"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("补丁名"), vo.getStringValue("patchname"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("已应用"), vo.getStringValue("apply"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("已备份"), vo.getStringValue("backup"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("适用版本"), vo.getStringValue("applyversion"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("应用时间"), vo.getStringValue("applytime")==null?"0":vo.getStringValue("applytime"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("模块"), vo.getStringValue("modules")==null?"null":vo.getStringValue("modules"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("资源"), vo.getStringValue("resource")==null?"null":vo.getStringValue("resource"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("需部署"), vo.getStringValue("needdeploy"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("需重新生成LoginJar"), vo.getStringValue("needrecreatedloginjar"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("生成时间"), vo.getStringValue("time"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("上传时间"), vo.getStringValue("ts"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("提供者"), vo.getStringValue("provider")==null?"null":vo.getStringValue("provider"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("部门"), vo.getStringValue("department")==null?"null":vo.getStringValue("department"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("描述"), vo.getStringValue("description")==null?"null":vo.getStringValue("description"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("依赖"), vo.getStringValue("dependinfo")==null?"null":vo.getStringValue("dependinfo"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("最后操作人"), vo.getStringValue("lastmodifier")==null?"null":vo.getStringValue("lastmodifier"));
				newVO.setHideAttributeValue("filename", vo.getStringValue("filename"));
				newVos.add(newVO);
			}
			// Sorts by the upload time string in descending order, so rows appear newest first as
			// long as all timestamps share one fixed-width format; the comparison is plain string
			// order.
			Collections.sort(newVos, new Comparator<HashVO>() {
				public int compare(HashVO o1, HashVO o2) {
					String ts1 = (String)o1.getAttributeValue(LangResUtil.getInstance().getRes("上传时间"));
					String ts2 = (String)o2.getAttributeValue(LangResUtil.getInstance().getRes("上传时间"));
					return ts2.compareTo(ts1);
				}});
			// Example: a first load of 120 patches keeps only the 50 newest and clears isFirst, so
			// the next load shows all 120. A first load of 30 shows 30 and leaves isFirst set.
			if(isFirst){
				if(newVos.size()>showSize){
					newVos = newVos.subList(0, showSize);
					isFirst = false;
				}
			}
			StatContext.getInstance().getWorkPane().updateVosCurIdx(newVos.toArray(new HashVO[0]));
		}
		else
			StatContext.getInstance().getWorkPane().updateVosCurIdx(new HashVO[0]);
	}
	
	@Override
	public void buttonClicked(ButtonEvent be) {
		// Dispatches by comparing the clicked button's name with localized labels, so button names
		// must come from the same language resources. The first matching label wins, and an
		// unknown name does nothing.
		if(be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("补丁删除"))){
			delPatch();
			return;
		}
		else if(be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("补丁上传"))){
			uploadPatch();
			return;
		}
		else if(be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("补丁下载"))){
			downloadPatch();
			return;
		}
		else if(be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("档案查询"))){
			queryPatch();
			return;
		}
		else if(be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("补丁应用"))){
			applyPatch();
			return;
		}
		else if(be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("补丁回滚"))){
			rollbackPatch();
			return;
		}
		else if(be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("操作日志"))){
			queryOperLog();
			return;
		}
		else if(be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("部署"))){
			deploy();
			return;
		}
		else if(be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("生成ncloginjar"))){
			genLoginJar();
			return;
		}
		else if(be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("服务器代码版本比较"))){
			versionCompare();
			return;
		}
		else if(be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("重启NC服务器"))){
			restart();
			return;
		}
	}
	
	@Override
	public void doRowSelected(MouseEvent evt) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Pop-up menu commands are matched by localized action command; only these four of the
		// button actions are reachable from the menu.
		if(e.getActionCommand().equals(LangResUtil.getInstance().getRes("补丁删除"))){
			delPatch();
			return;
		}
		else if(e.getActionCommand().equals(LangResUtil.getInstance().getRes("补丁下载"))){
			downloadPatch();
			return;
		}
		else if(e.getActionCommand().equals(LangResUtil.getInstance().getRes("补丁应用"))){
			applyPatch();
			return;
		}
		else if(e.getActionCommand().equals(LangResUtil.getInstance().getRes("补丁回滚"))){
			rollbackPatch();
			return;
		}
	}
	
	/**
	 * Applied patches cannot be deleted; the 已应用 column holds the raw apply flag copied in
	 * updateVosCurIdx. After confirmation the method sends the id without its "*" together with
	 * the hidden file name. The table is reloaded only when the server answers Boolean true; any
	 * other answer passes silently.
	 */
	private void delPatch(){
		HashVO voSel = getSelectPatch();
		if (!Toolkit.isEmpty(voSel)) {
			String isApply = voSel.getStringValue(LangResUtil.getInstance().getRes("已应用"));
			if(isApply.equals("true")){
				JOptionPane.showMessageDialog(mf,  LangResUtil.getInstance().getRes("应用的补丁不能删除！"));
				return;
			}
			if(JOptionPane.showConfirmDialog(null, LangResUtil.getInstance().getRes("补丁删除将会把这个补丁从补丁档案库中删除，无法恢复，是否删除？"), "note",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				String id = voSel.getStringValue("id");
				if(id.startsWith("*"))
					id = id.substring(1);
				String filepath = voSel.getStringValue("filename");
				Object result = callRemoteMethod("delPatch", new Class[]{String.class, String.class}, 
							new Object[]{id, filepath});
				if (result!= null && (Boolean)result) {
					JOptionPane.showMessageDialog(mf,  LangResUtil.getInstance().getRes("补丁已删除！"));
					updateData();
				}
			}
		}
	}
	
	/**
	 * The modal dialog blocks here until the user confirms or exits; the upload itself and the
	 * reload run inside UploadDlg.
	 */
	private void uploadPatch() {
		UploadDlg dlg = new UploadDlg();
		dlg.setModal(true);
		dlg.setVisible(true);
	}
	/**
	 * Chooser filter: directories always pass so the user can navigate, and files pass only when
	 * getExtension yields "jar".
	 */
	private class PatchFileFilter extends FileFilter {

		@Override
		public boolean accept(File f) {
			if (f.isDirectory()) {
	            return true;
	        }
	 
	        String extension = getExtension(f);
	        if (extension != null) {
	            if (extension.equals("jar"))
	                    return true;
	              else
	                    return false;
	        }
	        return false;
		}

		@Override
		public String getDescription() {
			return "jar";
		}
		
		/**
		 * Returns the lower-cased text after the last dot. It returns null when there is no dot,
		 * or when the dot is the first or last character. Example: "fix.JAR" gives "jar", while
		 * ".jar" and "fix." give null and are rejected.
		 */
		private String getExtension(File f) {
	        String ext = null;
	        String s = f.getName();
	        int i = s.lastIndexOf('.');
	        if (i > 0 &&  i < s.length() - 1) {
	            ext = s.substring(i+1).toLowerCase();
	        }
	        return ext;
	    }
	}
	
	/**
	 * Modal busy indicator with an indeterminate bar and a fixed absolute layout. The close button
	 * is ignored, so whoever shows it must dispose it from code, as testConn does through
	 * invokeLater.
	 */
	class WaitingDialog extends JDialog {
		private static final long serialVersionUID = 1L;
		private JProgressBar progressBar;
		private JLabel label;
		/**
		 * Because the dialog is modal, setVisible(true) blocks the calling thread until dispose,
		 * so the work must be started on another thread before the dialog is shown.
		 */
		public WaitingDialog(Frame owner) {
			super(owner, true);
			this.setResizable(false);
			this.setTitle(LangResUtil.getInstance().getRes("提示"));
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
			setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			
			setLocationRelativeTo(getOwner());
		}
		
		public void updateMessage(String msg) {
			label.setText(msg);
		}
	}
	class UploadDlg extends JDialog implements ActionListener {

		private static final long serialVersionUID = -5542155792638856292L;
		
		private JRadioButton fromLocalBtn = null;
		private JRadioButton fromServerBtn = null;
		private JButton fileSelectBtn = null;
		private JButton testConnBtn = null;
		private JTextField pathTxt = null;
		private JComboBox addrCbx = null;
		private JButton okBtn = null;
		private JButton cancelBtn = null;
		
		/**
		 * A single waiting dialog is reused for every connection test from this upload dialog.
		 */
		WaitingDialog dlg;
		
		public UploadDlg() {
			dlg = new WaitingDialog(JOptionPane.getFrameForComponent(this));
			this.setTitle(LangResUtil.getInstance().getRes("补丁上传"));
			this.setPreferredSize(new Dimension(620, 400));
			this.setSize(this.getPreferredSize());
			this.setDefaultCloseOperation(this.DISPOSE_ON_CLOSE);
			this.setModal(true);
			this.setLocationRelativeTo(mf);
			this.add(getCenterPanel(), BorderLayout.CENTER);
			this.add(getSouthPanel(), BorderLayout.SOUTH);
		}
		
		/**
		 * Lays out seven grid rows in fixed order: local radio, path row, local hint, server
		 * radio, address row, FTP hint, HTTP hint. Local mode starts selected, so the address box
		 * and test button start disabled, and actionPerformed toggles them with the radios.
		 */
		private JPanel getCenterPanel() {
			JPanel importPnl = new JPanel();
			importPnl.setLayout(new GridLayout(7, 1, 0, 0));
			
			fromLocalBtn = new JRadioButton(LangResUtil.getInstance().getRes("本地上传"));
			fromServerBtn = new JRadioButton(LangResUtil.getInstance().getRes("服务器上传"));
			fromLocalBtn.addActionListener(this);
			fromServerBtn.addActionListener(this);
			ButtonGroup bg = new ButtonGroup();
			bg.add(fromLocalBtn);
			bg.add(fromServerBtn);
			fromLocalBtn.setSelected(true);
			
			pathTxt = new JTextField();
			pathTxt.setPreferredSize(new Dimension(350, 20));
			pathTxt.setEnabled(true);

			addrCbx = new JComboBox();
			addrCbx.setPreferredSize(new Dimension(350, 20));
			// Address suggestions come from the Windows registry; an empty list simply leaves the
			// box empty.
			List<String> urls = getLatestUrls();
			if (urls.size() > 0) {
				for (String url : urls)
					addrCbx.addItem(url);
			}
			// Index -1 leaves no address preselected.
			addrCbx.setSelectedIndex(-1);
			addrCbx.setEnabled(false);

			fileSelectBtn = new JButton(LangResUtil.getInstance().getRes("浏览"));
			fileSelectBtn.setPreferredSize(new Dimension(80, 20));
			fileSelectBtn.setEnabled(true);
			fileSelectBtn.addActionListener(this);

			testConnBtn = new JButton(LangResUtil.getInstance().getRes("测试连接"));
			testConnBtn.setPreferredSize(new Dimension(80, 20));
			testConnBtn.setEnabled(false);
			testConnBtn.addActionListener(this);

			JPanel pathPnl = new JPanel();
			pathPnl.setLayout(new FlowLayout(FlowLayout.LEFT));
			pathPnl.add(new JLabel(LangResUtil.getInstance().getRes("地址") + ":"));
			pathPnl.add(pathTxt);
			pathPnl.add(fileSelectBtn);
			pathPnl.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));

			JTextArea localLb = new JTextArea(LangResUtil.getInstance().getRes("从本地文件上传补丁文件。"));
			localLb.setEditable(false);
			localLb.setOpaque(false);
			localLb.setColumns(35);
			localLb.setLineWrap(true);
			localLb.setWrapStyleWord(true);
			localLb.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));

			JPanel addrPnl = new JPanel();
			addrPnl.setLayout(new FlowLayout(FlowLayout.LEFT));
			addrPnl.add(new JLabel(LangResUtil.getInstance().getRes("地址：")));
			addrPnl.add(addrCbx);
			addrPnl.add(testConnBtn);
			addrPnl.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));

			JTextArea ftpLb = new JTextArea(LangResUtil.getInstance().getRes(
					"从FTP服务器上传补丁, 建议导入之前测试连接。输入形式如：ftp://user:password@ip/filename。"));
			ftpLb.setEditable(false);
			ftpLb.setOpaque(false);
			ftpLb.setColumns(35);
			ftpLb.setLineWrap(true);
			ftpLb.setWrapStyleWord(true);
			ftpLb.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));

			JLabel httpLb = new JLabel(LangResUtil.getInstance().getRes(
					"从HTTP服务器上传补丁,输入形式如：http://ip/filename。"));
			httpLb.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));

			importPnl.add(fromLocalBtn);
			importPnl.add(pathPnl);
			importPnl.add(localLb);
			importPnl.add(fromServerBtn);
			importPnl.add(addrPnl);
			importPnl.add(ftpLb);
			importPnl.add(httpLb);
			importPnl.setBorder(BorderFactory.createEmptyBorder(10, 5, 30, 10));
			JPanel centerPnl = new JPanel();
			centerPnl.setBorder(BorderFactory.createTitledBorder(LangResUtil
					.getInstance().getRes("补丁上传模式选择")));
			centerPnl.add(importPnl, BorderLayout.WEST);
			return centerPnl;
		}

		private JPanel getSouthPanel() {
			this.okBtn = new JButton(LangResUtil.getInstance().getRes("确定"));
			this.cancelBtn = new JButton(LangResUtil.getInstance().getRes("退出"));
			this.okBtn.setPreferredSize(new Dimension(80, 20));
			this.cancelBtn.setPreferredSize(new Dimension(80, 20));
			this.okBtn.addActionListener(this);
			this.cancelBtn.addActionListener(this);
			JPanel btnPnl = new JPanel();
			btnPnl.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 10));
			btnPnl.add(this.okBtn);
			btnPnl.add(this.cancelBtn);
			return btnPnl;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// OK disposes the dialog once upload returns, whether the upload succeeded, failed
			// validation or was refused, so a rejected address means reopening the dialog.
			if (e.getSource().equals(okBtn)) {
				upload();
				this.dispose();
			} else if (e.getSource().equals(cancelBtn)) {
				this.dispose();
			} else if (e.getSource().equals(fromLocalBtn)) {
				pathTxt.setEnabled(true);
				addrCbx.setEnabled(false);
				addrCbx.setEditable(false);
				fileSelectBtn.setEnabled(true);
				testConnBtn.setEnabled(false);
			} else if (e.getSource().equals(fromServerBtn)) {
				pathTxt.setEnabled(false);
				addrCbx.setEnabled(true);
				addrCbx.setEditable(true);
				fileSelectBtn.setEnabled(false);
				testConnBtn.setEnabled(true);
			} else if (e.getSource().equals(fileSelectBtn)) {
				selectPatch();
			} else if (e.getSource().equals(testConnBtn)) {
				testConn();
			}
		}
		
		private List<String> getLatestUrls() {
			String reg = "HKEY_CURRENT_USER\\Software\\Microsoft\\Internet   Explorer\\TypedURLs";
			String regSz = "REG_SZ";
			List<String> typedUrls = new ArrayList<String>();
			try {
				Process ps = null;
				ps = Runtime.getRuntime().exec(
						"reg query \"" + reg + "\"");
				// Closes the child process's input stream so the child is not left waiting for
				// input.
				ps.getOutputStream().close();
				InputStreamReader i = new InputStreamReader(ps.getInputStream());
				BufferedReader ir = new BufferedReader(i);
				String line;
				while ((line = ir.readLine()) != null) {
					if (line.indexOf(regSz) > -1)
						typedUrls.add(line.substring(line.indexOf(regSz) + regSz.length()).trim());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return typedUrls;
		}
		
		private void testConn() {
			String url = (String) addrCbx.getSelectedItem();
			int tmpport = 80;
			if (!checkServerPath(url)) {
				JOptionPane.showMessageDialog(null, LangResUtil.getInstance()
						.getRes("地址不合法"), LangResUtil.getInstance().getRes("测试结果"),
						JOptionPane.INFORMATION_MESSAGE);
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
				int beginIndex = url.indexOf("@") + 1;
				int endIndex = url.lastIndexOf(":");
				if (endIndex < 0 || endIndex < beginIndex) {
					endIndex = url.indexOf("/");
					if (endIndex < 0)
						endIndex = url.length();
				} else
					tmpport = Integer.parseInt(url.substring(endIndex + 1, 
							url.indexOf("/") > 0 ? url.indexOf("/") : url.length()));
				final String ip = url.substring(beginIndex, endIndex);
				final int port = tmpport;
				// The connect runs on a new thread because dlg.setVisible(true) below is modal and
				// blocks the event thread. The thread reports back through invokeLater, which
				// disposes the waiting dialog, releases that block, and then shows the result.
				new Thread(new Runnable() {
					@Override
					public void run() {
						dlg.updateMessage(LangResUtil.getInstance().getRes("正在测试"));
						String result = LangResUtil.getInstance().getRes("测试成功！");
						SocketAddress addr = new InetSocketAddress(ip, port);
						Socket socket = new Socket();
						try {
							// Any failure to connect within 1000 ms, including an unknown host,
							// counts as a failed test.
							socket.connect(addr, 1000);
						} catch (Exception e) {
							result = LangResUtil.getInstance().getRes("测试失败！");
						} finally {
							try {
								socket.close();
							} catch (IOException e) { }
						}
						final String msg = result;
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								dlg.dispose();
								JOptionPane.showMessageDialog(null, msg, LangResUtil.getInstance()
										.getRes("测试结果"), JOptionPane.INFORMATION_MESSAGE);
							}
						});
					}
				}).start();
				dlg.setVisible(true);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(null,
						LangResUtil.getInstance().getRes("测试失败！"), LangResUtil.getInstance()
								.getRes("测试结果"), JOptionPane.INFORMATION_MESSAGE);
			}
		}
		
		private boolean checkServerPath(String url) {
			if (Toolkit.isEmpty(url)) 
				return false;
			return url.matches("ftp://(\\w+:\\w+@)?\\w+.*" + "|" + "http://\\w+.*");
		}
		
		/**
		 * Picks the source from the radio buttons; exactly one is selected, because they share a
		 * ButtonGroup and local mode starts selected.
		 */
		private void upload() {
			if (fromLocalBtn.isSelected()) {
				uploadLocalPath();
			} else {
				uploadFromServer();
			}
		}
		
		private void uploadFromServer() {
			String path = (String) addrCbx.getSelectedItem();
			if (!checkServerPath(path)) {
				JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("地址不合法！"));
				return;
			}
			URL url = null;
			try {
				url = new URL(path);
			} catch (MalformedURLException urlEx) {
				JOptionPane.showMessageDialog(mf, urlEx.getMessage());
				return;
			}

			try {
				if (checkHttpUrl(url)) {
					URLConnection conn = url.openConnection();
					conn.setDoInput(true);
					conn.setDoOutput(false);
					InputStream is = conn.getInputStream();
					FileVO patch = new FileVO();
					patch.setContent(getFileBytes(is));
					// getFileBytes returns null on a read failure; turning that into an
					// IOException sends control to the catch below.
					if (patch.getContent() == null)
						throw new IOException(path);
					patch.setFileSize(patch.getContent().length);
					patch.setName(path.substring(path.lastIndexOf("/")));
					Object result = callRemoteMethod("upload", new Class[] { FileVO.class }, new Object[] { patch });
					if (result != null && (Boolean) result) {
						JOptionPane.showMessageDialog(mf,  LangResUtil.getInstance().getRes("补丁已上传！"));
						updateData();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Copies the stream into memory in 1024-byte chunks. It returns null instead of throwing
		 * when reading fails, and it closes the input stream in every case.
		 */
		private byte[] getFileBytes(InputStream is) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        try { 
	        	byte[] buf = new byte[1024]; 
	            int i = 0;  
	            while ((i = is.read(buf)) != -1) { 
	            	bos.write(buf, 0, i); 
	            }
	            return bos.toByteArray();
			} catch (Exception e) { 
				e.printStackTrace();
			} finally {  
				try { if (is != null) is.close(); } catch(Exception e){}
				try { if (bos != null) bos.close(); } catch(Exception e){}
			}
			return null;
		}
		
		/**
		 * Each ";"-separated path must exist and pass checkPatch. The first missing or rejected
		 * file stops the loop, so nothing is sent unless every file passes. The accepted files go
		 * out in one remote "upload" call taking FileVO[]; its String answer is shown and followed
		 * by a reload.
		 */
		private void uploadLocalPath() {
			String paths = pathTxt.getText();
			if(Toolkit.isEmpty(paths)){
				MessageDialog.showHintDlg(mf, LangResUtil.getInstance().getRes("提示"), LangResUtil.getInstance().getRes("请指定补丁路径"));
				return;
			}
			// String.split drops trailing empty strings, so the trailing ";" written by
			// selectPatch adds no empty path: "a.jar;b.jar;" gives two paths.
			String[] filePaths = paths.split(";");
			ArrayList<FileVO> fileVOList = new ArrayList<FileVO>();
			try {
				for (String path : filePaths) {
					File file = new File(path);
					// The folder is remembered before the existence check, so even a missing file
					// updates the saved path.
					filebase = file.getParentFile().getAbsolutePath();//保存本次路径
					if (!file.exists()) {
						MessageDialog.showHintDlg(mf, 
								LangResUtil.getInstance().getRes("提示"), 
								LangResUtil.getInstance().getRes("找不到补丁") + file.getCanonicalPath());
						return;
					}
					if (checkPatch(file.getCanonicalPath())) {
						FileVO patch = new FileVO(); 
						patch.setContent(Toolkit.getFileBytes(file.getCanonicalPath()));
						patch.setFileSize(patch.getContent().length);
						patch.setName(file.getName());
						fileVOList.add(patch);
					} else
						return;
				}
				Object result = callRemoteMethod("upload", 
						new Class[]{FileVO[].class}, new Object[]{fileVOList.toArray(new FileVO[fileVOList.size()])});
				if (!Toolkit.isEmpty(result) && (result instanceof String)) {
					MessageDialog.showHintDlg(mf, 
							LangResUtil.getInstance().getRes("上传结果"), (String)result);
					updateData();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				CustomizeProp.getInstance().getProp()
					.setProperty("CUST_PROP_PATCH_PATH", filebase);
				CustomizeProp.getInstance().saveProp();
			}
		}
		
		/**
		 * Opens the chooser at the remembered folder, falling back first to the saved property and
		 * then to ".". It writes each selected file's canonical path followed by ";" into the path
		 * field. Cancelling or selecting nothing leaves the field unchanged.
		 */
		private void selectPatch() {
			if(filebase.equals(".")) 
				filebase = CustomizeProp.getInstance().getProp().getProperty("CUST_PROP_PATCH_PATH");
			if(Toolkit.isEmpty(filebase)) 
				filebase = ".";
			JFileChooser chooser = new JFileChooser(filebase);
			chooser.setMultiSelectionEnabled(true);
			chooser.addChoosableFileFilter(new PatchFileFilter());
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			chooser.setDialogTitle(LangResUtil.getInstance().getRes("选择上传补丁文件"));
			// The save dialog serves only as a picker here; no file is written.
			int returnVal = chooser.showSaveDialog(mf);
			File[] files = chooser.getSelectedFiles();
			if(Toolkit.isEmpty(files)) return;
			if (returnVal != JFileChooser.APPROVE_OPTION) 
				return;
			try {
				StringBuilder sb = new StringBuilder();
				for (File f : files) {
					sb.append(f.getCanonicalPath());
					sb.append(";");
				}
				pathTxt.setText(sb.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * The chooser starts with the patch name preselected. Cancelling, choosing nothing or choosing
	 * a folder ends the method without a remote call. A name lacking ".jar" gets it appended, so
	 * "fix" is saved as "fix.jar". The string "downdload" is sent as the remote method name, and a
	 * null answer writes nothing.
	 */
	private void downloadPatch(){
		HashVO voSel = getSelectPatch();
		if (!Toolkit.isEmpty(voSel)) {
			String pathname = voSel.getStringValue(LangResUtil.getInstance().getRes("补丁名"));
			JFileChooser chooser = new JFileChooser(pathname);
			chooser.addChoosableFileFilter(new PatchFileFilter());
			chooser.setDialogTitle(LangResUtil.getInstance().getRes("选择补丁文件保存路径"));
			chooser.setSelectedFile(new File(pathname));
			int returnVal = chooser.showSaveDialog(mf);
			File file = chooser.getSelectedFile();
			if(file==null) return;
			if (returnVal != JFileChooser.APPROVE_OPTION) 
				return;
			if(file.isDirectory()) return;
			if(!file.getName().endsWith(".jar")){
				try {
					file = new File(file.getCanonicalPath()+".jar");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Unlike an upload, this stores the full file path rather than its folder.
			filebase = file.getAbsolutePath();//保存本次路径
			String id = voSel.getStringValue("id");
			if(id.startsWith("*"))
				id = id.substring(1);
			String filepath = voSel.getStringValue("filename");
			FileVO patch =  (FileVO) callRemoteMethod("downdload", new Class[] { String.class, String.class }, 
					new Object[] { id, filepath });
			try {
				if(patch != null){
					Toolkit.writeFile(file.getCanonicalPath(), patch.getContent());
					JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("补丁已下载！\n下载路径为： ") + file.getCanonicalPath());
				}
			} catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds filters only from non-empty fields: the time bounds on ts are inclusive, the name
	 * uses like, and the other fields use equality. With no fields filled it reloads the full
	 * list. The dialog is disposed whether or not it was confirmed.
	 */
	private void queryPatch(){
		PatchQueryDlg dlg = new PatchQueryDlg(mf);
		dlg.setModal(true);
		dlg.setVisible(true);
		if(dlg.isOk()){
			List<Filter> filters = new ArrayList<Filter>();
			String beginTime = dlg.getBeginTime();
			if(!Toolkit.isEmpty(beginTime))
				filters.add(new Filter("ts", ">=", beginTime));
			String endTime = dlg.getEndTime();
			if(!Toolkit.isEmpty(endTime))
				filters.add(new Filter("ts", "<=", endTime));
			String id = dlg.getId();
			if(!Toolkit.isEmpty(id))
				filters.add(new Filter("id", "=", id));
			String name = dlg.getPatchName();
			if(!Toolkit.isEmpty(name))
				filters.add(new Filter("patchname", "like", name));
			String apply = dlg.getApplay();
			if(!Toolkit.isEmpty(apply))
				filters.add(new Filter("apply", "=", apply));
			String module = dlg.getModule();
			if(!Toolkit.isEmpty(module))
				filters.add(new Filter("modules", "=", module));
			if(!Toolkit.isEmpty(filters))
				updateData(filters.toArray(new Filter[0]));
			else
				updateData();
		}
		dlg.dispose();
	}
	
	/**
	 * Re-applying an already applied patch needs confirmation, and only an explicit No cancels, so
	 * closing the confirm box goes ahead. The redeploy and login-jar notes are built from the
	 * selected row as it was before the call, and the table is reloaded before any message
	 * appears.
	 */
	private void applyPatch(){
		HashVO voSel = getSelectPatch();
		if (!Toolkit.isEmpty(voSel)) {
			String isApply = voSel.getStringValue(LangResUtil.getInstance().getRes("已应用"));
			if(isApply.equals("true") && JOptionPane.showConfirmDialog(null, LangResUtil.getInstance().getRes("补丁已经应用，是否继续？"), "note",
					JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION){
				return;
			}
			String id = voSel.getStringValue("id");
			if(id.startsWith("*"))
				id = id.substring(1);
			String filepath = voSel.getStringValue("filename");
			Object result = callRemoteMethod("applyPatch", new Class[]{String.class, String.class}, new Object[]{id, filepath});
			String msg = "";
			if(Toolkit.isEqual(voSel.getStringValue(LangResUtil.getInstance().getRes("需部署")), "true"))
				msg += LangResUtil.getInstance().getRes(" 应用此补丁需重新部署.\n");
			if(Toolkit.isEqual(voSel.getStringValue(LangResUtil.getInstance().getRes("需重新生成LoginJar")), "true"))
				msg += LangResUtil.getInstance().getRes(" 应用此补丁需重新生成LoginJar.") + "\n";
			updateData();
			// A String[] answer carries two server messages, at indexes 0 and 1; each non-empty
			// one is shown in turn.
			if(result != null && (result instanceof String[])){
				String strs[] = (String[])result;
				if(!Toolkit.isEmpty(strs[0]))
					JOptionPane.showMessageDialog(mf, strs[0]);
				if(!Toolkit.isEmpty(strs[1]))
					JOptionPane.showMessageDialog(mf, strs[1]);
			}
			if(!Toolkit.isEmpty(msg))
				JOptionPane.showMessageDialog(mf, msg);
		}
	}
	
	/**
	 * Only applied patches can be rolled back. Any non-empty answer from "rollback" is taken as
	 * error text, shown, and ends the method without a reload. An empty or null answer counts as
	 * success and is followed by the reload and the redeploy or login-jar notes.
	 */
	private void rollbackPatch(){
		HashVO voSel = getSelectPatch();
		if (!Toolkit.isEmpty(voSel)) {
			String isApply = voSel.getStringValue(LangResUtil.getInstance().getRes("已应用"));
			if(Toolkit.isEmpty(isApply) || !isApply.equals("true")){
				JOptionPane.showMessageDialog(mf,  LangResUtil.getInstance().getRes("补丁没有应用！"));
				return;
			}
			String id = voSel.getStringValue("id");
			if(id.startsWith("*"))
				id = id.substring(1);
			String fileName = voSel.getStringValue("filename");
			Object result = callRemoteMethod("rollback", new Class[]{String.class, String.class}, new Object[]{id, fileName});
			if(!Toolkit.isEmpty(result)){
				JOptionPane.showMessageDialog(mf, result.toString());
				return;
			}
			updateData();
			String msg = "";
			if(Toolkit.isEqual(voSel.getStringValue(LangResUtil.getInstance().getRes("需部署")), "true"))
				msg += LangResUtil.getInstance().getRes(" 回滚此补丁需重新部署.") + "\n";
			if(Toolkit.isEqual(voSel.getStringValue(LangResUtil.getInstance().getRes("需重新生成LoginJar")), "true"))
				msg += LangResUtil.getInstance().getRes(" 回滚此补丁需重新生成LoginJar.") + "\n";
			if(!Toolkit.isEmpty(msg))
				JOptionPane.showMessageDialog(mf, msg);
		}
	}
	
	/**
	 * Queries operation logs for the chosen time range and shows them in a tab titled "operate
	 * log". The tab is inserted on first use and refreshed by later queries. Rows with an empty
	 * operation are dropped, and the rest are sorted newest first through compare.
	 */
	private void queryOperLog(){
		QueryOperLogDlg dlg = new QueryOperLogDlg(mf);
		dlg.setModal(true);
		dlg.setVisible(true);
		if(dlg.isOk()){
			String beginTime = dlg.getBeginTime();
			String endTime = dlg.getEndTime();
			Object oIn = callRemoteMethod("queryOperLog", new Class[]{String.class, String.class}, new Object[]{beginTime, endTime});
			HashVO[] vos = null;
			List<HashVO> newVos = new ArrayList<HashVO>();
			if (oIn instanceof RemoteException) {
				JOptionPane.showMessageDialog(this.mf, oIn.toString());
				return;
			} else {
				vos = (HashVO[])oIn;
				if(!Toolkit.isEmpty(vos))
					for(HashVO vo : vos){
						if(!Toolkit.isEmpty(vo.getStringValue("operation"))){
							HashVO newVO = new HashVO();
							newVO.setAttributeValue(LangResUtil.getInstance().getRes("操作时间"), vo.getStringValue("ts"));
							newVO.setAttributeValue(LangResUtil.getInstance().getRes("操作"), vo.getStringValue("operation"));
							newVO.setAttributeValue(LangResUtil.getInstance().getRes("补丁ID"), vo.getStringValue("id"));
							newVO.setAttributeValue(LangResUtil.getInstance().getRes("补丁名"), vo.getStringValue("patchname"));
							newVO.setAttributeValue(LangResUtil.getInstance().getRes("已备份"), vo.getStringValue("backup"));
							newVos.add(newVO);
						}
					}
			}
			String title = "operate log";
			TablePanel tp = StatContext.getInstance().getWorkPane().getTable(title);
			if(!Toolkit.isEmpty(newVos))
				Collections.sort(newVos, this);
			if (tp == null) {
				StatContext.getInstance().getWorkPane().insertVOs(newVos.toArray(new HashVO[0]), title, false, null, controller.getIcon());
				StatContext.getInstance().getCurStat().setController(controller);
			} else 
				StatContext.getInstance().getWorkPane().updateVosByTp(tp, newVos.toArray(new HashVO[0]));
		}
		dlg.dispose();
	}
	@Override
	public int compare(HashVO o1, HashVO o2){
		String ts1 = o1.getStringValue(LangResUtil.getInstance().getRes("操作时间"));
		String ts2 = o2.getStringValue(LangResUtil.getInstance().getRes("操作时间"));
		return ts2.compareTo(ts1);
	}
	/**
	 * After confirmation, the remote "deployAll" runs on a background thread, so the event thread
	 * is not held during the call. Its answer is an array of byte logs: each non-empty one is
	 * written to ./patchlog/deploy_i.log under the working folder, where i is its index, and the
	 * first is also shown as text beside the result.
	 */
	private void deploy(){
		if(JOptionPane.showConfirmDialog(null, LangResUtil.getInstance().getRes("耗时操作，是否继续？"), 
				LangResUtil.getInstance().getRes("提示"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			new Thread(new Runnable(){
				@Override
				public void run() {
					Object[] results = (Object[]) callRemoteMethod("deployAll", new Class[]{}, new Object[]{});
					HashVO vo = new HashVO();
					vo.setAttributeValue(LangResUtil.getInstance().getRes("结果"), LangResUtil.getInstance().getRes("完成"));
					String logDir = "./patchlog/";
					// With a null or empty answer, no log is written and only the 完成 result is
					// shown.
					if(!Toolkit.isEmpty(results)){
						if(!new File(logDir).exists()){
							new File(logDir).mkdirs();
						}
						for(int i=0; i<results.length; i++){
							if(!Toolkit.isEmpty(results[i])){
								byte[] content = (byte[])results[i];
								Toolkit.writeFile(logDir+"deploy_"+i+".log", content);
							}
						}
						vo.setAttributeValue(LangResUtil.getInstance().getRes("日志"), new String((byte[])results[0]));
					}
					showMsgDetail(vo);
				}				
			}).start();
	}
	
	/**
	 * Follows the same flow as deploy, but calls "genLoginJarAll" and writes genLoginJar_i.log
	 * files.
	 */
	private void genLoginJar(){
		if(JOptionPane.showConfirmDialog(null, LangResUtil.getInstance().getRes("耗时操作，是否继续？"), 
				LangResUtil.getInstance().getRes("提示"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			new Thread(new Runnable(){
				@Override
				public void run() {
					Object[] results = (Object[]) callRemoteMethod("genLoginJarAll", new Class[]{}, new Object[]{});
					HashVO vo = new HashVO();
					vo.setAttributeValue(LangResUtil.getInstance().getRes("结果"), LangResUtil.getInstance().getRes("完成"));
					String logDir = "./patchlog/";
					if(!Toolkit.isEmpty(results)){
						if(!new File(logDir).exists()){
							new File(logDir).mkdirs();
						}
						for(int i=0; i<results.length; i++){
							if(!Toolkit.isEmpty(results[i])){
								byte[] content = (byte[])results[i];
								Toolkit.writeFile(logDir+"genLoginJar_"+i+".log", content);
							}
						}
						vo.setAttributeValue(LangResUtil.getInstance().getRes("日志"), new String((byte[])results[0]));
					}
					showMsgDetail(vo);
				}				
			}).start();
	}
	
	/**
	 * Runs on a background thread without asking for confirmation. An empty "compareVersion"
	 * answer is shown as the message that all versions match the service center; any other text is
	 * shown as is.
	 */
	private void versionCompare(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				String result = (String) callRemoteMethod("compareVersion", new Class[]{}, new Object[]{});
				HashVO vo = new HashVO();
				if(Toolkit.isEmpty(result))
					vo.setAttributeValue(LangResUtil.getInstance().getRes("比较结果"), LangResUtil.getInstance().getRes("所有版本与服务中心相同！"));
				else
					vo.setAttributeValue(LangResUtil.getInstance().getRes("比较结果"), result);
				showMsgDetail(vo);
			}		
		}).start();
	}
	
	/**
	 * After confirmation, "restartAll" runs on a background thread. A message appears only when it
	 * answers Boolean true; any other answer passes silently.
	 */
	private void restart(){
		if(JOptionPane.showConfirmDialog(null, LangResUtil.getInstance().getRes("重启服务器，是否继续？"), 
				LangResUtil.getInstance().getRes("提示"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
			new Thread(new Runnable(){
				@Override
				public void run() {
					Object result = callRemoteMethod("restartAll", new Class[]{}, new Object[]{});
					if(result instanceof Boolean && result.equals(true))
						JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("已经执行重启命令，请通过监控信息查看服务器状态!"));
				}
			}).start();
		}
	}
	
	/**
	 * Reads the selected row of the work pane's table and returns its HashVO, still carrying the
	 * "*"-marked id and the hidden file name. With no selection it shows a hint and returns null,
	 * which callers catch through Toolkit.isEmpty.
	 */
	private HashVO getSelectPatch(){
		int iSelRow = workPane.getTable().getJTable().getSelectedRow();
		if (iSelRow < 0) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("请先选择一行！"));
			return null;
		}
		HashVOTableModel tm = (HashVOTableModel) workPane.getTable().getJTable().getModel();
		return tm.getVoByrow(iSelRow);
	}
	
	/**
	 * Streams the jar behind the URL entry by entry until it reaches META-INF/packmetadata.xml,
	 * then checks the first metadata id against the table. It returns true only when the metadata
	 * is found, parses to rows, and its id is not already listed. A jar without that entry, or
	 * with empty metadata, returns false with no message, while connection, FTP login and
	 * missing-file errors each show their own hint.
	 */
	private boolean checkHttpUrl(URL url) {
		JarInputStream jin = null;
		try {
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(false);
			jin = new JarInputStream(conn.getInputStream());
			JarEntry jarEntry = null;
			while ((jarEntry = jin.getNextJarEntry()) != null) {
				String entryName = jarEntry.getName();
				if (entryName.equals("META-INF/packmetadata.xml")) {
					HashVO[] patchInfos = Xml2HashVO.convertToVO(jin, "packmetadata");
					if (!Toolkit.isEmpty(patchInfos)) {
						String id = patchInfos[0].getStringValue("id");
						HashVOTableModel tm = (HashVOTableModel) workPane.getTable().getJTable().getModel();
						HashVO[] currPatches = tm.getData();
						if (!Toolkit.isEmpty(currPatches))
							for (HashVO patchInfo : currPatches) {
								String currId = patchInfo.getStringValue("id");
								// Uses containment rather than equality, so an applied row shown
								// as "*P1" still matches the id "P1".
								if (currId.indexOf(id) > -1) {
									JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("id已经存在！"));
									return false;
								}
							}
						return true;
					} else
						break;
				}
			}
		} catch (ConnectException connectEx) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("不能连接，请测试连接！"));
		} catch (FtpLoginException loginEx) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("不能正确登陆，请检查用户名和密码！"));
		} catch (FileNotFoundException fileNotFoundEx) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("找不到文件，请检查文件名！"));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("未知IO错误！"));
		} finally {
			try { if(jin != null) jin.close();} catch (IOException e){}
		}
		return false;
	}
	
	/**
	 * Local counterpart of checkHttpUrl. The file must be a regular file whose name ends in
	 * lower-case ".jar"; unlike the chooser filter, this test is case-sensitive. Its packmetadata
	 * entry must parse, and its first id must not appear in the table. A jar without metadata
	 * returns false silently, while read or parse errors are printed and shown.
	 */
	private boolean checkPatch(String file) {
		File patchFile = new File(file);
		if (patchFile.isFile() && patchFile.getName().endsWith(".jar")) {
			JarFile jarFile = null;
				InputStream in = null;
			try {
				jarFile = new JarFile(patchFile);
				Enumeration<JarEntry> en = jarFile.entries();
				JarEntry jarEntry = null;
				while (en.hasMoreElements()) {
					jarEntry = en.nextElement();
					if (jarEntry.getName().equals("META-INF/packmetadata.xml")) {
						in = jarFile.getInputStream(jarEntry);
						break;
					}
				}
				if (in != null) {
					HashVO[] patchInfos = Xml2HashVO.convertToVO(in, "packmetadata");
					if (!Toolkit.isEmpty(patchInfos)) {
						String id = patchInfos[0].getStringValue("id");
						HashVOTableModel tm = (HashVOTableModel) workPane.getTable().getJTable().getModel();
						HashVO[] currPatches = tm.getData();
						if (!Toolkit.isEmpty(currPatches))
							for (HashVO patchInfo : currPatches) {
								String currId = patchInfo.getStringValue("id");
								if (currId.indexOf(id) > -1) {
									JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("id已经存在！"));
									return false;
								}
							}
						return true;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("试图检查补丁文件信息出错！ ") + ex.getMessage());
			} finally {
				// Closing the JarFile also closes the entry stream obtained from it, so in needs
				// no separate close.
				try {
					if (jarFile != null)
						jarFile.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Builds a call for the "patchmanager" service on this handler's domain and resource, and
	 * sends it to the domain's request URL. The answer is returned as is; server failures arrive
	 * as returned exception objects, which is why callers test with instanceof before casting.
	 */
	private Object callRemoteMethod(String method, Class<?>[] paramTypes, Object[] params) {
		RequestInfo request = new RequestInfo();
		request.setDomain(ResourceManager.getInstance().getDomain(this.domain));
		request.setServiceName("patchmanager");
		request.setMethodName(method);
		request.setParameter(params);
		request.setParametertypes(paramTypes);
		request.setResource(this.resource);
		return URLCommuniatcor.remoteCall(request, getDomain(this.domain).getRequestURL());
	}

	@Override
	public void doRefresh() {
		updateData();
	}

}
