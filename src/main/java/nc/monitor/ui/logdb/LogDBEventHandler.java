/*
 * Swing command handler for the log database workspace: it routes button and menu commands by name
 * to running SQL, showing table results as text, clearing the pane, or importing log files into
 * LogDB tables. Each import drops and recreates its target tables, asks for a file or directory,
 * and collects matching log files recursively, sorted by modification time. It then loads them on
 * a background thread behind a progress dialog. filebase holds the last chosen path between
 * imports, and query results open as new tabs of the foot tabbed pane with a popup menu.
 */
package nc.monitor.ui.logdb;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2Text;
import nc.monitor.pub.Text2HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.db.DBEventHandler;
import nc.monitor.ui.loganalyze.CPUProcessData;
import nc.monitor.ui.loganalyze.ClientProcessData;
import nc.monitor.ui.loganalyze.IProcessData;
import nc.monitor.ui.loganalyze.JVMProcessData;
import nc.monitor.ui.loganalyze.MemoryProcessData;
import nc.monitor.ui.loganalyze.NCLogProcessData;
import nc.monitor.ui.loganalyze.OnlineUserProcessData;
import nc.monitor.ui.loganalyze.SystemProcessData;
import nc.monitor.ui.pub.ComponentCreator;
import nc.monitor.ui.pub.ExceptionHandler;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.ProgressBarDlg;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.patchmanager.service.JarUtil;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;
import nc.vo.jcom.io.FileUtil;

public class LogDBEventHandler extends DBEventHandler {

	/**
	 * Matched as substrings anywhere in the name, and checked before the "log" rule in
	 * isExcludeFile, so "app.log.zip" is skipped although it contains "log".
	 */
	private static String[] EXCLUDEFILE = new String[] { "nc-log.log", ".lck", ".zip", ".rar", ".tar", ".jar" };

	/**
	 * Starts as the user's home and is overwritten with the absolute path of each chosen import
	 * source; a reload skips the chooser only once this differs from the home directory.
	 */
	private String filebase = System.getProperty("user.home");

	public void actionPerformed(ActionEvent e) {
		String name = e.getActionCommand();
		execBtn(name);
	}

	public void buttonClicked(ButtonEvent be) {
		String name = be.getButtonObject().getName();
		execBtn(name);
	}

	/**
	 * The statement is looked up before any command check, and the three fixed commands are tested
	 * first. Then any name that LogDBSql maps to a non-empty statement is appended to the editor
	 * and run, so a mapped name takes precedence over the import commands below it. Unmatched
	 * names go to the superclass.
	 */
	private void execBtn(String name) {
		int iSelRow = -1;
		HashVO voSel = null;
		HashVOTableModel tm = null;

		// Fails when no result table is open; the exception is swallowed, leaving -1 so an empty
		// HashVO is passed to getSql.
		try {
			iSelRow = StatContext.getInstance().getWorkPane().getFootTabbedPane().getTable().getJTable().getSelectedRow();
		} catch (Exception e) {
		}
		if (iSelRow > -1) {
			tm = (HashVOTableModel) StatContext.getInstance().getWorkPane().getFootTabbedPane().getTable().getJTable()
					.getModel();
			voSel = tm.getVoByrow(iSelRow);
		} else {
			voSel = new HashVO();
		}
		String sql = LogDBSql.getInstance().getSql(name, voSel);
		if (name.equals(LangResUtil.getInstance().getRes("执行"))) {
			doExec(null);
			return;
		}

		if (name.equals(LangResUtil.getInstance().getRes("文本显示"))) {
			doTxt();
			return;
		}

		if (name.equals(LangResUtil.getInstance().getRes("清空"))) {
			StatContext.getInstance().getWorkPane().updateTextCurIdex(null);
			return;
		}

		if (!Toolkit.isEmpty(sql)) {
			// A newline is added only when the editor already holds text, so each appended
			// statement starts its own line.
			if (!Toolkit.isEmpty(StatContext.getInstance().getWorkPane().getEditor().getJTextArea().getText())) {
				StatContext.getInstance().getWorkPane().getEditor().getJTextArea().append("\n");
			}
			StatContext.getInstance().getWorkPane().getEditor().getJTextArea().append(sql);
			doExec(sql);
			return;
		}
		if (name.equals(LangResUtil.getInstance().getRes("导入NCLOGS"))) {
			doImportNCLOGS(false);
			return;
		}
		if (name.equals("导入系统监控")) {
			doImportSystem();
			return;
		}
		if (name.equals(LangResUtil.getInstance().getRes("导入CPU"))) {
			doImportCPU();
			return;
		}
		if (name.equals(LangResUtil.getInstance().getRes("导入MEMORY"))) {
			doImportMEMORY();
			return;
		}
		if (name.equals(LangResUtil.getInstance().getRes("导入JVM"))) {
			doImportJVM();
			return;
		}
		if (name.equals(LangResUtil.getInstance().getRes("导入快照"))) {
			doImportSnapshot();
			return;
		}
		if (name.equals(LangResUtil.getInstance().getRes("重新导入"))) {
			doImportNCLOGS(true);
			return;
		}
		if (name.equals(LangResUtil.getInstance().getRes("导入CLIENT"))) {
			doImportClient();
			return;
		}
		if (name.equals(LangResUtil.getInstance().getRes("导入ONLINEUSER"))) {
			doImportOnlineuser();
			return;
		}
		
		super.execBtn(name, null);

	}

	/**
	 * The first DDL VO maps each table name (attribute) to its create statement (value). A failed
	 * drop is ignored, a failed create is reported, and the import then loads into "message".
	 */
	private void doImportSnapshot() {
		HashVO[] vos = LogDBCfg.getInstance().getDBDDL();
		if (Toolkit.isEmpty(vos)) {
			return;
		}
		String sql = null;
		LogDB db = LogDB.getLogDB();
		String[] tablenames = vos[0].getAttributeNames();
		for (int i = 0; i < tablenames.length; i++) {
			sql = new StringBuilder("drop table ").append(tablenames[i]).toString();
			try {
				db.exec(sql);
			} catch (Exception e) {
			}
			sql = vos[0].getStringValue(tablenames[i]);
			try {
				db.exec(sql);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
		doImport(new SnapshotProcessData(), "message", false);
	}

	/**
	 * Drop failures are ignored and create failures only printed, so the import still proceeds on
	 * an existing table; the other single-table imports below follow this same pattern.
	 */
	private void doImportClient() {
		try {
			getLogDB().exec("drop table clientlog");
		} catch (Exception e) {
		}
		try {
			getLogDB().exec(LogDBCfg.getInstance().getDdlCLIENT("clientlog"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		doImportClient(new ClientProcessData(), "clientlog", false);
	}

	private void doImportJVM() {
		try {
			getLogDB().exec("drop table jvmlog");
		} catch (Exception e) {
		}
		try {
			getLogDB().exec(LogDBCfg.getInstance().getDdlJVM("jvmlog"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		doImport(new JVMProcessData(), "jvmlog", false);
	}

	private void doImportMEMORY() {
		try {
			getLogDB().exec("drop table memorylog");
		} catch (Exception e) {
		}
		try {
			getLogDB().exec(LogDBCfg.getInstance().getDdlMEMORY("memorylog"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		doImport(new MemoryProcessData(), "memorylog", false);
	}

	private void doImportCPU() {
		try {
			getLogDB().exec("drop table cpulog");
		} catch (Exception e) {
		}
		try {
			getLogDB().exec(LogDBCfg.getInstance().getDdlCPU("cpulog"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		doImport(new CPUProcessData(), "cpulog", false);
	}

	private void doImportSystem() {
		try {
			getLogDB().exec("drop table systemlog");
		} catch (Exception e) {
		}
		try {
			getLogDB().exec(LogDBCfg.getInstance().getDdlSystem("systemlog"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		doImport(new SystemProcessData(), "systemlog", false);
	}

	private void doImportOnlineuser() {
		try {
			getLogDB().exec("drop table onlineuserlog");
		} catch (Exception e) {
		}
		try {
			getLogDB().exec(LogDBCfg.getInstance().getDdlONLINEUSER("onlineuserlog"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		doImport(new OnlineUserProcessData(), "onlineuserlog", false);
	}
	
	/**
	 * Drops and recreates summary, logdetail and clientlog. The clientlog msg column is
	 * varchar2(4000) unless the product name contains "access", in which case memo is used.
	 */
	private void doImportNCLOGS(boolean isReload) {
		NCLogProcessData processor = new NCLogProcessData();
		processor.setObject("summary");
		try {
			getLogDB().exec("drop table summary");
		} catch (Exception e) {
		}
		try {
			getLogDB().exec("drop table logdetail");
		} catch (Exception e) {
		}
		try {
			getLogDB().exec("drop table clientlog");
		} catch (Exception e) {
		}
		
		try {
			getLogDB().exec(LogDBCfg.getInstance().getDdlLogDetailOfNCLOG("logdetail"));
			getLogDB().exec(LogDBCfg.getInstance().getDdlsummaryOfNCLOG("summary"));
			if (getLogDB().getConn().getMetaData().getDatabaseProductName().toLowerCase().indexOf("access") < 0) {
				getLogDB().exec("create table clientlog(callid varchar(40),msg varchar2(4000))");
			} else {
				getLogDB().exec("create table clientlog(callid varchar(40),msg memo)");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		doImport(processor, "logdetail", isReload);
	}
	
	/**
	 * Same chooser logic as doImport, but without archive unpacking. filebase is updated right
	 * after the thread starts, without waiting for the import to finish.
	 */
	private void doImportClient(IProcessData processor, String tablename, boolean isReload) {
		File file = null;
		// Example: isReload false always prompts; isReload true with filebase equal to user.home
		// also prompts; otherwise file stays null and filebase itself is imported.
		if (!isReload || (isReload && (filebase == null || filebase.equals(System.getProperty("user.home"))))) {
			JFileChooser chooser = new JFileChooser(filebase);
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			chooser.setDialogTitle(LangResUtil.getInstance().getRes("选择导入日志文件的目录"));
			int returnVal = chooser.showOpenDialog(mf);

			// A null selection returns before the dialog result is checked; a cancel that left a
			// selection returns on the next check.
			file = chooser.getSelectedFile();
			if (file == null) {
				return;
			}
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}
		}
		file = file == null ? new File(filebase) : file;
		final ArrayList<File> al = getAllListFiles(file, null);
		Thread t = new Thread() {
			public void run() {
				importClientData(al, processor, tablename, true);
			}
		};

		t.start();
		filebase = file.getAbsolutePath();
	}
	/**
	 * The progress range is 0..3 with fixed steps: 1 while parsing, 2 while inserting. Each row is
	 * passed through the processor, converted to an insert and sent in one batch. Batch errors are
	 * reported.
	 */
	private void importClientData(final ArrayList<File> al, IProcessData processor, String tablename, boolean showProgressbar) {
		if (Toolkit.isEmpty(al)) {
			return;
		}
		long begints = System.currentTimeMillis();

		ProgressBarDlg dlg = null;
		if (showProgressbar) {
			dlg = new ProgressBarDlg(mf);
			dlg.setRange(0, 3);
			dlg.setVisible(true);
			dlg.setModal(false);
		}
		
		dlg.setmsg(LangResUtil.getInstance().getRes("正在分析数据！"));
		dlg.setValue(1);
		// Only the first collected file is parsed, with "$$" as the field separator; any further
		// files are not read.
		HashVO[] vos = new Text2HashVO().convertToVO(al.get(0).getAbsolutePath(), "$$");
		if (vos != null && vos.length > 0) {
			dlg.setmsg(LangResUtil.getInstance().getRes("正在插入数据到数据库!"));
			dlg.setValue(2);
			LogDB db = LogDB.getLogDB();
			String[] sqls = new String[vos.length];
			for (int i = 0; i < vos.length; i++) {
				if (processor != null) {
					// Each row goes through the processor before toSql, so changes it makes to the
					// row end up in the insert; flush runs once after all rows.
					processor.processData(vos[i]);
				}
				sqls[i] = vos[i].toSql(tablename);
			}
			if (processor != null) {
				processor.flush();
			}
			try {
				db.executeBatch(sqls);
			} catch (Exception e2) {
				e2.printStackTrace();
				if (dlg != null) {
					dlg.setVisible(false);
					JOptionPane.showMessageDialog(mf, e2.getMessage());
				}
				return;
			}
		}
		if (dlg != null) {
			dlg.setVisible(false);
		}
		long endts = System.currentTimeMillis();
		String endmsg = new StringBuilder(LangResUtil.getInstance().getRes("导入完毕")).append("!costtime=").append(
				endts - begints).append("ms").toString();
		if (dlg != null) {
			JOptionPane.showMessageDialog(mf, endmsg);
		} else {
			System.out.println(endmsg);
		}

	}
	
	
	
	/**
	 * A .jar or .zip selection is unpacked into tmp/jarlog under the working directory. Unpacking
	 * is needed because EXCLUDEFILE would otherwise drop the archive, leaving an empty list and
	 * nothing imported. If unjar fails, the archive itself is listed.
	 */
	private void doImport(IProcessData processor, String tablename, boolean isReload) {
		File file = null;
		if (!isReload || (isReload && (filebase == null || filebase.equals(System.getProperty("user.home"))))) {
			JFileChooser chooser = new JFileChooser(filebase);
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			chooser.setDialogTitle(LangResUtil.getInstance().getRes("选择导入日志文件的目录"));
			int returnVal = chooser.showOpenDialog(mf);

			file = chooser.getSelectedFile();
			if (file == null) {
				return;
			}
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}
		}
		file = file == null ? new File(filebase) : file;
		Thread t = null;
		File logFile = file;
		if (file.getName().endsWith(".jar") || file.getName().endsWith(".zip")) {
			File tmp = new File("tmp/jarlog");
			if (!tmp.exists()) {
				tmp.mkdirs();
			}
			try {
				JarUtil.unjar(file, tmp);
				logFile = tmp;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		final ArrayList<File> al = getAllListFiles(logFile, null);
		t = new Thread() {
			public void run() {
				importData(al, processor, tablename, true);
				// Runs on the worker thread after importData returns and removes the whole tmp
				// directory, whether or not an archive was chosen.
				File tmp = new File("tmp");
				if (tmp.exists()) {
					FileUtil.delete(tmp);
				}
			}
		};
		t.start();
		filebase = file.getAbsolutePath();
	}

	/**
	 * Each file is routed by its canonical path. Paths containing "clientlog.log" load into
	 * clientlog without the processor, and "snapshot-" paths store the whole file. All others go
	 * through Text2HashVO with the processor into tablename. A failing file is reported and the
	 * loop continues, and progress still advances by one per file.
	 */
	private void importData(final ArrayList<File> al, IProcessData processor, String tablename, boolean showProgressbar) {
		if (Toolkit.isEmpty(al)) {
			return;
		}
		long begints = System.currentTimeMillis();

		ProgressBarDlg dlg = null;
		if (showProgressbar) {
			dlg = new ProgressBarDlg(mf);
			dlg.setRange(0, al.size());
			dlg.setVisible(true);
			dlg.setModal(false);
		}
		DataLoadListener loaderListener = null;
		for (int i = 0; i < al.size(); i++) {
			try {
				StringBuffer sb = new StringBuffer(LangResUtil.getInstance().getRes("正在导入第["));
				sb.append(i + 1).append(LangResUtil.getInstance().getRes("]个文件,[")).append(al.get(i).getName()).append(
						LangResUtil.getInstance().getRes("],共[")).append(al.size())
						.append(LangResUtil.getInstance().getRes("]个文件"));
				if (showProgressbar) {
					dlg.setmsg(sb.toString());
				} else {
					System.out.println(sb.toString());
				}
				String filename = al.get(i).getCanonicalPath();
				boolean isClientlog = filename.indexOf("clientlog.log") > -1;
				if (isClientlog) {
					ClientLog2HashVO loader = new ClientLog2HashVO();
					loaderListener = new DataLoadListener(null);
					loaderListener.setTablename("clientlog");
					loader.addListener(loaderListener);
					loader.loadData(al.get(i));
				} else if (filename.indexOf("snapshot-") > -1) {
					HashVO vo=new HashVO();

					vo.setAttributeValue("content",Toolkit.getFileContent(filename));
					// Delimiters are '/' and '\\', so tokens are path segments. The first segment
					// starting with "snapshot-" loses its 9-character prefix:
					// ".../snapshot-abc/x.txt" gives snapshotid "abc".
					StringTokenizer st=new StringTokenizer(filename, "//\\");

					String snapshotid=null;
					while(st.hasMoreTokens()){
						snapshotid=st.nextToken();
						if(snapshotid.startsWith("snapshot-")){
							break;
						}
					}
					snapshotid=snapshotid.substring(9);

					vo.setAttributeValue("snapshotid",snapshotid);
					vo.setAttributeValue("filename", filename);
					// These snapshotid and content column names match what doExec passes to
					// combinQuery for snapshot queries.
					LogDB.getLogDB().splitInsert(vo, "content", 640000, "snapshot");
				} else {
					Text2HashVO loader = new Text2HashVO();
					loaderListener = new DataLoadListener(processor);
					loaderListener.setTablename(tablename);
					loader.addListener(loaderListener);
					loader.convertToVO(al.get(i).getAbsolutePath(), "$$");

				}
			} catch (Exception e1) {
				e1.printStackTrace();
				if (showProgressbar) {
					JOptionPane.showMessageDialog(mf, e1.getMessage());
				}
			}
			if (showProgressbar) {
				dlg.setValue(i + 1);
			}
		}
		if (dlg != null) {
			dlg.setVisible(false);
		}
		long endts = System.currentTimeMillis();
		String endmsg = new StringBuilder(LangResUtil.getInstance().getRes("导入完毕!costtime=")).append(
				endts - begints).append("ms").toString();
		if (dlg != null) {
			JOptionPane.showMessageDialog(mf, endmsg);
		} else {
			System.out.println(endmsg);
		}
	}

	/**
	 * Depth-first collection into one shared list, so recursive calls append to the caller's list.
	 * A single file is treated as a one-element listing and is dropped if excluded. The final sort
	 * at the outer call orders every file by ascending modification time.
	 */
	private ArrayList<File> getAllListFiles(File file, ArrayList<File> al) {
		File[] files = null;
		if (file.isDirectory()) {
			files = file.listFiles();
		} else {
			files = new File[] { file };
		}
		if (al == null) {
			al = new ArrayList<File>();
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				getAllListFiles(files[i], al);
			} else {
				if (!isExcludeFile(files[i].getName())) {
					al.add(files[i]);
				}
			}
		}
		sortFile(al);
		return al;
	}

	/**
	 * Rules apply in order: an EXCLUDEFILE substring always excludes, a name containing "log" is
	 * kept, a name with no dot is kept, and anything else is excluded. For example, "server.log.1"
	 * and "README" are kept, while "data.txt" is excluded.
	 */
	private boolean isExcludeFile(String filename) {
		for (int i = 0; i < EXCLUDEFILE.length; i++) {
			if (filename.indexOf(EXCLUDEFILE[i]) > -1) {
				return true;
			}
		}
		if (filename.indexOf("log") > -1) {
			return false;
		}
		if (filename.indexOf(".") < 0) { // 没有扩展名也认为是日志文件
			return false;
		}
		return true;
	}

	/**
	 * A null sql falls back to the editor's selected text, then to its whole text. Statements
	 * starting with the exact snapshot-query prefix use combinQuery keyed on snapshotid and
	 * content. An exception shows its message and returns before the status update.
	 */
	public void doExec(String sql) {
		if (sql == null) {
			sql = StatContext.getInstance().getWorkPane().getEditor().getJTextArea().getSelectedText();
		}
		if (sql == null) {
			sql = StatContext.getInstance().getWorkPane().getEditor().getJTextArea().getText();
		}
		long begin = System.currentTimeMillis();
		LogDB db = getLogDB();
		Object res = null;

		try {
			if(sql.startsWith("select * from snapshot where snapshotid=")){
				res = db.combinQuery(sql, "snapshotid", "content");
			}else{
				res = db.exec(sql);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(mf, e.getMessage());
			return;
		}

		if (res != null && res instanceof HashVO[]) {
			JPopupMenu popMenu = ComponentCreator.createPopMenu(new LogDbController().getPopFunctions(), this);
			// Only HashVO[] results open a tab; its title is the first 20 characters of the
			// statement.
			StatContext.getInstance().getWorkPane().getFootTabbedPane().insertVOs((HashVO[]) res,
					sql.length() > 20 ? sql.substring(0, 20) : sql, false, popMenu, null);
		}
		long end = System.currentTimeMillis();
		Stat stat = new Stat();
		stat.setHelpMsg(new StringBuilder("sql exec over! cost time=").append(end - begin).append("ms").toString());
		StatContext.getInstance().refreshStat(stat);
	}

	/**
	 * Expects the current foot table's model to be a HashVOTableModel. Rows are written with the
	 * same "$$" separator the imports parse, so the text layout matches the import format.
	 */
	private void doTxt() {
		HashVOTableModel tm = (HashVOTableModel) StatContext.getInstance().getWorkPane().getFootTabbedPane().getTable()
				.getJTable().getModel();
		HashVO[] vos = tm.getData();
		String text = HashVO2Text.getText(vos, "$$");

		StatContext.getInstance().getWorkPane().getFootTabbedPane().insertText(text,
				LangResUtil.getInstance().getRes("文本"), false, null);
	}

	/**
	 * Opens a text pane under the localized title and falls back to a new LogDbController when no
	 * controller is given.
	 */
	public void setServiceResource(String domain, ServiceResource resource, IClientController controller) {
		String title = LangResUtil.getInstance().getRes("日志数据库");
		title = StatContext.getInstance().getTitle(title);
		StatContext.getInstance().getWorkPane().insertText(null, title, true, controller == null ? null : controller.getIcon());
		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setHelpMsg(title);
		stat.setController(controller == null ? new LogDbController() : controller);
		StatContext.getInstance().refreshStat(stat);
	}

	public LogDB getLogDB() {
		LogDB db = LogDB.getLogDB();
		return db;
	}

	private void sortFile(ArrayList<File> effFile) {
		Toolkit.sort(effFile, new Defcomparator());
	}

	class Defcomparator implements Comparator {

		public int compare(Object o1, Object o2) {
			File file1 = (File) o1;
			File file2 = (File) o2;
			// Ascending by lastModified; equal timestamps return -1 rather than 0.
			return file1.lastModified() > file2.lastModified() ? 1 : -1;
		}
	}

	public void doRefresh() {
	}
}
