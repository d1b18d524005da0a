/*
 * Lets the user pick two index listing files, parses each into HashVO rows with Text2HashVO, and
 * reports per table how the indexes of file one differ from those of file two. The Browse buttons
 * fill the two path fields. The Compare button validates them, builds the report in getMsg and
 * hands it to IndexCompareEventHandler.updateMsg for display. The second path starts out as
 * IConfigConst.INDEXFILE when that file exists. Within a table, indexes are matched by their
 * column text first and by their name second.
 */
package nc.monitor.indexcompare.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Text2HashVO;
import nc.monitor.pub.Toolkit;
import nc.ui.pub.lang.LangResUtil;

public class IndexComparePanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Receives the finished report; set once by the constructor.
	 */
	private IndexCompareEventHandler handler = null;

	/**
	 * Path of file one, whose unmatched indexes are reported as added.
	 */
	private JTextField textField;
	/**
	 * Path of file two; its rows drive the comparison, and indexes found only here are reported as
	 * missing.
	 */
	private JTextField textField_1;
	/**
	 * button and button_1 open the choosers for file one and file two, and button_2 starts the
	 * comparison; actionPerformed tells them apart by event source.
	 */
	private JButton button;
	private JButton button_2;
	private JButton button_1;

	public IndexComparePanel(IndexCompareEventHandler handler) {
		this.handler = handler;
		initPanel();
	}

	private void initPanel() {
		// Absolute positioning: every component is placed by setBounds, so moving one means
		// editing its pixel coordinates.
		setLayout(null);

		JPanel panel = new JPanel();
		panel.setBounds(10, 10, 727, 214);
		add(panel);
		panel.setLayout(null);

		JLabel label = new JLabel("文件一:");
		label.setBounds(27, 33, 54, 15);
		panel.add(label);

		textField = new JTextField();
		textField.setBounds(91, 30, 213, 21);
		panel.add(textField);
		textField.setColumns(10);

		button = new JButton("浏览");
		button.setBounds(312, 33, 59, 21);
		button.addActionListener(this);
		panel.add(button);

		JLabel label_1 = new JLabel("文件二：");
		label_1.setBounds(381, 33, 54, 15);
		panel.add(label_1);

		textField_1 = new JTextField();
		textField_1.setColumns(10);
		textField_1.setBounds(428, 30, 213, 21);

		// Pre-fills file two only when the configured index file exists on disk; otherwise the
		// field stays empty and compare rejects it until a file is picked.
		String path = IConfigConst.INDEXFILE;
		File file = new File(path);
		if (file.exists())
			textField_1.setText(path);
		panel.add(textField_1);

		button_2 = new JButton("比较");
		button_2.setBounds(333, 68, 59, 21);
		button_2.addActionListener(this);
		panel.add(button_2);

		button_1 = new JButton("浏览");
		button_1.setBounds(651, 30, 59, 21);
		button_1.addActionListener(this);
		panel.add(button_1);

	}

	/**
	 * Builds the text report and never returns null; an empty string means every shared table
	 * matched. Tables present in only one file are never reported: file two's rows are skipped
	 * unless file one has the table, and tables left over in file one are never visited.
	 */
	private String getMsg(HashVO[] firvos, HashVO[] secvos) {

		StringBuffer msg = new StringBuffer();

		// If either file parsed to no rows, the no-difference message is returned without
		// comparing anything.
		if (Toolkit.isEmpty(firvos) || Toolkit.isEmpty(secvos))
			return "两个文件没有差异！";

		// tablemapindex maps each table name to a map from column text to index name, so two
		// file-one indexes on the same columns of a table keep only the later name; tableset holds
		// every file-one table name.
		Map<String, Map<String, String>> tablemapindex = new HashMap<String, Map<String, String>>();
		Set<String> tableset = new HashSet<String>();
		for (int i = 0; i < firvos.length; i++) {
			String firtablename = firvos[i]
					.getStringValue(IConfigConst.INDEXTABLE);
			String indexname = firvos[i]
					.getStringValue(IConfigConst.INDEXNAME);
			String indexcolum = firvos[i]
					.getStringValue(IConfigConst.INDEXCOLUMNS);
			tableset.add(firtablename);

			Map<String, String> map = tablemapindex.get(firtablename);
			if (map == null || map.size() == 0)
				map = new HashMap<String, String>();
			map.put(indexcolum, indexname);
			tablemapindex.put(firtablename, map);
		}

		// Per-table state for the pass over file two. list starts as all of the current table's
		// file-one column keys and loses each one that file two matches, so whatever remains is
		// reported as added. The three buffers collect missing, inconsistent and added lines until
		// the table is flushed.
		List<String> list = new ArrayList<String>();
		String nowtablename = null;
		Map<String, String> indexMap = new HashMap<String, String>();
		StringBuffer lackmsg = new StringBuffer();
		StringBuffer addmsg = new StringBuffer();
		StringBuffer differmsg = new StringBuffer();
		

		// File two's rows for one table are expected to be consecutive. A change of table name
		// closes the previous group, and a table that reappears later is handled as a fresh group
		// with its column keys loaded again.
		for (int j = 0; j < secvos.length; j++) {
			String sectablename = secvos[j]
					.getStringValue(IConfigConst.INDEXTABLE);
			if (!tableset.contains(sectablename))
				continue;
			// 当开始读取不同的表的索引的时候
			if (!sectablename.equals(nowtablename)) {
				// Leftover file-one columns of the finished table had no match in file two and
				// become added lines.
				if (list.size() != 0) {
					Map<String, String> map = tablemapindex.get(nowtablename);
					for (String str : list) {
						String indexname = map.get(str);
						addmsg.append(new StringBuilder(
								"                               ")
								.append(indexname).append("(").append(str)
								.append(")").append("\n").toString());
					}
					list.clear();
				}

				// Writes a separator, the bracketed table name, then the missing, inconsistent and
				// added sections in that order, clearing each buffer so the next table starts
				// empty. Tables without differences print nothing, and nowtablename is empty only
				// before the first group.
				if (!Toolkit.isEmpty(nowtablename)&&(lackmsg.length() > 0
						|| addmsg.length() > 0 || differmsg.length() > 0)) {

					msg
							.append("---------------------------------------------------------------------------------------------------------\n");
					msg.append(new StringBuilder("[").append(nowtablename)
							.append("]").append("\n").toString());
					if (lackmsg != null && lackmsg.length() > 0) {
						msg.append("                               缺少：\n");
						msg.append(lackmsg.toString());
						lackmsg.delete(0, lackmsg.length());
					}

					if (differmsg != null && differmsg.length() > 0) {
						msg.append("                               不一致：\n");
						msg.append(differmsg.toString());
						differmsg.delete(0, differmsg.length());
					}
					if (addmsg != null && addmsg.length() > 0) {
						msg.append("                               增加：\n");
						msg.append(addmsg);
						addmsg.delete(0, addmsg.length());
					}
				}
				nowtablename = sectablename;
				// Not null here, because the table passed the tableset check above.
				indexMap = tablemapindex.get(sectablename);
				list.addAll(indexMap.keySet());

			}

			// 某表某索引
			String indexname = secvos[j]
					.getStringValue(IConfigConst.INDEXNAME);
			String indexcolum = secvos[j]
					.getStringValue(IConfigConst.INDEXCOLUMNS);
			// 该索引 在该文件中没有
			String firindexname = indexMap.get(indexcolum);
			// With no file-one index on these columns, the row is missing unless a file-one index
			// of this table has the same name; in that case it is inconsistent.
			if (firindexname == null) {
				String[] indexnames = indexMap.values().toArray(new String[0]);
				boolean flag = false;
				for (String str : indexnames) {
					if (str.equals(indexname)) {
						flag = true;
						break;
					}
				}
				if (!flag) {
					lackmsg
							.append(new StringBuilder(
									"                                ").append(
									indexname).append("(")
									.append(indexcolum).append(")").append(
											"\n").toString());
				} else {
					// If several file-one entries share the name, the last one in the key set's
					// iteration order supplies the columns.
					String[] indexcolunms = indexMap.keySet().toArray(
							new String[0]);
					String firindexcoulum = null;
					for (String str : indexcolunms) {
						String firtempindexname = indexMap.get(str);
						if (firtempindexname.equals(indexname))
							firindexcoulum = str;
					}

					differmsg.append(new StringBuilder(
							"                             ")
							.append(indexname).append("(").append(
									firindexcoulum).append("),").append(
									indexname).append("(").append(indexcolum)
							.append(")").append("\n").toString());
					// The matched entry is consumed so it is not also reported as added.
					list.remove(firindexcoulum);
				}

			} else {
				list.remove(indexcolum);
			}
		}

		// The loop sees no table change after the last row, so the final table's leftovers and
		// sections are flushed here under the same rules.
		if (list.size() != 0) {
			Map<String, String> map = tablemapindex.get(nowtablename);
			for (String str : list) {
				String indexname = map.get(str);
				addmsg
						.append(new StringBuilder(
								"                                  ").append(
								indexname).append("(").append(str).append(")")
								.append("\n").toString());
			}
			list.clear();
		}

		if (!Toolkit.isEmpty(nowtablename)&&(lackmsg.length() > 0 || addmsg.length() > 0
				|| differmsg.length() > 0)) {
			msg
					.append("---------------------------------------------------------------------------------------------------------\n");
			msg.append(new StringBuilder("[").append(nowtablename).append("]")
					.append("\n").toString());
			if (lackmsg != null && lackmsg.length() > 0) {
				msg.append("                               缺少：\n");
				msg.append(lackmsg.toString());
				lackmsg.delete(0, lackmsg.length());
			}

			if (differmsg != null && differmsg.length() > 0) {
				msg.append("                               不一致：\n");
				msg.append(differmsg.toString());
				differmsg.delete(0, differmsg.length());
			}
			if (addmsg != null && addmsg.length() > 0) {
				msg.append("                               增加：\n");
				msg.append(addmsg);
				addmsg.delete(0, addmsg.length());
			}
		}

		return msg.toString();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// A cancelled or failed chooser returns null, which clears the corresponding field.
		if (event.getSource().equals(button)) {
			String path = this.selectPatch();
			textField.setText(path);
		} else if (event.getSource().equals(button_1)) {
			String path = this.selectPatch1();
			textField_1.setText(path);
		} else if (event.getSource().equals(button_2)) {
			compare();
		}

	}

	/**
	 * Both paths must be non-empty and name existing files; otherwise a dialog explains the
	 * problem and nothing is parsed.
	 */
	private void compare() {
		String path1 = textField.getText();
		String path2 = textField_1.getText();
		if (Toolkit.isEmpty(path1) || Toolkit.isEmpty(path2)) {
			JOptionPane.showMessageDialog(this, "比较文件不能为空");
			return;
		}
		File file1 = new File(path1);
		File file2 = new File(path2);
		if (!file1.exists() || !file2.exists()) {
			JOptionPane.showMessageDialog(this, "要比较的文件必须存在");
			return;
		}
		// File one is always the first argument to getMsg, so swapping the fields swaps which
		// indexes count as missing and which count as added.
		HashVO[] firvos = new Text2HashVO().convertToVO(path1, "$$");
		HashVO[] secvos = new Text2HashVO().convertToVO(path2, "$$");
		String msg = getMsg(firvos, secvos);
		if (msg != null) {
			handler.updateMsg(msg);
		}

	}

	/**
	 * Opens a single-selection chooser in the working directory, with the .txt filter added beside
	 * the default one. It returns the canonical path of the chosen entry, or null when nothing is
	 * chosen, the dialog is not approved, or the canonical path cannot be resolved.
	 */
	private String selectPatch() {
		String filebase = ".";
		JFileChooser chooser = new JFileChooser(filebase);
		chooser.setMultiSelectionEnabled(false);
		chooser.addChoosableFileFilter(new IndexFileFilter());
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setDialogTitle(LangResUtil.getInstance().getRes("选择上传补丁文件"));
		int returnVal = chooser.showSaveDialog(this);
		File file = chooser.getSelectedFile();
		if (Toolkit.isEmpty(file))
			return null;

		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return null;
		}

		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}

	
	/**
	 * Same as selectPatch, except the chooser starts from ./conf/resource/index.txt when that file
	 * exists; given a file instead of a directory, JFileChooser opens in the file's parent folder.
	 */
	private String selectPatch1() {
		String filebase = ".";
		String filepath = new StringBuilder(".").append(File.separator).append("conf")
				.append(File.separator).append("resource").append(
						File.separator)
				.append("index.txt").toString();
		if (new File(filepath).exists())
			filebase = filepath;
		JFileChooser chooser = new JFileChooser(filebase);
		chooser.setMultiSelectionEnabled(false);
		chooser.addChoosableFileFilter(new IndexFileFilter());
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setDialogTitle(LangResUtil.getInstance().getRes("选择上传补丁文件"));
		int returnVal = chooser.showSaveDialog(this);
		File file = chooser.getSelectedFile();
		if (Toolkit.isEmpty(file))
			return null;

		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return null;
		}

		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Accepts only names ending in lowercase .txt; the check is case-sensitive and also hides
	 * directories lacking that suffix.
	 */
	class IndexFileFilter extends FileFilter {

		@Override
		public boolean accept(File file) {
			if (file.getName().endsWith(".txt"))
				return true;
			return false;
		}

		@Override
		public String getDescription() {
			return null;
		}

	}
}
