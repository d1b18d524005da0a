/*
 * Lets a user search a remote host's files by name from Swing: the search button starts a
 * background thread that runs doSearch, which calls search and then hands the result to the event
 * thread. search lists one directory at a time through getFile, a remote call to the filetransfer
 * service at the host and port typed in, sending the typed user name and password each time. It
 * queues subdirectories and keeps the files whose names match the pattern from toPattern. The
 * label at the bottom shows each directory as it is listed, then the number of files found.
 */
package nc.monitor.ui.search;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nc.monitor.pub.HashVO;
import nc.monitor.service.filetransfer.FileInfo;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.Domain;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.ui.pub.lang.LangResUtil;

/**
 * 远程文件查找：从起始目录起逐层调用 filetransfer 服务的 getFile，列出文件名匹配的文件。
 * <p>
 * 文件名不区分大小写；含 * 或 ? 时按通配符整名匹配，否则按子串匹配。
 */
public class FileSearchPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JTextField jTextHost = new JTextField(10);

	private JTextField jTextPort = new JTextField(4);

	private JTextField jTextUsername = new JTextField(6);

	private JPasswordField jPassword = new JPasswordField(6);

	private JTextField jTextDir = new JTextField(20);

	private JTextField jTextName = new JTextField(10);

	private JButton jButtonSearch = new JButton(LangResUtil.getInstance().getRes("查找"));

	private JTable jTable = new JTable(new HashVOTableModel(null));

	/**
	 * A single space rather than empty text gives the label a line's height before the first
	 * search.
	 */
	private JLabel labelProcess = new JLabel(" ");

	public FileSearchPanel() {
		super(new BorderLayout());
		JPanel north = new JPanel(new GridLayout(2, 1));
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		addField(row, "远程地址", jTextHost);
		addField(row, "端口", jTextPort);
		addField(row, "用户名", jTextUsername);
		addField(row, "密码", jPassword);
		north.add(row);
		row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		addField(row, "起始目录", jTextDir);
		addField(row, "文件名", jTextName);
		row.add(jButtonSearch);
		north.add(row);
		add(north, BorderLayout.NORTH);
		add(new JScrollPane(jTable), BorderLayout.CENTER);
		add(labelProcess, BorderLayout.SOUTH);
		jButtonSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button stays disabled until doSearch's posted runnable enables it again, so
				// a second click cannot start a second search while one runs.
				jButtonSearch.setEnabled(false);
				// Each directory costs a blocking HTTP call, so the walk runs off the event thread
				// and sends its display changes back through invokeLater.
				new Thread() {
					public void run() {
						doSearch();
					}
				}.start();
			}
		});
	}

	private static void addField(JPanel row, String label, JComponent field) {
		row.add(new JLabel(LangResUtil.getInstance().getRes(label) + ":"));
		row.add(field);
	}

	/**
	 * 查找并把结果放入表格（在事件线程中更新界面），完成后恢复查找按钮
	 */
	protected void doSearch() {
		HashVO[] found = null;
		// The finally posts the runnable even when search throws: the table and count then stay as
		// they were, the button is enabled again, and the exception still ends the thread.
		try {
			found = search(jTextDir.getText(), jTextName.getText());
		} finally {
			final HashVO[] vos = found;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (vos != null) {
						jTable.setModel(new HashVOTableModel(vos));
						labelProcess.setText(LangResUtil.getInstance().getRes("找到文件数") + ":" + vos.length);
					}
					jButtonSearch.setEnabled(true);
				}
			});
		}
	}

	/**
	 * 广度优先遍历远程目录，返回匹配文件（文件名、路径、修改时间）；起始目录为空时从服务端工作目录开始
	 */
	public HashVO[] search(String startDir, String name) {
		Pattern pattern = toPattern(name);
		List<HashVO> found = new ArrayList<HashVO>();
		LinkedList<String> dirs = new LinkedList<String>();
		dirs.add(startDir);
		while (!dirs.isEmpty()) {
			// Taking from the front and adding to the back makes the queue FIFO, so all of one
			// level is listed before the next; nothing records visited paths.
			String dir = dirs.removeFirst();
			final String shown = dir == null ? "" : dir;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					labelProcess.setText(shown);
				}
			});
			// A failed or refused listing is null and the loop guard skips it, so that directory
			// adds nothing and the search goes on with the rest.
			FileInfo[] files = getFile(dir);
			for (int i = 0; files != null && i < files.length; i++) {
				// A directory is both queued and tested against the pattern, so a directory whose
				// name matches is listed in the results too.
				if (files[i].isDIR()) {
					dirs.add(files[i].getAbsFilePath());
				}
				if (pattern.matcher(files[i].getFilename()).matches()) {
					HashVO vo = new HashVO();
					vo.setAttributeValue(LangResUtil.getInstance().getRes("文件名"), files[i].getFilename());
					vo.setAttributeValue(LangResUtil.getInstance().getRes("路径"), files[i].getAbsFilePath());
					vo.setAttributeValue(LangResUtil.getInstance().getRes("修改时间"), files[i].getLast_modify());
					found.add(vo);
				}
			}
		}
		return found.toArray(new HashVO[found.size()]);
	}

	/**
	 * 把文件名条件转成不区分大小写的正则
	 */
	private static Pattern toPattern(String name) {
		// Null counts as empty; empty then becomes "**", that is ".*.*", which matches every name.
		String s = name == null ? "" : name.trim();
		if (s.indexOf('*') < 0 && s.indexOf('?') < 0) {
			// With no wildcard the text is wrapped in stars, for example "log" becomes "*log*",
			// which matches "server.LOG.1" as well.
			s = "*" + s + "*";
		}
		StringBuilder re = new StringBuilder();
		for (char c : s.toCharArray()) {
			// Every other character is quoted, so the dot in "a.txt" matches only a dot: "a.txt"
			// gives ".*\Qa\E\Q.\E\Qt\E\Qx\E\Qt\E.*".
			re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		}
		// UNICODE_CASE makes the case-insensitive match fold letters beyond ASCII too.
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}

	/**
	 * 取得远程目录下的文件，失败时为 null
	 */
	private FileInfo[] getFile(String dir) {
		RequestInfo request = new RequestInfo();
		request.setMethodName("getFile");
		request.setParameter(new Object[] { dir, Integer.valueOf(0) });
		request.setServiceName("filetransfer");
		Domain domain = new Domain();
		// The fields are read again for each directory, so a change made during a search applies
		// to the directories listed after it.
		domain.setUsername(jTextUsername.getText());
		domain.setPassword(new String(jPassword.getPassword()));
		request.setDomain(domain);
		Object res = URLCommuniatcor.remoteCall(request, "http://" + jTextHost.getText() + ":" + jTextPort.getText() + "/remotecall");
		// Anything other than a FileInfo array, such as a RemoteException returned as a value, is
		// treated as a failed listing.
		return res instanceof FileInfo[] ? (FileInfo[]) res : null;
	}

}
