/*
 * Swing panel for browsing a remote host's file system and downloading chosen files into a local
 * folder. Every remote operation follows the same pattern. A RequestInfo names the "filetransfer"
 * service and a method. A Domain carries the username and password currently typed in. The request
 * is sent to the URL built from the host and port fields. Connect fills the list with a first
 * listing, double-clicks walk into directories or up through a synthetic ".." entry, and the
 * download button has the server expand the selection, then streams each file on a background
 * thread.
 */
package nc.monitor.ui.filetransfer;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.filetransfer.FileInfo;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.Domain;
import nc.monitor.ui.pub.ExceptionHandler;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.lang.LangResUtil;
import nc.vo.pub.lang.UFDateTime;

public class FileTransferPanel extends JPanel {

	/**
	 * This is the default constructor
	 */
	public FileTransferPanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// Labels are built here directly, while every other widget comes from its lazy getter
		// during the add calls below, so all fields are set once this method returns.
		totalProgress = new JLabel();
		totalProgress.setBounds(new Rectangle(51, 513, 486, 17));
		totalProgress.setName("totalProgress");
		totalProgress.setText("");
		jLabel4 = new JLabel();
		jLabel4.setBounds(new Rectangle(35, 394, 106, 17));
		jLabel4.setText(LangResUtil.getInstance().getRes("默认本地存储路径"));
		jLabel3 = new JLabel();
		jLabel3.setBounds(new Rectangle(215, 16, 34, 21));
		jLabel3.setText(LangResUtil.getInstance().getRes("端口") + ":");
		jLabel = new JLabel();
		jLabel.setBounds(new Rectangle(36, 18, 62, 17));
		jLabel.setText(LangResUtil.getInstance().getRes("远程地址") + ":");
		labelProcess = new JLabel();
		labelProcess.setBounds(new Rectangle(51, 464, 641, 17));
		labelProcess.setName("labelProcess");
		labelProcess.setText("");
		remoteCurPath = new JLabel();
		remoteCurPath.setBounds(new Rectangle(35, 51, 89, 17));
		remoteCurPath.setText(LangResUtil.getInstance().getRes("远程当前路径"));
		jLabel2 = new JLabel();
		jLabel2.setBounds(new Rectangle(434, 19, 38, 17));
		jLabel2.setText(LangResUtil.getInstance().getRes("密码"));
		jLabel1 = new JLabel();
		jLabel1.setBounds(new Rectangle(305, 18, 47, 17));
		jLabel1.setText(LangResUtil.getInstance().getRes("用户名"));
		this.setSize(734, 556);
		// With a null layout the Rectangle given to each component is its only size and position,
		// so moving a widget means editing its bounds.
		this.setLayout(null);
		this.add(jLabel1, null);
		this.add(getJTextUsername(), null);
		this.add(jLabel2, null);
		this.add(getJPassword(), null);
		this.add(getJButtonConnect(), null);
		this.add(remoteCurPath, null);
		this.add(getJTextRemoteCurPath(), null);
		this.add(getJScrollPane(), null);
		this.add(getJButtonDownload(), null);
		this.add(getJProgressBar(), null);
		this.add(labelProcess, null);
		this.add(jLabel, null);
		this.add(getJTextHost(), null);
		this.add(jLabel3, null);
		this.add(getJTextPort(), null);
		this.add(jLabel4, null);
		this.add(getJTextLocalDir(), null);
		this.add(getJProgressBarFile(), null);
		this.add(totalProgress, null);
	}

	private static final long serialVersionUID = 1L;

	private JLabel jLabel1 = null;

	private JTextField jTextUsername = null;

	private JLabel jLabel2 = null;

	/**
	 * Its characters are copied into a new String for each remote call, so the password in effect
	 * is whatever is typed at the moment of the call.
	 */
	private JPasswordField jPassword = null;

	private JButton jButtonConnect = null;

	private JLabel remoteCurPath = null;

	private JTextField jTextRemoteCurPath = null;

	private JScrollPane jScrollPane = null;

	private JButton jButtonDownload = null;

	/**
	 * Its model is replaced by a new FileListModel on every navigation step; multiple selection
	 * lets one download take several entries.
	 */
	private JList jListFiles = null;

	/**
	 * Per-file progress in percent, reset to 0 before and after each file and visible only while a
	 * download runs.
	 */
	private JProgressBar jProgressBar = null;

	private JLabel labelProcess = null;

	private JLabel jLabel = null;

	private JTextField jTextHost = null;

	private JLabel jLabel3 = null;

	private JTextField jTextPort = null;

	private JLabel jLabel4 = null;

	/**
	 * Base directory for downloads; every local path built in download is checked to stay under
	 * it.
	 */
	private JTextField jTextLocalDir = null;

	/**
	 * This method initializes jTextUsername
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextUsername() {
		if (jTextUsername == null) {
			jTextUsername = new JTextField();
			jTextUsername.setBounds(new Rectangle(356, 16, 73, 21));
		}
		return jTextUsername;
	}

	/**
	 * This method initializes jPassword
	 * 
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getJPassword() {
		if (jPassword == null) {
			jPassword = new JPasswordField();
			jPassword.setBounds(new Rectangle(472, 16, 69, 21));
		}
		return jPassword;
	}

	/**
	 * This method initializes jButtonConnect
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonConnect() {
		if (jButtonConnect == null) {
			jButtonConnect = new JButton();
			jButtonConnect.setBounds(new Rectangle(571, 14, 70, 25));
			jButtonConnect.setText(LangResUtil.getInstance().getRes("连接"));
			jButtonConnect.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Action listeners run on the Swing event thread, so the remote calls made by
					// doconnect hold the interface until they return.
					doconnect();
				}
			});
		}
		return jButtonConnect;
	}

	/**
	 * This method initializes jTextRemoteCurPath
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextRemoteCurPath() {
		if (jTextRemoteCurPath == null) {
			jTextRemoteCurPath = new JTextField();
			jTextRemoteCurPath.setBounds(new Rectangle(126, 50, 332, 21));
		}
		return jTextRemoteCurPath;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setBounds(new Rectangle(30, 79, 582, 304));
			jScrollPane.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
			jScrollPane.setViewportView(getJListFiles());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jButtonDownload
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonDownload() {
		if (jButtonDownload == null) {
			jButtonDownload = new JButton();
			jButtonDownload.setBounds(new Rectangle(222, 426, 76, 29));
			jButtonDownload.setText(LangResUtil.getInstance().getRes("下载"));
			jButtonDownload.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The download runs on a fresh thread so the event thread stays free while
					// files stream; each click creates and starts a new thread.
					final Thread t = new Thread() {
						public void run() {
							download();
						}
					};

					t.start();
				}
			});
		}
		return jButtonDownload;
	}

	/**
	 * This method initializes jListFiles
	 * 
	 * @return javax.swing.JList
	 */
	private JList getJListFiles() {
		if (jListFiles == null) {
			jListFiles = new JList();
			jListFiles.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			jListFiles.setVisibleRowCount(10);
			MouseListener mouseListener = new MouseAdapter() {
				public void mouseClicked(MouseEvent mouseEvent) {
					JList theList = (JList) mouseEvent.getSource();
					// Only double clicks act; locationToIndex gives -1 for an empty list, which
					// the index check filters out.
					if (mouseEvent.getClickCount() == 2) {
						int index = theList.locationToIndex(mouseEvent.getPoint());
						if (index >= 0) {
							Object o = theList.getModel().getElementAt(index);
							doSelectFile(o);
						}
					}
				}
			};
			jListFiles.addMouseListener(mouseListener);

		}
		return jListFiles;
	}

	/**
	 * This method initializes jProgressBar
	 * 
	 * @return javax.swing.JProgressBar
	 */
	private JProgressBar getJProgressBar() {
		if (jProgressBar == null) {
			jProgressBar = new JProgressBar();
			// The 0 to 100 range matches the percent computed in download.
			jProgressBar.setMaximum(100);
			jProgressBar.setMinimum(0);
			jProgressBar.setBounds(new Rectangle(51, 492, 513, 14));
			jProgressBar.setVisible(false);
		}
		return jProgressBar;
	}

	/**
	 * 进入目录
	 * 
	 * @param o
	 */
	public void doSelectFile(Object o) {
		// Three cases: the ".." entry moves up, a directory entry becomes the new current path and
		// is listed, and any other entry, such as a plain file, is ignored.
		if (Toolkit.isEmpty(o)) {
			return;
		}
		FileInfo fileinfo = (FileInfo) o;
		if (fileinfo.getFilename().equals("..")) {
			String parent = getParentFile(getJTextRemoteCurPath().getText());
			// getParentFile maps a missing parent and any non-String reply to null, and both lead
			// to the list of roots with a blank current path.
			if (parent == null) {
				getJTextRemoteCurPath().setText(null);
				getJListFiles().setModel(new FileListModel(getAllRoot()));

				return;
			} else {
				getJTextRemoteCurPath().setText(parent);
				getJListFiles().setModel(new FileListModel(getFile(parent, 1)));
				return;
			}
		}
		if (!fileinfo.isDIR()) {
			return;
		}
		getJTextRemoteCurPath().setText(fileinfo.getAbsFilePath());
		getJListFiles().setModel(new FileListModel(getFile(fileinfo.getAbsFilePath(), 2)));
	}

	/**
	 * 取得所有根路径
	 */
	private FileInfo[] getAllRoot() {
		// Asks the server for its roots; any reply that is not a FileInfo array yields null.
		// Unlike getFile, no ".." entry is added here.
		RequestInfo request = new RequestInfo();
		request.setMethodName("getRoot");
		request.setServiceName("filetransfer");
		Domain domain = new Domain();
		domain.setUsername(getJTextUsername().getText());
		domain.setPassword(new String(this.getJPassword().getPassword()));
		request.setDomain(domain);
		Object res = URLCommuniatcor.remoteCall(request, getUrl());
		if (res instanceof FileInfo[]) {
			return (FileInfo[]) res;
		}
		return null;
	}

	/**
	 * 取得选择的文件
	 */
	private FileInfo[] getSelectFile() {
		Object res = getJListFiles().getSelectedValues();
		if (res == null) {
			return null;
		}

		// Each selected element is cast to FileInfo, so a list holding anything else would throw
		// ClassCastException here.
		Object[] fileinfos = (Object[]) res;
		FileInfo[] files = new FileInfo[fileinfos.length];
		for (int i = 0; i < files.length; i++) {
			files[i] = (FileInfo) fileinfos[i];
		}
		return files;

	}

	/**
	 * 取得需要下载的文件
	 * 
	 * @param files
	 */
	private FileInfo[] getAllNeedDownloadFiles(FileInfo[] files) {
		if (Toolkit.isEmpty(files)) {
			return null;
		}

		RequestInfo request = new RequestInfo();
		request.setMethodName("getDownFileInfo");
		request.setServiceName("filetransfer");
		Domain domain = new Domain();
		domain.setUsername(getJTextUsername().getText());
		domain.setPassword(new String(this.getJPassword().getPassword()));
		request.setDomain(domain);
		// All selected entries go as one array parameter; the reply, not the selection, is the
		// list download iterates over.
		request.setParameter(new Object[] { files });
		Object res = URLCommuniatcor.remoteCall(request, getUrl());
		if (res instanceof FileInfo[]) {
			return (FileInfo[]) res;
		}
		return null;
	}

	/**
	 * Three phases: take the selection, have the server turn it into the files to fetch, then pull
	 * each file over its own connection into the base folder, rebuilding its relative path
	 * locally.
	 */
	protected void download() {
		// 选中文件，即准备下载的文件
		FileInfo[] selFiles = getSelectFile();
		if (Toolkit.isEmpty(selFiles)) {
			return;
		}

		// 取得所有需要下载的文件
		FileInfo[] allDownFiles = getAllNeedDownloadFiles(selFiles);
		if (Toolkit.isEmpty(allDownFiles)) {
			return;
		}
		String basepath = getJTextLocalDir().getText();
		File file = new File(basepath);
		if (!file.exists()) {
			file.mkdirs();
		}
		// baseDir is the reference for checkInsideDir; canonicalising it there drops the trailing
		// "/".
		File baseDir = new File(basepath + "/");
		String localPath = null;
		int bufferSize = 8192;
		long begin = System.currentTimeMillis();
		getJProgressBar().setVisible(true);
		getJProgressBarFile().setVisible(true);
		getJProgressBarFile().setMaximum(allDownFiles.length);
		totalProgress.setVisible(true);
		labelProcess.setVisible(true);
		for (int i = 0; i < allDownFiles.length; i++) {
			FileInfo fileinfo = allDownFiles[i];
			// Example: base "/data/dl" and relative path "logs/app" give "/data/dl/logs/app", the
			// directory that receives this file.
			localPath = basepath + "/" + fileinfo.getRelativePath();
			File disDir = new File(localPath);
			try {
				// Relative paths come from the server, so a value such as "../../x" is rejected
				// before any directory is made; a rejection ends the whole download, not only this
				// file.
				checkInsideDir(baseDir, disDir);
			} catch (IOException e) {
				ExceptionHandler.handleException(e);
				return;
			}
			if (!disDir.exists()) {
				disDir.mkdirs();
			}
			// The reply is read as a raw stream here rather than through
			// URLCommuniatcor.remoteCall.
			RequestInfo request = new RequestInfo();
			request.setMethodName("downloadFile");
			request.setServiceName("filetransfer");
			Domain domain = new Domain();
			domain.setUsername(getJTextUsername().getText());
			domain.setPassword(new String(this.getJPassword().getPassword()));
			request.setDomain(domain);
			request.setParameter(new Object[] { fileinfo.getAbsFilePath() });
			DataOutputStream fileOut = null;
			ObjectOutputStream outPut = null;
			DataInputStream inputStream = null;
			try {

				URL url = new URL(getUrl());
				URLConnection con = url.openConnection();
				// setDoOutput must be set before getOutputStream is used, and the request is
				// written before getInputStream so it is sent ahead of reading the reply.
				con.setDoOutput(true);
				con.setDoInput(true);
				outPut = new ObjectOutputStream(con.getOutputStream());
				outPut.writeObject(request);
				inputStream = new DataInputStream(con.getInputStream());
				byte[] buf = new byte[bufferSize];

				int passedlen = 0;
				long totalLen = 0;
				// Reply format: a UTF string with the file name, then a long with the byte length,
				// then the bytes until the stream ends; the reads must stay in this order.
				localPath += ("/" + inputStream.readUTF());
				// The received name is checked too, since a name such as "../x" would otherwise
				// place the file outside the base directory.
				checkInsideDir(baseDir, new File(localPath));
				fileOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(localPath)));
				totalLen = inputStream.readLong();
				this.getJProgressBar().setValue(0);
				this.labelProcess.setText(LangResUtil.getInstance().getRes("文件的长度为") + ":" + totalLen +

				LangResUtil.getInstance().getRes("字节 .开始接收文件!"));
				while (true) {
					int read = 0;
					if (inputStream != null) {
						read = inputStream.read(buf);

					}
					passedlen += read;
					// End of stream (-1) is the only exit; the loop does not stop when totalLen
					// bytes have arrived.
					if (read == -1) {
						break;
					}
					fileOut.write(buf, 0, read);
					// Example: totalLen 999 and passedlen 500 give 50000 / 1000 = 50. The +1 keeps
					// the divisor nonzero for an empty file, and multiplying by 100L does the
					// arithmetic in long so large passedlen values do not overflow.
					int percent = (int) ((passedlen * 100L) / (totalLen + 1L));

					this.labelProcess.setText(LangResUtil.getInstance().getRes("现在第[") + (i + 1) + "/"
							+ allDownFiles.length + LangResUtil.getInstance().getRes("]文件,文件[") + allDownFiles[i].getRelativePath() + "/"
							+ allDownFiles[i].getFilename() + LangResUtil.getInstance().getRes("],文件大小 ") + totalLen / 1024 + "KB, "+LangResUtil.getInstance().getRes("文件下载了")
							+ percent + "%");
					this.getJProgressBar().setValue(percent);
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
				return;
			} finally {
				// Each close has its own catch, so a null stream from an earlier failure, or a
				// failing close, does not stop the other streams from being closed.
				try {
					try {
						fileOut.close();
					} catch (Exception e2) {
					}
					try {
						outPut.close();
					} catch (Exception e2) {
					}

					try {
						inputStream.close();
					} catch (Exception e2) {
					}
				} catch (Exception e1) {

				}
			}
			// 文件修改时间设置
			if (new File(localPath).exists()) {
				// localPath now ends with the received file name, so the server's modification
				// time is copied onto the downloaded file itself.
				new File(localPath).setLastModified(new UFDateTime(fileinfo.getLast_modify()).getMillis());
			}
			totalProgress.setText(LangResUtil.getInstance().getRes("已经下载[") + (i + 1) + LangResUtil.getInstance().getRes("]个文件,共[")
					+ allDownFiles.length + LangResUtil.getInstance().getRes("]个文件."));
			getJProgressBarFile().setValue(i);
			this.getJProgressBar().setValue(0);
		}
		// Reached only when every file succeeded; bars and labels are hidden and reset, and the
		// elapsed time is shown in whole seconds, e.g. 2500 ms shows as 2s.
		getJProgressBar().setVisible(false);
		getJProgressBarFile().setVisible(false);
		getJProgressBarFile().setValue(0);
		labelProcess.setVisible(false);
		labelProcess.setText("");
		totalProgress.setText("");
		totalProgress.setVisible(false);
		long end = System.currentTimeMillis();
		JOptionPane.showMessageDialog(StatContext.getInstance().getMf(), LangResUtil.getInstance().getRes("下载文件完成!共耗时:") + ((end - begin) / 1000) + "s");
	}

	/**
	 * Compares canonical paths, which resolve "." and ".." segments, so the target must equal the
	 * base or lie under it. Example: base "/data/dl" and target "/data/dl/../etc" give
	 * "/data/etc", which lacks the prefix "/data/dl/" and throws; "/data/dl2/x" is rejected too
	 * because the prefix ends with the separator.
	 */
	private static void checkInsideDir(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// Adding the separator only when missing avoids a doubled separator when the base is a
		// root such as "/".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Path outside download directory: " + target.getPath());
		}
	}

	/**
	 * 取得Servlet对应的URL地址
	 */
	private String getUrl() {
		// Host and port text are used exactly as typed; the servlet path is always "/remotecall".
		return "http://" + this.getJTextHost().getText() + ":" + getJTextPort().getText() + "/remotecall";
	}

	/**
	 * 建立连接
	 */
	protected void doconnect() {
		// The path returned for a null argument becomes the path shown after connecting, and its
		// listing fills the list.
		String curFile = getParentFile(null);
		if (curFile != null) {
			curFile.replace(".", "");
		}
		getJTextRemoteCurPath().setText(curFile);
		FileInfo[] infos = getFile(curFile, 0);
		getJListFiles().setModel(new FileListModel(infos));

	}

	/**
	 * Returns the server's String reply, or null for any other reply; doSelectFile treats null as
	 * being at the top.
	 */
	public String getParentFile(String filename) {
		RequestInfo request = new RequestInfo();
		request.setMethodName("getParentFile");
		request.setParameter(new Object[] { filename });
		request.setServiceName("filetransfer");
		Domain domain = new Domain();
		domain.setUsername(getJTextUsername().getText());
		domain.setPassword(new String(this.getJPassword().getPassword()));
		request.setDomain(domain);
		Object res = URLCommuniatcor.remoteCall(request, getUrl());
		if (res instanceof String) {
			return (String) res;
		}
		return null;
	}

	/**
	 * Prepends a synthetic ".." entry at index 0, so the result always has at least one element.
	 * Example: three server entries give a four-element array with ".." first; a null or non-array
	 * reply gives just the ".." entry.
	 */
	public FileInfo[] getFile(String filename, int pos) {
		RequestInfo request = new RequestInfo();
		request.setMethodName("getFile");
		request.setParameter(new Object[] { filename, new Integer(0) });
		request.setServiceName("filetransfer");
		Domain domain = new Domain();
		domain.setUsername(getJTextUsername().getText());
		domain.setPassword(new String(this.getJPassword().getPassword()));
		request.setDomain(domain);
		Object res = URLCommuniatcor.remoteCall(request, getUrl());
		FileInfo[] srcfiles = (res instanceof FileInfo[]) ? (FileInfo[]) res : null;
		FileInfo pinfo = new FileInfo();
		pinfo.setFilename("..");
		FileInfo[] files = new FileInfo[(Toolkit.isEmpty(srcfiles) ? 0 : srcfiles.length) + 1];
		files[0] = pinfo;
		if (srcfiles == null) {
			return files;
		}
		// Only the server entries are sorted, so ".." stays first.
		Toolkit.sort(srcfiles, new Defcomparator());
		for (int i = 0; i < srcfiles.length; i++) {
			files[i + 1] = srcfiles[i];
		}
		return files;
	}

	/**
	 * Puts directories ahead of files by looking only at the first argument: it returns -1
	 * whenever o1 is a directory and 1 otherwise, never 0.
	 */
	class Defcomparator implements java.util.Comparator {

		public int compare(Object o1, Object o2) {
			FileInfo file1 = (FileInfo) o1;
			return file1.isDIR() ? -1 : 1;
		}

	}

	/**
	 * This method initializes jTextHost
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextHost() {
		if (jTextHost == null) {
			jTextHost = new JTextField();
			jTextHost.setBounds(new Rectangle(98, 17, 114, 21));
		}
		return jTextHost;
	}

	/**
	 * This method initializes jTextPort
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextPort() {
		if (jTextPort == null) {
			jTextPort = new JTextField();
			jTextPort.setBounds(new Rectangle(254, 16, 45, 21));
		}
		return jTextPort;
	}

	/**
	 * This method initializes jTextLocalDir
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextLocalDir() {
		if (jTextLocalDir == null) {
			jTextLocalDir = new JTextField();
			jTextLocalDir.setBounds(new Rectangle(143, 393, 290, 21));
			// Default folder is "download" under the working directory, e.g. "/work/./download",
			// since getAbsolutePath keeps the "." segment; mkdir creates only that last folder.
			String filepath = new File(".").getAbsolutePath() + "/download";
			if (!new File(filepath).exists()) {
				try {
					boolean b = new File(filepath).mkdir();
					System.out.println("mkdir " + filepath + "  " + b);
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			}
			jTextLocalDir.setText(filepath);
		}
		return jTextLocalDir;
	}

	private JProgressBar jProgressBarFile = null;

	/**
	 * This method initializes jProgressBarFile
	 * 
	 * @return javax.swing.JProgressBar
	 */
	private JProgressBar getJProgressBarFile() {
		// Counts finished files; download sets its maximum to the number of files before the loop.
		if (jProgressBarFile == null) {
			jProgressBarFile = new JProgressBar();
			jProgressBarFile.setBounds(new Rectangle(53, 540, 510, 14));
			jProgressBarFile.setVisible(false);
		}
		return jProgressBarFile;
	}

	/**
	 * Shows how many files have been downloaded out of the total after each file; hidden again
	 * once the loop finishes.
	 */
	private JLabel totalProgress = null;

}
