/*
 * Client-side event handler for a patch management screen: it lists patches held by a remote
 * "newpatchmanager" service and lets the user upload, download, apply, roll back, delete, verify
 * and sync them, plus run deploy, login-jar, version-compare, scan and restart jobs. Every server
 * action goes through callRemoteMethod, which posts a RequestInfo to the current domain, or
 * through callOtherRemoteMethod for a second domain. setServiceResource must run first: it reads
 * the config, builds the work tab and footer text tabs, and sets workPane, which the selection and
 * row-click code rely on. Query results are reshaped into display rows keyed by localized labels,
 * and the rest of the code reads those rows back. The inner UploadDlg adds local zip upload and a
 * pull from a patch server over plain HTTP URLs.
 */
package nc.newpatchmanager.ui;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import nc.monitor.Exception.RemoteException;
import nc.monitor.Exception.SecurityNotPermissionException;
import nc.monitor.licence.Encode;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2Text;
import nc.monitor.pub.HashVO2XML;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Text2HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.UploadResultVO;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.loganalyze.Filter;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.ClientEnv;
import nc.monitor.ui.pub.ComponentCreator;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.Domain;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.TablePanel;
import nc.monitor.ui.pub.WorkTabbedPane;
import nc.newpatchmanager.service.FileVO;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.CustomizeProp;
import nc.ui.pub.beans.MessageDialog;
import nc.ui.pub.lang.LangResUtil;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import sun.net.ftp.FtpLoginException;

/**
 * Implements Comparator so queryOperLog can sort operation-log rows by passing this handler to
 * Collections.sort.
 */
public class PatchManagerEventHandler extends DefaultEventHandler implements
		Comparator<HashVO> {
	/**
	 * Last directory used for patch files. "." means nothing is chosen yet, and selectPatch then
	 * falls back to the saved CUST_PROP_PATCH_PATH property. uploadLocalPath sets it to the parent
	 * folder of the files it reads, and downloadPatch sets it to the full target file path.
	 */
	private String filebase = ".";
	private ServiceResource resource = null;
	private String domain = null;
	private WorkTabbedPane workPane = null;
	private final JScrollPane textScrollPane = null;
	/**
	 * Row cap for the first non-empty patch list shown; see updateVosCurIdx.
	 */
	private static int showSize = 50;
	/**
	 * Stays true until a load actually gets cut to showSize rows, so only that one load is
	 * shortened.
	 */
	private boolean isFirst = true;
	private IClientController controller;
	/**
	 * Project key taken from the remote config in setServiceResource. queryPatchFromServer fills
	 * it lazily when it is still empty, and it is sent with every patch-server request.
	 */
	private String pk_project = null;
	/**
	 * Base address of the patch server, trimmed, from the config entry "patchip". The three fields
	 * below are endpoint URLs rebuilt from it just before each request.
	 */
	private String patch_server_ip = null;
	private String patch_server_down_ip = null;
	private String patch_server_update_ip = null;
	private String patch_server_query_ip = null;
	/**
	 * Whether the remote config marks this system as a test system. When true, the patch list gets
	 * an extra "sync to production" column, and the flag is passed on to a PatchManagerController.
	 */
	private Boolean istestsyn = true;

	/**
	 * Entry point that binds the handler to a domain and resource. It warns when no patch config
	 * exists on the server, loads every patch, and stops before building any UI if that load
	 * returns a SecurityNotPermissionException. It then creates the work tab, applies the config,
	 * saves the project id and server address locally, adds the six footer text tabs and shows the
	 * rows.
	 */
	@Override
	public void setServiceResource(String domain, ServiceResource resource,
			IClientController controller) {
		this.resource = resource;
		this.domain = domain;
		this.controller = controller;
		// 检查补丁配置文件是否存在
		Object isExsit = callRemoteMethod("isExsitPatchConfigFile", null, null);
		// A result that is not a Boolean, such as a returned exception, is ignored here, so no
		// warning is shown.
		if (isExsit instanceof Boolean) {
			boolean isExist = ((Boolean) isExsit).booleanValue();
			if (!isExist) {
				JOptionPane
						.showMessageDialog(
								mf,
								LangResUtil
										.getInstance()
										.getRes(
												"您还没有配置补丁数据库的相关信息,请先配置补丁数据库的相关信息"));
			}
		}
		// The same signature queryPatchByCount uses in updateData: a Filter array, here left null
		// so there is no filter, and a count of -1.
		Class[] cs = new Class[] { Filter[].class, int.class };
		Object[] os = new Object[2];
		os[1] = -1;
		Object oIn = callRemoteMethod("queryPatchByCount", cs, os); // 查询到的补丁信息
		// Returning here leaves the screen without a tab. Any other non-array result is shown as a
		// message at the end of this method.
		if (oIn instanceof SecurityNotPermissionException) {
			return;
		}

		// The title names both the tab and the Stat. StatContext.getTitle may change it, so the
		// adjusted value is the one used afterwards.
		String title = resource.getDisplayName() + "-patch";
		title = StatContext.getInstance().getTitle(title);
		JPopupMenu popMenu = ComponentCreator.createPopMenu(
				new PatchManagerController().getPopFunctions(), this);
		StatContext
				.getInstance()
				.getWorkPane()
				.insertVOs(null, title, true, popMenu, controller.getIcon());

		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setResource(resource);
		stat.setController(controller);
		stat.setHelpMsg(title);
		stat.setDomain(domain);
		// The config HashVO supplies "istest", "pk_project" and "patchip". A missing istest keeps
		// the default of true.
		Object patchconfig = getConfigFile();
		if (!Toolkit.isEmpty(patchconfig)) {
			Boolean istest = ((HashVO) patchconfig).getBooleanValue("istest");
			if (istest != null) {
				this.istestsyn = istest;
			}
			this.pk_project = ((HashVO) patchconfig)
					.getStringValue("pk_project");
			// getStringValue("patchip") is trimmed, so stray spaces in the config don't reach the
			// URLs built from this field.
			this.patch_server_ip = ((HashVO) patchconfig).getStringValue(
					"patchip").trim();
			if (this.controller instanceof PatchManagerController) {
				((PatchManagerController) this.controller)
						.setIsTest(this.istestsyn);
			}
		}
		// 保存项目ID和补丁服务器地址
		saveProjectIDtoText();
		// Both saves must follow the config read above, because each writes nothing while its
		// field is still empty.
		savePatchAddress();
		StatContext.getInstance().refreshStat(stat);

		// workPane is cached here and used later by getSelectPatch, checkPatch, checkHttpUrl and
		// doRowSelected, so those need this method to have run.
		workPane = StatContext.getInstance().getWorkPane();
		workPane.getSplit().setDividerLocation(200);
		StatContext.getInstance().getWorkPane().getFootTabbedPane()
				.insertText("", " detail ", false, null);
		StatContext.getInstance().getWorkPane().getFootTabbedPane()
				.insertText(null, " readme ", false, null);
		StatContext.getInstance().getWorkPane().getFootTabbedPane()
				.insertText(null, " sql-sqlserver ", false, null);
		StatContext.getInstance().getWorkPane().getFootTabbedPane()
				.insertText(null, " sql-oracle ", false, null);
		StatContext.getInstance().getWorkPane().getFootTabbedPane()
				.insertText(null, " sql-db2 ", false, null);
		StatContext.getInstance().getWorkPane().getFootTabbedPane()
				.insertText(null, " modifiedclasses ", false, null);
		// Index 0 is the " detail " tab. The tab labels, padded with spaces, are the keys used
		// later by updateTextCurIdex and getEditor, so the padding must match exactly.
		StatContext.getInstance().getWorkPane().getFootTabbedPane()
				.setSelectedIndex(0);

		// A null result falls through to updateVosCurIdx, which treats it as an empty list and
		// clears the table.
		if (oIn != null && !(oIn instanceof HashVO[])) {
			JOptionPane.showMessageDialog(mf, oIn.toString());
		} else {
			updateVosCurIdx((HashVO[]) oIn);
		}
	}

	/**
	 * Records pk_project in the PATCH_CLIENT_PROJECT text file unless a row with the same
	 * pk_project is already there. For example, a file already listing "P1" is left alone when
	 * pk_project is "P1", and gets a "P2" record when it is "P2".
	 */
	private void saveProjectIDtoText() {
		if (!Toolkit.isEmpty(this.pk_project)) {
			String filename = IConfigConst.PATCH_CLIENT_PROJECT;
			// Stays false when the file is missing or unreadable as rows, so the id is written in
			// those cases.
			boolean isexsit = false;
			File file = new File(filename);
			if (file.exists()) {
				HashVO[] vos = new Text2HashVO().convertToVO(filename,
						"pk_project");
				if (!Toolkit.isEmpty(vos)) {
					for (HashVO vo : vos) {
						if (this.pk_project
								.equals(vo.getStringValue("pk_project"))) {
							isexsit = true;
							break;
						}
					}
				}
			}

			// Writes one HashVO with fields separated by "$", matching the layout Text2HashVO
			// reads above.
			if (!isexsit) {
				HashVO vo = new HashVO();
				vo.setAttributeValue("pk_project", this.pk_project);
				HashVO2Text.writeToFile(filename, new HashVO[] { vo }, "$");
			}

		}

	}

	/**
	 * 保存补丁服务器的数据
	 */
	private void savePatchAddress() {
		// Deleting the old file first means the PATCH_CLIENT_INFO XML holds just the latest
		// address, as a single "patch" record.
		if (!Toolkit.isEmpty(this.patch_server_ip)) {
			String filename = IConfigConst.PATCH_CLIENT_INFO;
			File file = new File(filename);
			if (file.exists()) {
				file.delete();
			}
			HashVO vo = new HashVO();
			vo.setAttributeValue("patchip", this.patch_server_ip);
			HashVO2XML.writeToXmlFile(file, new HashVO[] { vo }, "patch");
		}
	}

	public void updateData() {
		updateData(null);
	}

	/**
	 * Reloads the list with optional filters. A null array means no filter, and -1 is the same
	 * count setServiceResource passes.
	 */
	public void updateData(Filter[] filters) {
		Object oIn = callRemoteMethod("queryPatchByCount", new Class[] {
				Filter[].class, int.class }, new Object[] { filters, -1 });
		// Only a RemoteException is reported. A null result reaches updateVosCurIdx and clears the
		// table.
		if (oIn instanceof RemoteException) {
			JOptionPane.showMessageDialog(mf, oIn.toString());
		} else {
			updateVosCurIdx((HashVO[]) oIn);
		}
	}

	/**
	 * Turns raw service rows into display rows whose keys are localized labels, plus "number",
	 * "id", "projectid" and a hidden "filename". Applied patches get a "*" before their id. The
	 * handlers that send an id back to the server strip it; doRowSelected instead drops the first
	 * character whenever the applied column is "true".
	 */
	private void updateVosCurIdx(HashVO[] vos) {
		if (!Toolkit.isEmpty(vos)) {
			List<HashVO> newVos = new ArrayList<HashVO>();
			HashVO newVO = null;
			// Numbers follow the service's order and are given before the sort below, so after
			// sorting they need not run in sequence.
			int i = 1;
			for (HashVO vo : vos) {

				newVO = new HashVO();
				newVO.setAttributeValue("number", i);
				i++;

				// Example: id "P100" with apply "true" is shown as "*P100", and the applied column
				// keeps "true".
				if (vo.getStringValue("apply").equals("true")) {
					newVO.setAttributeValue("id",
							"*" + vo.getStringValue("id"));
				} else {
					newVO.setAttributeValue("id", vo.getStringValue("id"));
				}
				// 补丁所属项目ID
				newVO.setAttributeValue("projectid",
						vo.getStringValue("pk_project"));
				// 补丁名
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"补丁名"), vo.getStringValue("patchname"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"是否验证"),
						vo.getStringValue("istest") == null ? "null" : vo
								.getStringValue("istest"));
				// 是否应用
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"已应用"), vo.getStringValue("apply"));
				// 应用时间
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"应用时间"), vo.getStringValue("applytime"));
				// 是否备份
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"已备份"), vo.getStringValue("isbackup"));
				// 应用版本
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"适用版本"), vo.getStringValue("applyversion"));

				newVO.setAttributeValue(
						LangResUtil.getInstance().getRes("模块"),
						vo.getStringValue("modifiedModules") == null ? "null"
								: vo.getStringValue("modifiedModules"));
				newVO.setAttributeValue(LangResUtil.getInstance().getRes("资源"),
						vo.getStringValue("modifiedJavaClasses") == null ? "null"
								: vo.getStringValue("modifiedJavaClasses"));
				// 是否需部署
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"需部署"), vo.getStringValue("needdeploy"));
				// 是否重新生成loginjar
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"需重新生成LoginJar"), vo
						.getStringValue("needrecreatedloginjar"));
				// 生成时间
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"生成时间"), vo.getStringValue("time"));
				// 上传时间
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"上传时间"), vo.getStringValue("ts"));
				// 补丁来源
				newVO.setAttributeValue(
						LangResUtil.getInstance().getRes("补丁来源"),
						vo.getStringValue("datasource") == null ? "null" : vo
								.getStringValue("datasource"));
				// 是否同步（测试使用）
				if (this.istestsyn) {
					// Added only when istestsyn is true, so rows on a non-test system have one
					// column fewer.
					newVO.setAttributeValue(LangResUtil.getInstance().getRes(
							"是否同步生产系统"),
							vo.getBooleanValue("issyn") == null ? "null" : vo
									.getBooleanValue("issyn"));
				}
				// 提供者
				newVO.setAttributeValue(
						LangResUtil.getInstance().getRes("提供者"),
						vo.getStringValue("provider") == null ? "null" : vo
								.getStringValue("provider"));
				// 所属部门
				newVO.setAttributeValue(
						LangResUtil.getInstance().getRes("部门"),
						vo.getStringValue("department") == null ? "null" : vo
								.getStringValue("department"));
				// 描述
				newVO.setAttributeValue(
						LangResUtil.getInstance().getRes("描述"),
						vo.getStringValue("description") == null ? "null" : vo
								.getStringValue("description"));
				// 依赖信息
				newVO.setAttributeValue(
						LangResUtil.getInstance().getRes("依赖"),
						vo.getStringValue("dependinfo") == null ? "null" : vo
								.getStringValue("dependinfo"));

				// 搜索的关键字
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"搜索的关键字"), vo.getStringValue("searchkeys"));

				// 补丁的类型
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"补丁类型"), vo.getAttributeValue("patchtype") == null ? "null"
						: vo.getAttributeValue("patchtype"));
				
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"应用的数据库类型"), vo.getStringValue("canAppliedDB") == null ? "null"
						: vo.getStringValue("canAppliedDB"));
				//补丁版本
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"补丁版本"), vo.getStringValue("patchversion") == null ? "null"
						: vo.getStringValue("patchversion"));
				//适用的中间件
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"适用的中间件"), vo.getStringValue("canAppliedMiddleware") == null ? "null"
						: vo.getStringValue("canAppliedMiddleware"));
				//最后操作人
				newVO.setAttributeValue(LangResUtil.getInstance().getRes(
						"最后操作人"), vo.getStringValue("lastmodifier") == null ? "null"
						: vo.getStringValue("lastmodifier"));
				// Kept as a hidden attribute, so the file name is held on the row but is not a
				// visible column.
				newVO.setHideAttributeValue("filename",
						vo.getStringValue("filename"));

				newVos.add(newVO);
			}
			// 根据上传时间，降序排列
			Collections.sort(newVos, new Comparator<HashVO>() {

				// Descending string comparison of the upload-time column. It orders rows by time
				// only if every ts string has the same fixed-width layout.
				@Override
				public int compare(HashVO o1, HashVO o2) {
					String ts1 = (String) o1.getAttributeValue(LangResUtil
							.getInstance().getRes("上传时间"));
					String ts2 = (String) o2.getAttributeValue(LangResUtil
							.getInstance().getRes("上传时间"));
					return ts2.compareTo(ts1);
				}

			});
			// Example: a first load of 120 rows shows the 50 newest and clears isFirst, so the
			// next refresh shows all 120. A first load of 30 rows leaves isFirst set, so a later
			// load of 60 would still be cut to 50.
			if (isFirst && newVos.size() > showSize) {
				newVos = newVos.subList(0, showSize);
				isFirst = false;
			}
			StatContext.getInstance().getWorkPane()
					.updateVosCurIdx(newVos.toArray(new HashVO[0]));
		} else {
			// With no rows, the table is emptied and four footer tabs are blanked so text from a
			// previously selected patch doesn't stay visible.
			StatContext.getInstance().getWorkPane()
					.updateVosCurIdx(new HashVO[0]);
			StatContext.getInstance().getWorkPane().getFootTabbedPane()
					.updateTextCurIdex("", " detail ");
			StatContext.getInstance().getWorkPane().getFootTabbedPane()
					.updateTextCurIdex("", " readme ");
			StatContext.getInstance().getWorkPane().getFootTabbedPane()
					.updateTextCurIdex("", " sql-sqlserver ");
			StatContext.getInstance().getWorkPane().getFootTabbedPane()
					.updateTextCurIdex("", " sql-oracle ");
			StatContext.getInstance().getWorkPane().getFootTabbedPane()
					.updateTextCurIdex("", " sql-db2 ");

		}
	}

	/**
	 * Toolbar dispatch that compares the button name with each localized label in turn. The first
	 * match wins, and an unknown name does nothing.
	 */
	@Override
	public void buttonClicked(ButtonEvent be) {
		if (be.getButtonObject().getName()
				.equals(LangResUtil.getInstance().getRes("补丁删除"))) {
			delPatch();
		} else if (be.getButtonObject().getName()
				.equals(LangResUtil.getInstance().getRes("补丁上传"))) {
			uploadPatch();
		} else if (be.getButtonObject().getName()
				.equals(LangResUtil.getInstance().getRes("补丁下载"))) {
			downloadPatch();
		} else if (be.getButtonObject().getName()
				.equals(LangResUtil.getInstance().getRes("补丁查询"))) {
			queryPatch();
		} else if (be.getButtonObject().getName()
				.equals(LangResUtil.getInstance().getRes("补丁应用"))) {
			applyPatch();
		} else if (be.getButtonObject().getName()
				.equals(LangResUtil.getInstance().getRes("补丁回滚"))) {
			rollbackPatch();
		} else if (be.getButtonObject().getName()
				.equals(LangResUtil.getInstance().getRes("操作日志"))) {
			queryOperLog();
		} else if (be.getButtonObject().getName()
				.equals(LangResUtil.getInstance().getRes("未验证"))) {
			updateteststate(LangResUtil.getInstance().getRes("未验证"));
		} else if (be.getButtonObject().getName()
				.equals(LangResUtil.getInstance().getRes("验证通过"))) {
			updateteststate(LangResUtil.getInstance().getRes("验证通过"));
		} else if (be.getButtonObject().getName()
				.equals(LangResUtil.getInstance().getRes("验证失败"))) {
			updateteststate(LangResUtil.getInstance().getRes("验证失败"));
		}else if (be.getButtonObject().getName()
				.equals(LangResUtil.getInstance().getRes("同步到生产系统"))) {
			synProductSystem();
		} else if (be.getButtonObject().getName()
				.equals(LangResUtil.getInstance().getRes("部署"))) {
			deploy();
		} else if (be.getButtonObject().getName()
				.equals(LangResUtil.getInstance().getRes("生成ncloginjar"))) {
			genLoginJar();
		} else if (be.getButtonObject()
				.getName()
				.equals(LangResUtil.getInstance().getRes("服务器代码版本比较"))) {
			versionCompare();
		} else if (be.getButtonObject().getName().equals("代码扫描")) {

			// The scan button is matched on its literal name, not through LangResUtil, so it is
			// found only when the button name equals that exact text.
			reScanCode();
		} else if (be.getButtonObject().getName()
				.equals(LangResUtil.getInstance().getRes("重启NC服务器"))) {
			restart();
		}
	}

	/**
	 * 同步补丁到生产系统
	 */
	private void synProductSystem() {
		// Copies the selected patch from this system to the production system named in the config.
		// It downloads the patch bytes here, uploads them to the other domain, and on success
		// marks the patch as synced on this system.
		HashVO voSel = getSelectPatch();
		if (Toolkit.isEmpty(voSel)) {
			return;
		}
		String id = voSel.getStringValue("id");
		String pk_project = voSel.getStringValue("projectid");
		Object obj = getConfigFile();
		String produceip = null;
		String port = null;
		String username = null;
		String password = null;
		// All four of host, port, admin user and admin password must be present; otherwise the
		// method stops with a message.
		if (!Toolkit.isEmpty(obj) && obj instanceof HashVO) {
			HashVO vo = (HashVO) obj;
			produceip = vo.getStringValue("sysip");
			port = vo.getStringValue("port");
			username = vo.getStringValue("admin");
			password = vo.getStringValue("adminpassword");
		}

		if (Toolkit.isEmpty(produceip) || Toolkit.isEmpty(port)
				|| Toolkit.isEmpty(username) || Toolkit.isEmpty(password)) {
			JOptionPane.showMessageDialog(mf,
					LangResUtil.getInstance().getRes("没有配置生产系统信息"));
			return;
		}

		// Removes the "*" that updateVosCurIdx adds to applied patches, so the service gets the
		// real id.
		if (id.startsWith("*")) {
			id = id.substring(1);
		}
		// "downdload" is the remote method name as the service registers it, and downloadPatch
		// uses the same name.
		Object downloadResult = callRemoteMethod("downdload", new Class[] {
				String.class, String.class }, new String[] { id, pk_project });
		// An empty result and a FileVO without content are both reported as "no such patch" and
		// nothing is uploaded.
		if (Toolkit.isEmpty(downloadResult)) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes(
					"没有该补丁的信息"));
			return;
		} else if (downloadResult instanceof FileVO
				&& ((FileVO) downloadResult).getContent() == null) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes(
					"没有该补丁的信息"));
			return;
		} else if (downloadResult instanceof FileVO
				&& ((FileVO) downloadResult).getContent() != null) {
			Domain domain = new Domain();
			domain.setHost(produceip);
			domain.setPort(port);
			domain.setUsername(username);
			// The config stores the admin password encoded, and Encode.decode turns it back before
			// it goes into the Domain.
			domain.setPassword(new Encode().decode(password));
			FileVO vo = (FileVO) downloadResult;
			vo.setDatasource(LangResUtil.getInstance().getRes("测试系统"));
			Object uploadResult = null;
			// An exception from the cross-domain call is shown and leaves uploadResult null, so
			// none of the result branches below run.
			try {
				uploadResult = callOtherRemoteMethod("upload", new Class[] { FileVO.class }, new Object[] { vo }, domain);
				// upload(FileVO) answers an UploadResultVO
				if (uploadResult instanceof UploadResultVO) uploadResult = Boolean.valueOf(((UploadResultVO) uploadResult).isIssuccess());
			} catch (Exception e) {
				JOptionPane.showMessageDialog(mf, e.getMessage());
			}
			// A Boolean false means the production system already holds a patch with this id, and
			// the message names it.
			if (uploadResult instanceof SecurityNotPermissionException) {
				JOptionPane.showMessageDialog(mf, LangResUtil.getInstance()
						.getRes("没有权限同步"));
				return;
			} else if (uploadResult != null
					&& uploadResult instanceof Boolean
					&& ((Boolean) uploadResult).booleanValue() == false) {
				JOptionPane.showMessageDialog(mf, LangResUtil.getInstance()
						.getRes("上传补丁失败，已经存在[") + id
						+ LangResUtil.getInstance().getRes("]相同的补丁"));
			} else if (uploadResult != null
					&& uploadResult instanceof Boolean
					&& ((Boolean) uploadResult).booleanValue() == true) {
				// The sync flag is written on this system only after production reports success,
				// then the list is reloaded so the sync column updates.
				callRemoteMethod("updateSynState", new Class[] { String.class,
						String.class, String.class }, new String[] { id,
						pk_project, "true" });
				JOptionPane.showMessageDialog(mf, LangResUtil.getInstance()
						.getRes("同步成功"));
				this.updateData();
			}
		}
	}

	/**
	 * Returns the remote patch config as sent by the service: a HashVO when one exists, otherwise
	 * whatever the call returns. Callers check the type before using it.
	 */
	private Object getConfigFile() {
		Object obj = callRemoteMethod("getPatchConfigFile", null, null);
		return obj;
	}

	/**
	 * Sends the localized verification label itself as the new test state of the selected patch.
	 * Only a Boolean reply counts as success and triggers a message and reload.
	 */
	private void updateteststate(String teststate) {
		HashVO voSel = getSelectPatch();
		if (!Toolkit.isEmpty(voSel)) {
			String id = voSel.getStringValue("id"); // 补丁号
			if (id.startsWith("*")) {
				id = id.substring(1);
			}
			String pk_project = voSel.getStringValue("projectid");
			// The id has already had any "*" prefix removed, matching the unprefixed ids the
			// service stores.
			Object obj = callRemoteMethod(
					"updateTestState",
					new Class[] { String.class, String.class, String.class },
					new Object[] { id, pk_project, teststate });
			if (obj != null && obj instanceof Boolean) {
				JOptionPane.showMessageDialog(mf, LangResUtil.getInstance()
						.getRes(
								LangResUtil.getInstance().getRes(
										"补丁验证状态更新成功！")));
				this.updateData();
			}
		}
	}

	/**
	 * Handles the popup menu created in setServiceResource. It covers delete, download, apply and
	 * rollback only, all other commands are ignored here.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(
				LangResUtil.getInstance().getRes("补丁删除"))) {
			delPatch();
		} else if (e.getActionCommand().equals(
				LangResUtil.getInstance().getRes("补丁下载"))) {
			downloadPatch();
		} else if (e.getActionCommand().equals(
				LangResUtil.getInstance().getRes("补丁应用"))) {
			applyPatch();
		} else if (e.getActionCommand().equals(
				LangResUtil.getInstance().getRes("补丁回滚"))) {
			rollbackPatch();
		}
	}

	/**
	 * Modal "please wait" box with a moving progress bar. It ignores the window close button, so
	 * it goes away only when code calls dispose, as testConn does from its worker thread.
	 */
	class WaitingDialog extends JDialog {

		private static final long serialVersionUID = 1L;

		private final JProgressBar progressBar;

		private final JLabel label;

		/**
		 * Modal with the given owner, so setVisible(true) blocks the caller until dispose is
		 * called.
		 */
		public WaitingDialog(Frame owner) {
			super(owner, true);
			this.setResizable(false);
			setTitle(LangResUtil.getInstance().getRes("提示"));
			// A null layout means the bar and label are placed by the absolute bounds below.
			getContentPane().setLayout(null);
			setSize(440, 100);

			progressBar = new JProgressBar();
			progressBar.setBounds(10, 30, 370, 20);
			getContentPane().add(progressBar);
			progressBar.setIndeterminate(true);

			label = new JLabel();
			label.setText(LangResUtil.getInstance().getRes(
					"耗时操作，运行中，请等候！"));
			label.setBounds(10, 0, 528, 24);
			getContentPane().add(label);

			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

			setLocationRelativeTo(getOwner());
		}

		/**
		 * Changes the label text. testConn calls this from a worker thread.
		 */
		public void updateMessage(String msg) {
			label.setText(msg);
		}

	}

	/**
	 * 删除补丁
	 * 
	 */
	@SuppressWarnings("boxing")
	private void delPatch() {
		// Deletes the selected patch from the server store after checking it is not applied and
		// asking for confirmation. On success it reloads the list and blanks the script and info
		// tabs.
		HashVO voSel = getSelectPatch();

		if (!Toolkit.isEmpty(voSel)) {

			String isApply = voSel.getStringValue(LangResUtil.getInstance()
					.getRes("已应用"));
			// The applied column holds the raw service value, and only the exact string "true"
			// blocks deletion.
			if (isApply.equals("true")) {
				JOptionPane.showMessageDialog(mf, LangResUtil.getInstance()
						.getRes("应用的补丁不能删除！"));
				return;
			}
			// The confirm dialog has a null parent, so it is centred on the screen rather than the
			// main frame.
			int iCh = JOptionPane.showConfirmDialog(
					null,
					LangResUtil.getInstance().getRes(
							"补丁删除将会把这个补丁从补丁档案库中删除，无法恢复，是否删除？"), "note",
					JOptionPane.YES_NO_OPTION);

			if (iCh == JOptionPane.YES_OPTION) {
				String id = voSel.getStringValue("id");
				if (id.startsWith("*")) {
					id = id.substring(1);
				}
				String pk_project = voSel.getStringValue("projectid");
				Object result = callRemoteMethod(
						"delPatch",
						new Class[] { String.class, String.class },
						new Object[] { id, pk_project });
				// The result is cast to Boolean, so the service is expected to answer delPatch
				// with a Boolean.
				if (result != null && ((Boolean) result).booleanValue()) {
					JOptionPane.showMessageDialog(mf, LangResUtil.getInstance()
							.getRes("补丁已删除！"));
					updateData();
					// The tabs are blanked after updateData, so the reload cannot leave text from
					// the deleted patch behind.
					StatContext.getInstance().getWorkPane().getFootTabbedPane()
							.updateTextCurIdex("", " detail ");
					StatContext.getInstance().getWorkPane().getFootTabbedPane()
							.updateTextCurIdex("", " readme ");
					StatContext.getInstance().getWorkPane().getFootTabbedPane()
							.updateTextCurIdex("", " sql-sqlserver ");
					StatContext.getInstance().getWorkPane().getFootTabbedPane()
							.updateTextCurIdex("", " sql-db2 ");
					StatContext.getInstance().getWorkPane().getFootTabbedPane()
							.updateTextCurIdex("", " sql-oracle ");
				}
			}
		}
	}

	/**
	 * 上传补丁
	 * 
	 */
	private void uploadPatch() {
		// Opens the upload dialog modally. Control comes back here only after the dialog is
		// disposed by its OK or exit button.
		UploadDlg dlg = new UploadDlg().getInstance();
		dlg.setModal(true);
		dlg.setVisible(true);
	}

	/**
	 * Upload dialog with two modes chosen by radio buttons: local zip files typed or browsed into
	 * pathTxt, or patches listed by the patch server, ticked in the table and pulled by
	 * UploadThread. The radio handlers switch which controls are enabled.
	 */
	class UploadDlg extends JDialog implements ActionListener {

		private static final long serialVersionUID = -5542155792638856292L;

		private JRadioButton fromLocalBtn = null;

		private JRadioButton fromServerBtn = null;

		private JButton fileSelectBtn = null;

		private JButton testConnBtn = null;

		private JButton queryBtn = null;

		private JTextField pathTxt = null;

		private JComboBox addrCbx = null;

		private JButton okBtn = null;

		private JButton cancelBtn = null;

		private JScrollPane scrollPane = null;

		private JTable patchtable = null;

		private JComboBox timecombox = null;

		private JCheckBox isloadcheckbox = null;

		/**
		 * Held per dialog instance and filled on the first getInstance call on that instance.
		 */
		private UploadDlg uploaddlg = null;

		/**
		 * Lazily creates and caches a companion dialog on this instance. UploadThread uses it to
		 * reach getdownloadfile and setIsDownLoadState.
		 */
		public UploadDlg getInstance() {
			if (uploaddlg == null) {
				uploaddlg = new UploadDlg();
			}
			return uploaddlg;
		}

		/**
		 * Thirteen column headers. Their order matches the obj indices 0 to 12 filled in
		 * updateTableVo and read by showPatchDetailMessage, so a column must be added or moved in
		 * all three places together.
		 */
		private final String[] tableheader = {
				LangResUtil.getInstance().getRes("是否下载"),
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
		 * Waiting box shown while testConn checks the connection. It is built once per dialog and
		 * reused.
		 */
		WaitingDialog testdlg;

		/**
		 * Builds the whole dialog up front: the mode panel to the north, the result table in the
		 * centre and the OK/exit buttons to the south, at 600 by 600 pixels.
		 */
		public UploadDlg() {
			testdlg = new WaitingDialog(JOptionPane
					.getFrameForComponent(UploadDlg.this));
			this.setTitle(LangResUtil.getInstance().getRes("补丁上传"));
			this.setPreferredSize(new Dimension(600, 600));
			this.setSize(this.getPreferredSize());
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.setModal(true);
			this.setLocationRelativeTo(PatchManagerEventHandler.this.mf);
			this.add(getNorthPanel(), BorderLayout.NORTH);
			this.add(getCenterPanel(), BorderLayout.CENTER);
			this.add(getSouthPanel(), BorderLayout.SOUTH);
		}

		/**
		 * 创建上传模式选择面板
		 */
		private JPanel getNorthPanel() {
			// Local mode is selected by default, so the path field and browse button start enabled
			// and every server-mode control starts disabled.
			JPanel importPnl = new JPanel();
			importPnl.setLayout(new GridLayout(7, 1, 0, 0));

			// 1. 本地文件夹radio,path textfield,文件选择btn
			fromLocalBtn = new JRadioButton(LangResUtil.getInstance().getRes(
					"本地文件夹"));
			fromServerBtn = new JRadioButton(LangResUtil.getInstance().getRes(
					"用友补丁服务器"));
			fromLocalBtn.addActionListener(this);
			fromServerBtn.addActionListener(this);
			ButtonGroup bg = new ButtonGroup();
			bg.add(fromLocalBtn);
			bg.add(fromServerBtn);
			// Selecting the radio in code does not fire an ActionEvent, which is why the enabled
			// states are also set directly below.
			fromLocalBtn.setSelected(true);

			pathTxt = new JTextField();
			pathTxt.setPreferredSize(new Dimension(350, 20));
			pathTxt.setEnabled(true);

			addrCbx = new JComboBox();
			addrCbx.setPreferredSize(new Dimension(350, 20));
			// The only address offered is the configured patch server address. The box is not made
			// editable, so the user can't type another one.
			addrCbx.addItem(PatchManagerEventHandler.this.patch_server_ip);

			addrCbx.setEnabled(false);

			fileSelectBtn = new JButton(LangResUtil.getInstance().getRes("浏览"));
			fileSelectBtn.setPreferredSize(new Dimension(80, 20));
			fileSelectBtn.setEnabled(true);
			fileSelectBtn.addActionListener(this);

			// 增加测试按钮
			testConnBtn = new JButton(LangResUtil.getInstance().getRes("测试连接"));
			testConnBtn.setPreferredSize(new Dimension(80, 20));
			// Enabled only when server mode is chosen; see actionPerformed.
			testConnBtn.setEnabled(false);
			testConnBtn.addActionListener(this);

			JPanel pathPnl = new JPanel();
			pathPnl.setLayout(new FlowLayout(FlowLayout.LEFT));
			pathPnl.add(new JLabel(LangResUtil.getInstance().getRes("地址") + ":"));
			pathPnl.add(pathTxt);
			pathPnl.add(fileSelectBtn);
			pathPnl.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));

			JTextArea localLb = new JTextArea(LangResUtil.getInstance().getRes(
					"从本地文件上传补丁文件。"));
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

			JPanel queryPnl = new JPanel();
			queryPnl.setLayout(new FlowLayout(FlowLayout.LEFT));
			queryPnl.add(new JLabel(LangResUtil.getInstance().getRes("补丁查询时间：")));
			queryPnl.add(getBeginTimeTxt());
			queryPnl.add(new JLabel(LangResUtil.getInstance().getRes("是否显示已下载")));
			queryPnl.add(getIsLoadCheckbox());
			queryBtn = new JButton(LangResUtil.getInstance().getRes("查询"));
			queryBtn.addActionListener(this);
			queryBtn.setEnabled(false);
			queryPnl.add(queryBtn);

			importPnl.add(fromLocalBtn);
			importPnl.add(pathPnl);
			importPnl.add(localLb);
			importPnl.add(fromServerBtn);
			importPnl.add(addrPnl);
			importPnl.add(queryPnl);
			importPnl.setBorder(BorderFactory.createEmptyBorder(10, 5, 30, 10));
			importPnl.setBorder(BorderFactory.createTitledBorder(LangResUtil
					.getInstance().getRes("补丁上传模式选择")));
			return importPnl;
		}

		/**
		 * Wraps the table in a scroll pane with a permanent horizontal scrollbar, because the
		 * thirteen columns are wider than the dialog.
		 */
		private JScrollPane getCenterPanel() {
			scrollPane = new JScrollPane();
			scrollPane.setViewportView(this.getTable());
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			scrollPane
					.setBorder(BorderFactory.createTitledBorder(LangResUtil
							.getInstance().getRes("补丁服务器查询结果")));
			return scrollPane;

		}

		/**
		 * Created once. A double click on a row opens its details.
		 */
		private JTable getTable() {
			if (patchtable == null) {
				patchtable = new JTable();
				patchtable.addMouseListener(new MouseAdapter() {
					@Override
					public void mousePressed(final MouseEvent e) {
						// mousePressed with a click count of 2 reacts to the second press of a
						// double click.
						if (e.getClickCount() == 2) {
							showPatchDetailMessage(patchtable);
						}
					}
				});
			}

			return patchtable;
		}

		/**
		 * Shows all columns of the selected row except the checkbox as a HashVO rendered with
		 * toXml0. It does nothing unless the table already holds an EditTableModel, meaning a
		 * server query has run.
		 */
		private void showPatchDetailMessage(final JTable table) {
			final int rowid = table.getSelectedRow();
			final TableModel model = table.getModel();
			if (model instanceof EditTableModel) {
				final Object[] obj = ((EditTableModel) model)
						.getDataByRowid(rowid);
				final HashVO vo = new HashVO();
				// No selected row gives a null obj, and the dialog then opens with an empty
				// HashVO.
				if (obj != null) {
					// cq问题号
					vo.setAttributeValue(
							LangResUtil.getInstance().getRes("cq问题号"), obj[1]);
					// cq名称
					vo.setAttributeValue(
							LangResUtil.getInstance().getRes("cq问题名称"), obj[2]);
					// cq描述信息
					vo.setAttributeValue(
							LangResUtil.getInstance().getRes("cq问题描述信息"), obj[3]);
					// 是否已经下载过
					vo.setAttributeValue(LangResUtil.getInstance().getRes(
							"是否已经下载过"), obj[4]);
					// 补丁id
					vo.setAttributeValue(LangResUtil.getInstance().getRes(
							"补丁id"), obj[5]);
					// 补丁名字
					vo.setAttributeValue(
							LangResUtil.getInstance().getRes("补丁名称"), obj[6]);
					// 补丁类型
					vo.setAttributeValue(
							LangResUtil.getInstance().getRes("补丁类型"), obj[7]);
					// 补丁所属模块
					vo.setAttributeValue(LangResUtil.getInstance().getRes(
							"补丁所属模块"), obj[8]);

					// 补丁对应产品版本
					vo.setAttributeValue(LangResUtil.getInstance().getRes(
							"补丁对应产品版本"), obj[9]);
					// 补丁描述信息
					vo.setAttributeValue(
							LangResUtil.getInstance().getRes("补丁描述信息"), obj[10]);
					// 补丁上传时间
					vo.setAttributeValue(LangResUtil.getInstance().getRes(
							"补丁上传时间"), obj[11]);
					// 补丁文件下载地址
					vo.setAttributeValue(LangResUtil.getInstance().getRes(
							"补丁文件下载路径"), obj[12]);
				}
				// Built on the frame that owns this dialog, not on the dialog itself.
				final DetailDialog dialog = new DetailDialog(JOptionPane
						.getFrameForComponent(UploadDlg.this));
				// runs once the modal dialog shows: showing it empties the text
				javax.swing.SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						dialog.setText(vo.toXml0());
					}
				});
				// setVisible blocks while the modal dialog is open. The queued setText therefore
				// runs on the event thread during that time, after the dialog has appeared.
				dialog.setModal(true);
				dialog.setVisible(true);
			}
		}

		/**
		 * Table model over a fixed row array. Column 0 is an editable Boolean shown as a checkbox,
		 * and every other column is a read-only String.
		 */
		class EditTableModel extends AbstractTableModel {
			private String[] columnames = null;

			private Object[][] data = null;

			public EditTableModel(String[] columnames, Object[][] data) {
				this.columnames = columnames;
				this.data = data;
			}

			/**
			 * Returns the live row array, not a copy, so changes to it show in the table. rowid
			 * -1, meaning no selection, gives null.
			 */
			public Object[] getDataByRowid(final int rowid) {
				if (data != null && rowid != -1) {
					return data[rowid];
				}
				return null;
			}

			@Override
			public int getRowCount() {
				if (data != null) {
					return data.length;
				}
				return 0;
			}

			@Override
			public int getColumnCount() {
				return columnames.length;
			}

			@Override
			public String getColumnName(int column) {
				return columnames[column];
			}

			/**
			 * Declaring Boolean for column 0 makes the table draw it as a checkbox instead of the
			 * text "true" or "false".
			 */
			@SuppressWarnings("unchecked")
			@Override
			public Class getColumnClass(int columnIndex) {
				if (columnIndex == 0) {
					return Boolean.class;
				} else {
					return String.class;
				}
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				if (data != null) {
					return data[rowIndex][columnIndex];
				} else {
					return null;
				}
			}

			/**
			 * Only the download checkbox can be edited, and setValueAt writes straight into the
			 * backing array.
			 */
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				if (columnIndex == 0) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
				data[rowIndex][columnIndex] = aValue;
			}

			/**
			 * Returns the rows whose checkbox is ticked. It gives null when the model holds no
			 * rows and an empty array when rows exist but none is ticked; uploadFromServer treats
			 * both as nothing to do.
			 */
			public Object[][] getSelectedData() {
				List<Object[]> list = new ArrayList<Object[]>();
				if (this.data != null && this.data.length != 0) {
					for (Object[] obj : this.data) {
						// Every row built by updateTableVo has a Boolean in column 0, so this cast
						// holds for those rows.
						boolean isselected = ((Boolean) obj[0]).booleanValue();
						if (isselected) {
							list.add(obj);
						}
					}
					return list.toArray(new Object[0][]);
				} else {
					return null;
				}
			}
		}

		/**
		 * Fills the table from the server's list of string maps, one row per map, using the keys
		 * shown below.
		 */
		@SuppressWarnings("unchecked")
		private void updateTableVo(final Object objs) {
			List<Map<String, String>> list = (List<Map<String, String>>) objs;
			if (list != null && list.size() > 0) {
				Object[][] tabledata = new Object[list.size()][];
				int i = 0;
				for (Map<String, String> map : list) {
					Object[] obj = new Object[13];
					// Rows the server marks as not yet downloaded ("isdownload" equals "false")
					// start ticked. Any other value, or no value, starts unticked, so by default
					// only new patches are pulled.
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
					i++;
				}
				// A new model replaces the old one, so the rows of an earlier query are dropped.
				EditTableModel model = new EditTableModel(tableheader, tabledata);
				patchtable.setModel(model);
				// The checkbox editor is set on column 0 after setModel, because replacing the
				// model rebuilds the table's columns.
				JCheckBox box = new JCheckBox();
				patchtable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(box));
				patchtable.updateUI();
			} else {
				// An empty or null list leaves the headers and no rows. A later getSelectedData
				// then returns null.
				patchtable.setModel(new EditTableModel(tableheader, null));
			}
		}

		/**
		 * The combo box holds only the "all" entry, so getBeginTime always turns its choice into
		 * null here.
		 */
		private JComboBox getBeginTimeTxt() {
			if (timecombox == null) {
				String[] timeselect = new String[] { LangResUtil.getInstance()
						.getRes("所有") };
				timecombox = new JComboBox(timeselect);
				timecombox.setEnabled(false);
			}
			return timecombox;
		}

		/**
		 * When ticked, patches that were already downloaded are listed as well, sent as
		 * isload=true.
		 */
		private JCheckBox getIsLoadCheckbox() {
			if (isloadcheckbox == null) {
				isloadcheckbox = new JCheckBox();
				isloadcheckbox.setEnabled(false);
			}
			return isloadcheckbox;
		}

		/**
		 * The OK button starts the upload for the chosen mode and the exit button only closes the
		 * dialog; both are handled in actionPerformed.
		 */
		private JPanel getSouthPanel() {
			okBtn = new JButton(LangResUtil.getInstance().getRes("确定"));
			cancelBtn = new JButton(LangResUtil.getInstance().getRes("退出"));
			okBtn.setPreferredSize(new Dimension(80, 20));
			cancelBtn.setPreferredSize(new Dimension(80, 20));
			okBtn.addActionListener(this);
			cancelBtn.addActionListener(this);
			JPanel btnPnl = new JPanel();
			btnPnl.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 10));
			btnPnl.add(okBtn);
			btnPnl.add(cancelBtn);
			return btnPnl;
		}

		/**
		 * Handles every control in the dialog, matched by event source.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// upload() runs to completion, including any modal progress dialog it opens, before
			// this dialog is disposed.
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
				timecombox.setEnabled(false);
				isloadcheckbox.setEnabled(false);
				queryBtn.setEnabled(false);
			} else if (e.getSource().equals(fromServerBtn)) {
				pathTxt.setEnabled(false);
				fileSelectBtn.setEnabled(false);
				testConnBtn.setEnabled(true);
				timecombox.setEnabled(true);
				isloadcheckbox.setEnabled(true);
				queryBtn.setEnabled(true);
			} else if (e.getSource().equals(fileSelectBtn)) {
				this.selectPatch();
			} else if (e.getSource().equals(testConnBtn)) {
				testConn();
			} else if (e.getSource().equals(this.queryBtn)) {
				queryPatchFromServer();
			}
		}

		/**
		 * 通过Http请求获取补丁数据
		 */
		private void queryPatchFromServer() {
			// Collects the query parameters (project, include-downloaded flag, end time, begin
			// time, license flag), asks the patch server, and puts a returned List into the table.
			// A returned Exception is reported, and a null result changes nothing.
			HashMap<String, String> map = new HashMap<String, String>();
			Object obj;
			// Fills pk_project from the remote config when setServiceResource didn't set it, so
			// the query can still name a project.
			if (Toolkit.isEmpty(PatchManagerEventHandler.this.pk_project)) {
				obj = PatchManagerEventHandler.this.getConfigFile();
				if (obj != null && obj instanceof HashVO) {
					PatchManagerEventHandler.this.pk_project = ((HashVO) obj)
							.getStringValue("pk_project");
				}
			}
			String time = (String) getBeginTimeTxt().getSelectedItem();
			String begindate = getBeginTime(time);
			String isload = "false";
			boolean isloadflag = getIsLoadCheckbox().isSelected();
			if (isloadflag) {
				isload = "true";
			}
			map.put("pk_project", PatchManagerEventHandler.this.pk_project);
			map.put("isload", isload);

			map.put("enddate", Toolkit.getCurTime());

			map.put("begindate", begindate);

			// The license state is sent as the text "true" or "false" under the key ishaslincense.
			boolean ishasLicense = ClientEnv.getInstance().isHasLicense();
			if (ishasLicense) {
				map.put("ishaslincense", "true");
			} else {
				map.put("ishaslincense", "false");
			}
			obj = null;
			// A thrown exception is shown here and leaves obj null, so the branches below do
			// nothing.
			try {
				obj = queryPathResult(map);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, LangResUtil.getInstance()
						.getRes("远程服务查询失败，原因：")
						+ e.getMessage(), LangResUtil.getInstance().getRes(
						"查询结果"), JOptionPane.INFORMATION_MESSAGE);
			}

			boolean flag = true;
			String msg = null;
			// The server can also return an Exception as the call result instead of throwing it;
			// that case is reported through msg below.
			if (obj instanceof Exception) {
				flag = false;
				msg = ((Exception) obj).getMessage();
			} else if (obj != null && obj instanceof List) {
				updateTableVo(obj);
			}
			if (!flag) {
				JOptionPane.showMessageDialog(null, LangResUtil.getInstance()
						.getRes("远程服务查询失败，原因：")
						+ msg, LangResUtil.getInstance().getRes("查询结果"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		}

		/**
		 * Builds the GET URL for the patch server's querypatchinfo service from the parameter map,
		 * and returns null after a message when no server address is configured.
		 */
		private Object queryPathResult(HashMap<String, String> map) throws UnsupportedEncodingException {
			if (Toolkit.isEmpty(PatchManagerEventHandler.this.patch_server_ip)) {
				JOptionPane.showMessageDialog(
						PatchManagerEventHandler.this.mf, LangResUtil
								.getInstance().getRes(
										"没有补丁服务器的连接地址"));
				return null;
			}
			// The endpoint is stored in the outer field and rebuilt on every query, so a changed
			// server address takes effect on the next call.
			PatchManagerEventHandler.this.patch_server_query_ip = PatchManagerEventHandler.this.patch_server_ip
					.trim()
					+ "/service/querypatchinfo";

			String patchquery_url = PatchManagerEventHandler.this.patch_server_query_ip
					+ "?"
					+ "pk_project=" + map.get("pk_project") + "&isload="
					+ map.get("isload") + "&enddate=" + map.get("enddate");

			// The begin time sent is the fixed start written here, not the map's begindate entry,
			// so the query covers everything up to enddate.
			patchquery_url += "&begindate=1970-01-01 00:00:00";

			patchquery_url += "&ishaslincense=" + map.get("ishaslincense");

			// Only spaces are escaped. The space between date and time in the end and begin values
			// becomes %20, while other characters in the values are sent unchanged.
			return URLCommuniatcor.remoteCall(null, patchquery_url.replace(" ", "%20"));
		}

		/**
		 * Turns a time-range label into a start timestamp in "yyyy-MM-dd HH:mm:ss" form. "All"
		 * gives null, and an unknown label gives the current time.
		 */
		private String getBeginTime(String time) {
			Calendar calendar = Calendar.getInstance();
			if ("一星期".equals(time)) {
				calendar.roll(Calendar.DAY_OF_YEAR, -7);
			} else if ("一个月".equals(time)) {
				calendar.add(Calendar.MONTH, -1);
			} else if ("一年".equals(time)) {
				calendar.add(Calendar.YEAR, -1);
			} else if (LangResUtil.getInstance().getRes("所有").equals(time)) {
				return null;
			}
			// Formatted with the pattern the query parameters use.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar
					.getTime()).toString();
		}

		/**
		 * 从IE的历史地址中读取上次查找补丁的地址
		 * 
		 * @return
		 */
		private List<String> getLatestUrls() {

			// Reads typed addresses from a Windows registry key by running the reg query command
			// and parsing its text output.
			final String reg = "HKEY_CURRENT_USER\\Software\\Microsoft\\Internet   Explorer\\TypedURLs"; // 要获取值的项
			final String regSz = "REG_SZ"; // 关键字
			List<String> typedUrls = new ArrayList<String>();
			try {
				Process ps = null;
				// The child's stdin is closed at once because the command reads no input.
				ps = Runtime.getRuntime().exec("reg query \"" + reg + "\"");
				ps.getOutputStream().close();
				InputStreamReader reader = new InputStreamReader(ps
						.getInputStream());
				BufferedReader lineReader = new BufferedReader(reader);
				String line;
				while ((line = lineReader.readLine()) != null) {
					// Keeps the text after the REG_SZ marker on each value line. On an IOException
					// the list holds whatever was read before the failure.
					if (line.indexOf(regSz) > -1) {
						typedUrls.add(line.substring(
								line.indexOf(regSz) + regSz.length())
								.trim());
					}
				}
				return typedUrls;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return typedUrls;
		}

		/**
		 * Checks that the selected server address accepts a TCP connection within one second. The
		 * check runs on a worker thread while the modal waiting box blocks this method.
		 */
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
				// The scheme sets the default port: 21 for ftp and 80 for http.
				if (url.startsWith("ftp://")) {
					url = url.substring(6);
					tmpport = 21;
				} else if (url.startsWith("http://")) {
					url = url.substring(7);
					tmpport = 80;
				}

				int beginIndex = url.indexOf("@") + 1; // 存在代理帐户
				int endIndex = url.lastIndexOf(":"); // 设置了非默认的端口

				if (endIndex < 0 || endIndex < beginIndex) {
					endIndex = url.indexOf("/");
					if (endIndex < 0) {
						endIndex = url.length();
					}
				} else {
					// A port that is not a number throws NumberFormatException, which the outer
					// catch reports as a failed test.
					tmpport = Integer.parseInt(url.substring(endIndex + 1, url
							.indexOf("/") > 0 ? url.indexOf("/") : url.length()));
				}

				// Final copies so the worker Runnable can use them.
				final String ip = url.substring(beginIndex, endIndex);
				final int port = tmpport;
				// The socket connect runs on a separate thread, so the event thread stays free to
				// show the modal waiting box.
				new Thread(new Runnable() {
					@Override
					public void run() {
						testdlg.updateMessage(LangResUtil.getInstance().getRes(
								"正在测试"));
						String result = LangResUtil.getInstance().getRes(
								"测试成功！");
						SocketAddress addr = new InetSocketAddress(ip, port);
						Socket socket = new Socket();
						try {
							// The second argument is a 1000 ms connect timeout. Any failure,
							// including an unknown host, gives the failed message.
							socket.connect(addr, 1000);
						} catch (Exception e) {
							result = LangResUtil.getInstance().getRes("测试失败！");
						} finally {
							try {
								socket.close();
							} catch (IOException e1) {
							}
						}
						final String testResult = result;
						// Disposing the waiting box and showing the result are handed to the event
						// thread, since Swing components must be updated there.
						javax.swing.SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								testdlg.dispose();
								JOptionPane.showMessageDialog(null, testResult,
										LangResUtil.getInstance().getRes("测试结果"),
										JOptionPane.INFORMATION_MESSAGE);
							}
						});
					}
				}).start();
				// Called after start(). This modal call blocks until the worker's queued dispose
				// closes the box.
				testdlg.setVisible(true);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(null, LangResUtil.getInstance()
						.getRes("测试失败！"), LangResUtil.getInstance().getRes(
						"测试结果"), JOptionPane.INFORMATION_MESSAGE);
			}
		}

		private boolean checkServerPath(final String url) {
			if (Toolkit.isEmpty(url)) {
				return false;
			}
			return url.matches("ftp://(\\w+:\\w+@)?\\w+.*|http://\\w+.*");
		}

		/**
		 * Upload for the selected mode: local files or ticked server rows.
		 */
		private void upload() {
			if (fromLocalBtn.isSelected()) {
				uploadLocalPath();
			} else {
				uploadFromServer();
			}
		}

		/**
		 * Pulls each ticked server row through UploadThread while a progress dialog is shown, then
		 * reloads the patch list.
		 */
		private void uploadFromServer() {
			final TableModel model = this.getTable().getModel();
			if (model instanceof EditTableModel) {
				final Object[][] datas = ((EditTableModel) model)
						.getSelectedData();
				// getSelectedData may be null or empty; in both cases no thread or dialog is
				// created.
				if (datas != null && datas.length > 0) {
					ProgressBarDialog progressdlg = new ProgressBarDialog(
							JOptionPane.getFrameForComponent(UploadDlg.this),
							true);
					final UploadThread upThread = new UploadThread(progressdlg,
							datas);
					// Closing the progress dialog clears the thread's run flag. The thread stops
					// before its next row, and the row in progress is finished first.
					progressdlg.addWindowListener(new WindowAdapter() {
						@Override
						public void windowClosed(WindowEvent e) {
							upThread.setRunFlag(false);
						}
					});

					upThread.start();
					// updateData below runs only once setVisible returns, after the progress
					// dialog has closed.
					progressdlg.setVisible(true);
					updateData();
				}
			}
		}

		/**
		 * 下载文件
		 * 
		 * @param obj
		 * @return
		 */
		public FileVO getdownloadfile(Object[] obj) throws RemoteException {
			// Downloads one patch's bytes from the patch server's downloadpatch service, using the
			// patch id in column 5, and returns them as a FileVO named after column 6. A bad URL,
			// a failed connection or a failed read is thrown as RemoteException.
			String patchdown_url = null;
			if (Toolkit.isEmpty(PatchManagerEventHandler.this.patch_server_ip)) {
				JOptionPane.showMessageDialog(
						PatchManagerEventHandler.this.mf, LangResUtil
								.getInstance().getRes("没有补丁服务器的地址"));
				return null;
			}
			// Rebuilt from patch_server_ip on every call, like the query endpoint.
			PatchManagerEventHandler.this.patch_server_down_ip = PatchManagerEventHandler.this.patch_server_ip
					.trim()
					+ "/service/downloadpatch";
			Map<String, String> map = new HashMap<String, String>();
			map.put("patchid", (String) obj[5]);
			map.put("pk_project", PatchManagerEventHandler.this.pk_project);
			patchdown_url = PatchManagerEventHandler.this.patch_server_down_ip
					+ "?pk_project=" + PatchManagerEventHandler.this.pk_project
					+ "&patchid=" + (String) obj[5];
			URL url = null;
			try {
				url = new URL(patchdown_url);
			} catch (MalformedURLException e1) {
				throw new RemoteException(e1.getMessage());
			}
			URLConnection conn;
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
			// The whole response body is read into memory by getFileBytes.
			try {
				in = conn.getInputStream();
				FileVO patch = new FileVO();
				patch.setContent(this.getFileBytes(in));
				// getFileBytes returns null after a read error, and that is turned into a
				// RemoteException here.
				if (patch.getContent() == null) {
					throw new RemoteException(LangResUtil.getInstance().getRes("未知IO错误！"));
				}
				patch.setFileSize(patch.getContent().length);
				patch.setName((String) obj[6]);
				patch.setId((String) obj[5]);
				patch.setPk_project(PatchManagerEventHandler.this.pk_project);
				return patch;
			} catch (IOException ex) {
				throw new RemoteException(ex.getMessage());
			}
		}

		/**
		 * 
		 * 下载了文件以后，设置下载的状态，防止下载多次
		 * 
		 * @param map
		 */
		public Object setIsDownLoadState(HashMap<String, String> map) {
			// Tells the patch server that a patch was downloaded, so later queries without
			// isload=true leave it out. It returns the remote result: UploadThread treats a
			// Boolean as success and an Exception as failure.
			if (Toolkit.isEmpty(PatchManagerEventHandler.this.patch_server_ip)) {
				JOptionPane.showMessageDialog(
						PatchManagerEventHandler.this.mf, LangResUtil
								.getInstance().getRes("没有服务器的地址"));
				return null;
			}
			PatchManagerEventHandler.this.patch_server_update_ip = PatchManagerEventHandler.this.patch_server_ip
					.trim()
					+ "/service/updatedownloadinfo";

			// Project and patch id come from the caller's map; only spaces are escaped below.
			String patchupdate_url = PatchManagerEventHandler.this.patch_server_update_ip
					+ "?pk_project="
					+ map.get("pk_project")
					+ "&patchid="
					+ map.get("patchid");
			return URLCommuniatcor.remoteCall(null, patchupdate_url.replace(" ", "%20"));
		}

		/**
		 * Reads the stream to its end in 1 KB chunks and closes it. It returns null if reading
		 * fails.
		 */
		private byte[] getFileBytes(final InputStream is) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[1024];
				int i = 0;
				// read returns -1 at end of stream. Only the i bytes actually read in each pass
				// are copied.
				while ((i = is.read(buf)) != -1) {
					bos.write(buf, 0, i);
				}
				return bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (Exception e) {
				}
				try {
					bos.close();
				} catch (Exception e) {
				}
			}
			return null;
		}

		/**
		 * Uploads every path in the text field that exists and passes checkPatch, in one remote
		 * call with a FileVO array. The last folder used is saved to the user properties whatever
		 * happens.
		 */
		private void uploadLocalPath() {
			String paths = pathTxt.getText();
			if (Toolkit.isEmpty(paths)) {
				MessageDialog.showHintDlg(PatchManagerEventHandler.this.mf,
						LangResUtil.getInstance().getRes("提示"), LangResUtil
								.getInstance().getRes("请指定补丁路径"));
				return;
			}
			// The browse button joins paths with a trailing ';'. split drops the trailing empty
			// part, so "a.zip;b.zip;" gives two paths.
			String[] filePaths = paths.split(";");
			File file = null;
			ArrayList<FileVO> fileVOList = new ArrayList<FileVO>();
			try {
				for (String path : filePaths) {
					FileVO patch = null;
					file = new File(path);
					// Set for each path, so the parent folder of the last path wins.
					PatchManagerEventHandler.this.filebase = file
							.getParentFile().getAbsolutePath();
					if (!file.exists()) {
						MessageDialog.showHintDlg(
								PatchManagerEventHandler.this.mf,
								LangResUtil.getInstance().getRes("提示"),
								LangResUtil.getInstance().getRes("找不到补丁")
										+ file.getCanonicalPath());
					} else {
						// checkPatch turns away non-zip files, zips without packmetadata.xml and
						// ids that already appear in the patch list; those files are left out of
						// the upload.
						if (PatchManagerEventHandler.this.checkPatch(file
								.getCanonicalPath())) {
							patch = new FileVO();
							patch.setContent(Toolkit.getFileBytes(file
									.getCanonicalPath()));

							patch.setFileSize(patch.getContent().length);
							patch.setName(file.getName());
							patch.setDatasource(LangResUtil.getInstance()
									.getRes("本地上传"));
							fileVOList.add(patch);
						}
					}
				}
				// The service is expected to answer with a String summary. Any other result shows
				// nothing and doesn't reload.
				Object result = PatchManagerEventHandler.this.callRemoteMethod(
						"upload", new Class[] { FileVO[].class },
						new Object[] { fileVOList
								.toArray(new FileVO[fileVOList.size()]) });
				if (!Toolkit.isEmpty(result) && result instanceof String) {
					MessageDialog.showHintDlg(
							PatchManagerEventHandler.this.mf, LangResUtil
									.getInstance().getRes("上传结果"),
							(String) result);
					PatchManagerEventHandler.this.updateData();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs even after an IOException, so the next browse starts in the last folder
				// used.
				CustomizeProp.getInstance().getProp().setProperty(
						"CUST_PROP_PATCH_PATH",
						PatchManagerEventHandler.this.filebase);
				CustomizeProp.getInstance().saveProp();
			}
		}

		/**
		 * Opens a multi-select file chooser for zip patches and writes the chosen canonical paths
		 * into pathTxt, each followed by ';'.
		 */
		private void selectPatch() {
			// "." means no folder has been used in this session yet, so the saved property is
			// tried, and "." is used again if that is also empty.
			if (PatchManagerEventHandler.this.filebase.equals(".")) {
				PatchManagerEventHandler.this.filebase = CustomizeProp
						.getInstance().getProp().getProperty(
								"CUST_PROP_PATCH_PATH");
			}
			if (Toolkit.isEmpty(PatchManagerEventHandler.this.filebase)) {
				PatchManagerEventHandler.this.filebase = ".";
			}
			// The current look and feel is saved so it can be restored after the chooser, because
			// the chooser is built under the Windows look and feel.
			LookAndFeel look = UIManager.getLookAndFeel();
			try {
				UIManager
						.setLookAndFeel(WindowsLookAndFeel.class.getName());
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (UnsupportedLookAndFeelException e1) {
				e1.printStackTrace();
			}
			JFileChooser chooser = new JFileChooser(
					PatchManagerEventHandler.this.filebase);
			// FILES_AND_DIRECTORIES lets folders be chosen too; a folder path is later turned away
			// by checkPatch because it is not a file.
			chooser.setMultiSelectionEnabled(true);
			chooser.addChoosableFileFilter(new PatchFileFilter());
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			chooser.setDialogTitle(LangResUtil.getInstance().getRes(
					"选择上传补丁文件"));
			// A save-style dialog is used for picking files here; the return value is checked only
			// after the look and feel is restored.
			int returnVal = chooser.showSaveDialog(PatchManagerEventHandler.this.mf); // 显示文件对话框
			File[] files = chooser.getSelectedFiles();
			try {
				UIManager.setLookAndFeel(look);
			} catch (UnsupportedLookAndFeelException e) {
			}
			// Nothing chosen or the dialog cancelled leaves pathTxt as it was.
			if (Toolkit.isEmpty(files)) {
				return;
			}
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}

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
	 * 下载补丁
	 * 
	 */
	private void downloadPatch() {
		// Saves the selected patch's zip from the server to a file the user picks, adding ".zip"
		// when the chosen name lacks it.
		HashVO voSel = getSelectPatch();
		if (!Toolkit.isEmpty(voSel)) {

			String pathname = voSel.getStringValue(LangResUtil.getInstance()
					.getRes("补丁名"));
			JFileChooser chooser = new JFileChooser(pathname);
			chooser.addChoosableFileFilter(new PatchFileFilter());
			chooser.setDialogTitle(LangResUtil.getInstance().getRes("选择补丁文件保存路径"));
			chooser.setSelectedFile(new File(pathname));
			int returnVal = chooser.showSaveDialog(mf); // 显示文件对话框
			File file = chooser.getSelectedFile();
			if (file == null) {
				return;
			}
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}

			if (file.isDirectory()) {
				return;
			}

			// Example: choosing "p1" saves to "p1.zip"; a name already ending in ".zip" is kept.
			if (!file.getName().endsWith(".zip")) {
				try {
					file = new File(file.getCanonicalPath() + ".zip");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Here filebase holds the full target file, not its folder.
			filebase = file.getAbsolutePath();

			String id = voSel.getStringValue("id");
			if (id.startsWith("*")) {
				id = id.substring(1);
			}
			String pk_project = voSel.getStringValue("projectid");
			// The result is cast straight to FileVO; a null result skips writing.
			FileVO patch = (FileVO) callRemoteMethod("downdload",
					new Class[] { String.class, String.class }, new Object[] {
							id, pk_project });
			if (patch != null) {
				try {
					Toolkit.writeFile(file.getCanonicalPath(),
							patch.getContent());
					JOptionPane.showMessageDialog(mf, LangResUtil.getInstance()
							.getRes("补丁已下载！\n下载路径为： ")
							+ file.getCanonicalPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 查询补丁
	 * 
	 */
	private void queryPatch() {
		// Shows the query dialog modally. Each filled field becomes one Filter on the listed
		// column (ts, id, patchname, apply, modules); with none, the unfiltered list is loaded.
		PatchQueryDlg dlg = new PatchQueryDlg(mf);
		dlg.setModal(true);
		dlg.setVisible(true);
		// The dialog is disposed at the end whether or not the user confirmed.
		if (dlg.isOk()) {
			List<Filter> filters = new ArrayList<Filter>();
			String beginTime = dlg.getBeginTime();
			if (!Toolkit.isEmpty(beginTime)) {
				// Begin and end become two filters on ts, ">=" and "<=", so giving both asks for
				// the closed range between them.
				filters.add(new Filter("ts", ">=", beginTime));
			}
			String endTime = dlg.getEndTime();
			if (!Toolkit.isEmpty(endTime)) {
				filters.add(new Filter("ts", "<=", endTime));
			}
			String id = dlg.getId();
			if (!Toolkit.isEmpty(id)) {
				filters.add(new Filter("id", "=", id));
			}

			String name = dlg.getPatchName();
			if (!Toolkit.isEmpty(name)) {
				filters.add(new Filter("patchname", "like", name));
			}
			String apply = dlg.getApplay();
			if (!Toolkit.isEmpty(apply)) {
				filters.add(new Filter("apply", "=", apply));
			}

			String module = dlg.getModule();
			if (!Toolkit.isEmpty(module)) {
				filters.add(new Filter("modules", "=", module));
			}

			// An empty filter list calls updateData(), which passes null rather than an empty
			// array.
			if (!Toolkit.isEmpty(filters)) {
				updateData(filters.toArray(new Filter[0]));
			} else {
				updateData();
			}
		}
		dlg.dispose();
	}

	/**
	 * 应用补丁
	 * 
	 */
	private void applyPatch() {
		// Applies the selected patch on the server, asking first when it is already applied. It
		// then tells the user when a redeploy or a rebuilt login jar is needed, based on that
		// row's flags.
		HashVO voSel = getSelectPatch();
		if (!Toolkit.isEmpty(voSel)) {
			String isApply = voSel.getStringValue(LangResUtil.getInstance()
					.getRes("已应用"));
			// Only the exact value "true" counts as applied and triggers the re-apply question.
			if (isApply.equals("true")) {
				int iCh = JOptionPane.showConfirmDialog(null, LangResUtil
						.getInstance().getRes("补丁已经应用，是否继续？"), "note",
						JOptionPane.YES_NO_OPTION);
				if (iCh != JOptionPane.YES_OPTION) {
					return;
				}
			}
			String id = voSel.getStringValue("id");
			if (id.startsWith("*")) {
				id = id.substring(1);
			}
			String pk_project = voSel.getStringValue("projectid");
			String res = voSel.getStringValue("资源");
			// The id is sent without the "*" prefix.
			Object result = callRemoteMethod("applyPatch", new Class[] {
					String.class, String.class }, new Object[] { id, pk_project });
			String msg = "";
			// Both hints come from the selected row's own columns, read before the reload, so they
			// describe the patch as it was listed.
			if (Toolkit.isEqual(
					voSel.getStringValue(LangResUtil.getInstance().getRes(
							"需部署")), "true")) {
				msg = msg
						+ LangResUtil.getInstance().getRes(" 应用此补丁需重新部署.\n");
			}
			if (Toolkit.isEqual(voSel.getStringValue(LangResUtil.getInstance()
					.getRes("需重新生成LoginJar")), "true")) {
				msg = msg
						+ LangResUtil.getInstance().getRes(
								" 应用此补丁需重新生成LoginJar.")
						+ "\n";
			}
			// Reloaded before the messages so the table already shows the new applied state while
			// they are open.
			updateData();
			if (!Toolkit.isEmpty(msg)) {
				JOptionPane.showMessageDialog(mf, msg);
			}
			if (result instanceof String) {
				JOptionPane.showMessageDialog(mf, result);
			}

		}
	}

	/**
	 * 回滚补丁
	 * 
	 */
	private void rollbackPatch() {
		// Rolls back an applied patch on the server, refuses when the row is not marked "true",
		// then reloads and shows the same redeploy and login-jar hints as applyPatch.
		HashVO voSel = getSelectPatch();
		if (!Toolkit.isEmpty(voSel)) {
			String isApply = voSel.getStringValue(LangResUtil.getInstance()
					.getRes("已应用"));
			// An empty applied value is treated as not applied.
			if (Toolkit.isEmpty(isApply) || !isApply.equals("true")) {
				JOptionPane.showMessageDialog(mf, LangResUtil.getInstance()
						.getRes("补丁没有应用！"));
				return;
			}
			String id = voSel.getStringValue("id");

			if (id.startsWith("*")) {
				id = id.substring(1);
			}
			String pk_project = voSel.getStringValue("projectid");
			// Any non-empty result is shown as it is in a message box.
			Object result = callRemoteMethod("rollback", new Class[] {
					String.class, String.class }, new Object[] { id, pk_project });

			updateData();
			String msg = "";
			if (Toolkit.isEqual(
					voSel.getStringValue(LangResUtil.getInstance().getRes(
							"需部署")), "true")) {
				msg = msg
						+ LangResUtil.getInstance().getRes(
								" 回滚此补丁需重新部署.") + "\n";
			}
			if (Toolkit.isEqual(voSel.getStringValue(LangResUtil.getInstance()
					.getRes("需重新生成LoginJar")), "true")) {
				msg = msg
						+ LangResUtil.getInstance().getRes(
								" 回滚此补丁需重新生成LoginJar.")
						+ "\n";
			}
			if (!Toolkit.isEmpty(msg)) {
				JOptionPane.showMessageDialog(mf, msg);
			}

			if (!Toolkit.isEmpty(result)) {
				JOptionPane.showMessageDialog(mf, result);
			}
		}
	}

	/**
	 * 查询操作日志
	 * 
	 */
	private void queryOperLog() {
		// Loads the operation log for the chosen time range into its own "operate log" tab, newest
		// first, reusing the tab when it already exists.
		QueryOperLogDlg dlg = new QueryOperLogDlg(mf);
		dlg.setModal(true);
		dlg.setVisible(true);
		if (dlg.isOk()) {
			String beginTime = dlg.getBeginTime();
			String endTime = dlg.getEndTime();

			Object oIn = callRemoteMethod("queryOperLog", new Class[] {
					String.class, String.class }, new Object[] { beginTime,
					endTime });

			HashVO[] vos = null;
			List<HashVO> newVos = new ArrayList<HashVO>();
			HashVO newVO = null;
			// Only a RemoteException is reported as an error here.
			if (oIn instanceof RemoteException) {
				JOptionPane.showMessageDialog(mf, oIn.toString());
				return;
			}
			vos = (HashVO[]) oIn;
			if (!Toolkit.isEmpty(vos)) {
				for (HashVO vo : vos) {
					// Log entries with no operation text are left out.
					if (Toolkit.isEmpty(vo.getStringValue("operation"))) {
						continue;
					}
					newVO = new HashVO();
					newVO.setAttributeValue(LangResUtil.getInstance().getRes(
							"操作时间"), vo.getStringValue("ts"));
					newVO.setAttributeValue(LangResUtil.getInstance().getRes(
							"操作"), vo.getStringValue("operation"));
					newVO.setAttributeValue(LangResUtil.getInstance().getRes(
							"补丁ID"), vo.getStringValue("id"));
					newVO.setAttributeValue(LangResUtil.getInstance().getRes(
							"补丁名"), vo.getStringValue("patchname"));
					newVO.setAttributeValue(LangResUtil.getInstance().getRes(
							"已备份"), vo.getStringValue("backup"));

					newVos.add(newVO);
				}
			}

			String title = "operate log";
			// The tab is found by its title, so the literal "operate log" must match the one
			// passed to insertVOs below.
			TablePanel tp = StatContext.getInstance().getWorkPane().getTable(
					title);
			// 根据操作时间，降序排列
			if (!Toolkit.isEmpty(newVos)) {
				// Uses this handler's compare, which orders by the localized operation-time
				// column, newest first.
				Collections.sort(newVos, this);
			}
			// A new tab gets this controller set on the current Stat, which insertVOs has just
			// made current.
			if (tp == null) {
				StatContext.getInstance().getWorkPane().insertVOs(
						newVos.toArray(new HashVO[0]), title, false, null,
						controller.getIcon());
				StatContext.getInstance().getCurStat().setController(controller);
			} else {
				StatContext.getInstance().getWorkPane().updateVosByTp(tp,
						newVos.toArray(new HashVO[0]));
			}
		}
		dlg.dispose();
	}

	/**
	 * 部署
	 * 
	 */
	private void deploy() {
		// Runs deployAll on a background thread after confirmation. Every non-empty byte array
		// result is written to ./patchlog/deploy_<index>.log, and the first one is shown.
		int iCh = JOptionPane.showConfirmDialog(null, LangResUtil.getInstance()
				.getRes("耗时操作，是否继续？"), LangResUtil.getInstance().getRes(
				"提示"), JOptionPane.YES_NO_OPTION);
		if (iCh == JOptionPane.YES_OPTION) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The result is cast to an Object array of byte arrays.
					Object[] results = (Object[]) PatchManagerEventHandler.this
							.callRemoteMethod("deployAll", new Class[0],
									new Object[0]);
					HashVO vo = new HashVO();
					vo.setAttributeValue(LangResUtil.getInstance().getRes(
							"结果"), LangResUtil.getInstance().getRes("完成"));
					// The relative path resolves against the client's working directory.
					String logDir = "./patchlog/";
					if (!Toolkit.isEmpty(results)) {
						if (!new File(logDir).exists()) {
							new File(logDir).mkdirs();
						}
						// Example: results of length 3 with an empty entry at index 1 write
						// deploy_0.log and deploy_2.log only.
						for (int i = 0; i < results.length; i++) {
							if (Toolkit.isEmpty(results[i])) {
								continue;
							}
							byte[] content = (byte[]) results[i];
							Toolkit.writeFile(logDir + "deploy_" + i + ".log",
									content);
						}
						// Only results[0] goes into the shown message; the others are kept in the
						// log files.
						vo.setAttributeValue(LangResUtil.getInstance().getRes(
								"日志"), new String((byte[]) results[0]));
					}
					PatchManagerEventHandler.this.showMsgDetail(vo);
				}

			}).start();
		}
	}

	/**
	 * 生成LoginJar
	 * 
	 */
	private void genLoginJar() {
		// Same flow as deploy, using genLoginJarAll and log files named genLoginJar_<index>.log.
		int iCh = JOptionPane.showConfirmDialog(null, LangResUtil.getInstance()
				.getRes("耗时操作，是否继续？"), LangResUtil.getInstance().getRes(
				"提示"), JOptionPane.YES_NO_OPTION);
		if (iCh == JOptionPane.YES_OPTION) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the event thread, so the wait for the remote call doesn't freeze
					// the window.
					Object[] results = (Object[]) PatchManagerEventHandler.this
							.callRemoteMethod("genLoginJarAll", new Class[0],
									new Object[0]);
					HashVO vo = new HashVO();
					vo.setAttributeValue(LangResUtil.getInstance().getRes(
							"结果"), LangResUtil.getInstance().getRes("完成"));
					String logDir = "./patchlog/";
					if (!Toolkit.isEmpty(results)) {
						if (!new File(logDir).exists()) {
							new File(logDir).mkdirs();
						}
						for (int i = 0; i < results.length; i++) {
							if (Toolkit.isEmpty(results[i])) {
								continue;
							}
							byte[] content = (byte[]) results[i];
							// The file index matches the result's position in the array, including
							// skipped empty entries.
							Toolkit.writeFile(logDir + "genLoginJar_" + i
									+ ".log", content);
						}
						vo.setAttributeValue(LangResUtil.getInstance().getRes(
								"日志"), new String((byte[]) results[0]));
					}
					PatchManagerEventHandler.this.showMsgDetail(vo);
				}

			}).start();
		}
	}

	/**
	 * 比较版本
	 * 
	 */
	private void versionCompare() {
		// Calls compareVersion on a background thread and shows its text. An empty result means
		// every version matches the service centre and is shown as such.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = (String) PatchManagerEventHandler.this
						.callRemoteMethod("compareVersion", new Class[0],
								new Object[0]);
				HashVO vo = new HashVO();
				// A null result, or any result that isn't a String, would fail the cast above
				// rather than reach this check.
				if (Toolkit.isEmpty(result)) {
					vo.setAttributeValue(LangResUtil.getInstance().getRes(
							"比较结果"), LangResUtil.getInstance().getRes(
							"所有版本与服务中心相同！"));
				} else {
					vo.setAttributeValue(LangResUtil.getInstance().getRes(
							"比较结果"), result);
				}
				PatchManagerEventHandler.this.showMsgDetail(vo);
			}

		}).start();
	}

	/**
	 * 扫描
	 * 
	 */
	private void reScanCode() {
		// Starts a code scan on the server and returns at once. The remote result is ignored and
		// nothing is shown.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PatchManagerEventHandler.this.callRemoteMethod("reScanCode",
						null, null);
			}
		}).start();
	}

	/**
	 * 重启服务器
	 * 
	 */
	private void restart() {
		// Asks for confirmation, then sends restartAll on a background thread. A message appears
		// only when the reply is Boolean true; any other reply shows nothing.
		int iCh = JOptionPane.showConfirmDialog(null, LangResUtil.getInstance()
				.getRes("重启服务器，是否继续？"), LangResUtil.getInstance().getRes(
				"提示"), JOptionPane.YES_NO_OPTION);
		if (iCh == JOptionPane.YES_OPTION) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Object result = PatchManagerEventHandler.this
							.callRemoteMethod("restartAll", new Class[0],
									new Object[0]);
					// equals(true) autoboxes to Boolean.TRUE, so this checks for a true value.
					if (result instanceof Boolean && result.equals(true)) {
						JOptionPane
								.showMessageDialog(
										PatchManagerEventHandler.this.mf,
										LangResUtil
												.getInstance()
												.getRes(
														"已经执行重启命令，请通过监控信息查看服务器状态!"));
					}
				}

			}).start();
		}
	}

	/**
	 * Returns the display row chosen in the main patch table, with the localized keys from
	 * updateVosCurIdx. With no selection it shows a hint and returns null, which every caller
	 * checks with Toolkit.isEmpty.
	 */
	private HashVO getSelectPatch() {
		int iSelRow = workPane.getTable().getJTable().getSelectedRow();
		// getSelectedRow gives -1 when nothing is selected.
		if (iSelRow < 0) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes(
					"请先选择一行！"));
			return null;
		}
		// The row index is used on the model as is, so it matches only while the table view is
		// neither sorted nor filtered.
		HashVOTableModel tm = (HashVOTableModel) workPane.getTable()
				.getJTable().getModel();
		return tm.getVoByrow(iSelRow);
	}

	/**
	 * Reads a patch jar from a URL, finds META-INF/packmetadata.xml and returns true only if the
	 * metadata has an id not already in the patch list. Connection, login, missing-file and other
	 * failures each show their own message and return false.
	 */
	@SuppressWarnings( { "boxing", "null" })
	private boolean checkHttpUrl(final URL url) {
		JarInputStream jin = null;
		try {

			URLConnection conn;
			conn = url.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(false);
			// Opening the stream goes over the network; a ConnectException or an FtpLoginException
			// from it is caught below.
			jin = new JarInputStream(conn.getInputStream());
			JarEntry jarEntry = null;
			while ((jarEntry = jin.getNextJarEntry()) != null) {
				String entryName = jarEntry.getName();

				// Metadata is looked for under META-INF here, while checkPatch looks for
				// packmetadata.xml at the zip root.
				if (entryName.equals("META-INF/packmetadata.xml")) {
					HashVO[] patchInfos = Xml2HashVO.convertToVO(jin,
							"packmetadata");
					if (!Toolkit.isEmpty(patchInfos)) {
						String id = patchInfos[0].getStringValue("id");
						HashVOTableModel tm = (HashVOTableModel) workPane
								.getTable().getJTable().getModel();
						HashVO[] currPatches = tm.getData();
						if (!Toolkit.isEmpty(currPatches)) {
							for (HashVO patchInfo : currPatches) {
								String currId = patchInfo
										.getStringValue("id");
								// Containment, not equality: a listed "*P100" contains "P100", so
								// the "*" prefix on applied rows doesn't hide a match. An id of
								// "P1" also matches "*P100".
								if (currId.indexOf(id) > -1) {
									JOptionPane.showMessageDialog(mf,
											LangResUtil.getInstance().getRes(
													"id已经存在！"));
									return false;
								}
							}
						}
					} else {
						return false;
					}
					return true;
				}
			}

		} catch (ConnectException e1) {
			// Each failure shows a hint and falls through to return false.
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes(
					"不能连接，请测试连接！"));
		} catch (FtpLoginException e2) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes(
					"不能正确登陆，请检查用户名和密码！"));
		} catch (FileNotFoundException e3) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes(
					"找不到文件，请检查文件名！"));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes(
					"未知IO错误！"));
		} finally {
			try {
				if (jin != null) {
					jin.close();
				}
			} catch (IOException e) {
			}
		}
		// Reached when the jar has no metadata entry or a failure was caught.
		return false;
	}

	/**
	 * 校验补丁的正确性
	 * 
	 * @param path
	 * @return
	 */
	@SuppressWarnings("boxing")
	private boolean checkPatch(final String path) {
		// Validates a local patch zip before upload: it must be a file ending in ".zip", contain a
		// root packmetadata.xml, and carry a metadata id not already in the current patch list.
		// Other files return false with no message.
		File file = new File(path);
		// The name check is case-sensitive, so "PATCH.ZIP" is rejected here although
		// PatchFileFilter lists it.
		if (file.isFile() && file.getName().endsWith(".zip")) {
			ZipFile zipfile = null;
			InputStream in = null;
			try {
				zipfile = new ZipFile(file);
				Enumeration<ZipEntry> en = zipfile.getEntries();
				ZipEntry zipEntry = null;
				while (en.hasMoreElements()) {
					zipEntry = en.nextElement();
					// Only an entry named exactly "packmetadata.xml" at the zip root counts; the
					// first one found is used.
					if (zipEntry.getName().equals("packmetadata.xml")) {
						in = zipfile.getInputStream(zipEntry);
						break;
					}
				}

				if (in != null) {
					HashVO[] patchInfos = Xml2HashVO.convertToVO(in,
							"packmetadata");
					if (!Toolkit.isEmpty(patchInfos)) {
						String id = patchInfos[0].getStringValue("id");
						HashVOTableModel tm = (HashVOTableModel) workPane
								.getTable().getJTable().getModel();
						HashVO[] currPatches = tm.getData();
						if (!Toolkit.isEmpty(currPatches)) {
							for (HashVO patchInfo : currPatches) {
								String currId = patchInfo
										.getStringValue("id");
								// Same containment test as checkHttpUrl: a listed "*P100" blocks a
								// new "P100", and so does a listed "P100X".
								if (currId.indexOf(id) > -1) {
									JOptionPane
											.showMessageDialog(mf, LangResUtil
													.getInstance().getRes(
															"id" + id
																	+ "已经存在！"));
									return false;
								}
							}
						}
					} else {
						return false;
					}
				} else {
					// A zip without the metadata entry is rejected as a wrong patch format.
					MessageDialog.showHintDlg(mf, LangResUtil.getInstance()
							.getRes("提示"), LangResUtil.getInstance().getRes(
							"补丁格式不对"));
					return false;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(mf, LangResUtil.getInstance()
						.getRes("试图检查补丁文件信息出错！ ") + e.getMessage());
			} finally {
				try {
					if (zipfile != null) {
						zipfile.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Sends one call to the "newpatchmanager" service on this handler's domain and returns the
	 * reply object. Callers check its type themselves: a RemoteException or
	 * SecurityNotPermissionException can come back as the result.
	 */
	@SuppressWarnings("rawtypes")
	private Object callRemoteMethod(final String method,
			final Class[] paramTypes, final Object[] params) {
		RequestInfo request = new RequestInfo();
		// The domain name set in setServiceResource is resolved through ResourceManager. A call
		// made before that method runs has a null name.
		request.setDomain(ResourceManager.getInstance().getDomain(domain));
		request.setServiceName("newpatchmanager");
		request.setMethodName(method);
		request.setParameter(params);
		request.setParametertypes(paramTypes);
		request.setResource(resource);

		// The request URL comes from getDomain on the same domain name.
		return URLCommuniatcor.remoteCall(request, getDomain(domain)
				.getRequestURL());
	}

	/**
	 * Like callRemoteMethod, but for an explicitly given Domain such as the production system in
	 * synProductSystem.
	 */
	@SuppressWarnings("rawtypes")
	private Object callOtherRemoteMethod(final String method,
			final Class[] paramTypes, final Object[] params, Domain domain) {
		RequestInfo request = new RequestInfo();
		request.setDomain(domain);
		request.setServiceName("newpatchmanager");
		request.setMethodName(method);
		request.setParameter(params);
		request.setParametertypes(paramTypes);

		// A fresh ServiceResource carrying only the target host and request URL is built, because
		// this handler's own resource describes the local system.
		ServiceResource resouceremote = new ServiceResource();
		resouceremote.setHost(domain.getHost());
		resouceremote.setRequestUrl(domain.getRequestURL());
		request.setResource(resouceremote);

		return URLCommuniatcor.remoteCall(request, domain.getRequestURL());
	}

	/**
	 * 界面刷新
	 * 
	 * 
	 */
	@Override
	public void doRefresh() {
		// A refresh reloads the unfiltered list, which drops any filters set through queryPatch.
		updateData();
	}

	/**
	 * Chooser filter that lists folders and files whose extension is "zip" in any letter case.
	 */
	private class PatchFileFilter extends FileFilter {
		@Override
		public boolean accept(File f) {
			// Folders are accepted so the user can move through them in the chooser.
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

		@Override
		public String getDescription() {
			return "zip";
		}

		private String getExtension(File f) {
			String ext = null;
			String s = f.getName();
			int i = s.lastIndexOf('.');

			// There is an extension only when a dot is neither first nor last: "A.ZIP" gives
			// "zip", while ".zip" and "archive." give none and are rejected.
			if (i > 0 && i < s.length() - 1) {
				ext = s.substring(i + 1).toLowerCase();
			}
			return ext;
		}
	}

	/**
	 * Newest-first order for operation-log rows, comparing the localized operation-time strings in
	 * reverse.
	 */
	@Override
	public int compare(HashVO o1, HashVO o2) {
		String ts1 = o1.getStringValue(LangResUtil.getInstance().getRes(
				"操作时间"));
		String ts2 = o2.getStringValue(LangResUtil.getInstance().getRes(
				"操作时间"));
		return ts2.compareTo(ts1);
	}

	/**
	 * 
	 * <P>
	 * 如果单击表格的某行，则获得这行的内容，并显示
	 * </p>
	 */
	@Override
	public void doRowSelected(MouseEvent evt) {

		// Row click on the main table. It recreates any missing footer tab, shows the row's
		// details, then fetches readme, SQL Server, Oracle and DB2 scripts and the modified-class
		// list for the patch.
		boolean isTheTable = (evt.getSource() == workPane.getTable()
				.getJTable());
		int iSelRow = workPane.getTable().getJTable().rowAtPoint(evt.getPoint());
		if (iSelRow < 0 || !isTheTable) {
			return;
		}
		HashVOTableModel tm = (HashVOTableModel) workPane.getTable()
				.getJTable().getModel();
		HashVO voSel = tm.getVoByrow(iSelRow);
		WorkTabbedPane footpane = workPane.getFootTabbedPane();
		// Each tab is added back if it was closed, so the updates below always have a target.
		if (footpane.getEditor(" detail ") == null) {
			footpane.insertText("", " detail ", false, null);
		}

		if (footpane.getEditor(" readme ") == null) {
			footpane.insertText("", " readme ", false, null);
		}
		if (footpane.getEditor(" sql-sqlserver ") == null) {
			footpane.insertText("", " sql-sqlserver ", false, null);
		}
		if (footpane.getEditor(" sql-oracle ") == null) {
			footpane.insertText("", " sql-oracle ", false, null);
		}
		if (footpane.getEditor(" sql-db2 ") == null) {
			footpane.insertText("", " sql-db2 ", false, null);
		}

		if (footpane.getEditor(" modifiedclasses ") == null) {
			footpane.insertText("", " modifiedclasses ", false, null);
		}

		// The detail tab gets the whole display row as text.
		footpane.updateTextCurIdex(voSel.toString1(), " detail ");
		String id = voSel.getStringValue("id");
		// Applied rows carry a "*" before their id, so the first character is removed before the
		// id goes to the server.
		if ("true".equals(voSel.getStringValue(LangResUtil.getInstance().getRes("已应用")))) {
			id = id.substring(1);
		}
		String pk_project = voSel.getStringValue("projectid");
		Object textconent = callRemoteMethod("getTextConentByidAndPro",
				new Class[] { String.class, String.class }, new Object[] { id,
						pk_project });

		if (!Toolkit.isEmpty(textconent) && textconent instanceof String) {
			footpane.updateTextCurIdex((String) textconent, " readme ");
		}

		// 数据库脚本
		Object sqlconent = callRemoteMethod("getsqlConentByidAndPro",
				new Class[] { String.class, String.class, String.class },
				new Object[] { id, pk_project, "sql" });
		// The kind argument selects the script: "sql" feeds the SQL Server tab, and "oracle" and
		// "db2" feed their own tabs.
		Object oraclecontent = callRemoteMethod("getsqlConentByidAndPro",
				new Class[] { String.class, String.class, String.class },
				new Object[] { id, pk_project, "oracle" });
		Object db2content = callRemoteMethod("getsqlConentByidAndPro",
				new Class[] { String.class, String.class, String.class },
				new Object[] { id, pk_project, "db2" });

		Object modifiedclasses = callRemoteMethod("getModifiedClasses",
				new Class[] { String.class, String.class }, new Object[] { id,
						pk_project });

		// Any non-String reply, such as an error object, leaves a single space in the tab instead
		// of older text.
		if (sqlconent instanceof String) {
			footpane.updateTextCurIdex((String) sqlconent, " sql-sqlserver ");
		} else {
			footpane.updateTextCurIdex(" ", " sql-sqlserver ");
		}

		if (oraclecontent instanceof String) {
			footpane.updateTextCurIdex((String) oraclecontent, " sql-oracle ");
		} else {
			footpane.updateTextCurIdex(" ", " sql-oracle ");
		}
		if (db2content instanceof String) {
			footpane.updateTextCurIdex((String) db2content, " sql-db2 ");
		} else {
			footpane.updateTextCurIdex(" ", " sql-db2 ");
		}
		if (modifiedclasses instanceof String) {
			footpane.updateTextCurIdex((String) modifiedclasses,
					" modifiedclasses ");
		} else {
			footpane.updateTextCurIdex(" ", " modifiedclasses ");
		}

	}

	/**
	 * 从补丁服务器下载选中的补丁并上传到本系统
	 */
	private class UploadThread extends Thread {
		/**
		 * Cleared from the event thread when the progress dialog closes, and checked before each
		 * row.
		 */
		private boolean runflag = true;

		private ProgressBarDialog progressdlg = null;

		private Object[][] datas = null;

		/**
		 * Takes the ticked table rows, each laid out as in updateTableVo with the patch id in
		 * column 5.
		 */
		public UploadThread(ProgressBarDialog dialog, Object[][] datas) {
			this.progressdlg = dialog;
			this.datas = datas;
		}

		/**
		 * Setting false stops the loop before its next row.
		 */
		public void setRunFlag(boolean runFlag) {
			this.runflag = runFlag;
		}

		/**
		 * For each row: download from the patch server, upload to this system with the
		 * patch-server source label, then tell the server the patch was downloaded. A failure at
		 * any step is shown and the loop moves on to the next row.
		 */
		@Override
		public void run() {
			int value = 0;
			String msg = null;
			String err = null;
			FileVO patch = null;
			double rent = 0.0;
			int i = 0;
			while (runflag && i < datas.length) {
				Object[] data = datas[i];
				// Percentage completed after this row. Example: with 3 rows the values are 33, 66
				// and 100, using integer division.
				value = (i + 1) * 100 / datas.length;
				i++;
				try {
					msg = LangResUtil.getInstance().getRes("正在下载补丁")
							+ (String) data[5];
					progressdlg.updateProgressValue(value, msg);
					// Goes through a companion dialog only to reach getdownloadfile; nothing is
					// shown from it.
					patch = new UploadDlg().getInstance().getdownloadfile(data);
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
				// Reached only after a download succeeded, so patch is set here.
				msg = LangResUtil.getInstance().getRes("正在上传补丁")
						+ (String) data[5];
				progressdlg.updateProgressValue(value, msg);
				patch.setDatasource(LangResUtil.getInstance().getRes("补丁服务器"));
				Object result = PatchManagerEventHandler.this.callRemoteMethod(
						"upload", new Class[] { FileVO.class },
						new Object[] { patch });
				// The service answers the single-file upload with an UploadResultVO. A failed one
				// carries an exception whose message is shown.
				if (result != null && result instanceof UploadResultVO) {
					boolean issuccess = ((UploadResultVO) result).isIssuccess();
					if (!issuccess) {
						Exception e = ((UploadResultVO) result).getException();
						msg = LangResUtil.getInstance().getRes("上传补丁")
								+ (String) data[5]
								+ LangResUtil.getInstance().getRes(
										"失败:" + e.getMessage());
						progressdlg.updateProgressValue(value, msg);
						continue;
					}
					msg = LangResUtil.getInstance().getRes("正在上传补丁")
							+ (String) data[5]
							+ LangResUtil.getInstance().getRes("成功");
					progressdlg.updateProgressValue(value, msg);
				} else {
					msg = LangResUtil.getInstance().getRes("上传补丁")
							+ (String) data[5]
							+ LangResUtil.getInstance().getRes("失败");
					progressdlg.updateProgressValue(value, msg);
					continue;
				}
				// The download state is written back only after the upload succeeded, so a failed
				// upload leaves the patch listed as not downloaded.
				msg = LangResUtil.getInstance().getRes("正在回写补丁")
						+ (String) data[5]
						+ LangResUtil.getInstance().getRes("状态");
				progressdlg.updateProgressValue(value, msg);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("patchid", (String) data[5]);
				map.put("pk_project", PatchManagerEventHandler.this.pk_project);
				// A null reply, such as when no server address is set, matches neither branch
				// below, so no result is shown for that step.
				Object obj = new UploadDlg().getInstance().setIsDownLoadState(map);
				if (obj != null && obj instanceof Exception) {
					msg = LangResUtil.getInstance().getRes("回写补丁")
							+ (String) data[5]
							+ LangResUtil.getInstance().getRes("失败,原因：")
							+ ((Exception) obj).getMessage();
					progressdlg.updateProgressValue(value, msg);
					continue;
				}
				if (obj != null && obj instanceof Boolean) {
					msg = LangResUtil.getInstance().getRes("回写补丁")
							+ (String) data[5]
							+ LangResUtil.getInstance().getRes("成功");
					progressdlg.updateProgressValue(value, msg);
				}
			}
		}
	}

	/**
	 * Prints two timestamps from one Calendar: first one month back, then, because the same
	 * calendar is moved again, one month and one year back.
	 */
	public static void main(String[] args) {
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		calendar.add(Calendar.MONTH, -1);
		date = calendar.getTime();
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(date));

		// This subtracts a year from the already shifted calendar, not from the current time.
		calendar.add(Calendar.YEAR, -1);
		date = calendar.getTime();
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(date));

	}

}
