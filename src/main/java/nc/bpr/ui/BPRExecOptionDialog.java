/*
 * Collects the options for one report run: a data source, a set of modules, an execution time or
 * an immediate run, and optional mail recipients. Choosing a data source in the combo box makes a
 * remote getAllModules call through the handler. The result fills the left list and a map from
 * each module summary to its file name. The arrow buttons move summaries between the left and
 * right lists. On OK the time is validated and the right list's summaries are turned into file
 * names. Callers then read isOK and getParaVO, which packages that selection with the current
 * widget values.
 */
package nc.bpr.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nc.bpr.vo.BPRExecParaVO;
import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.ui.pub.lang.LangResUtil;
import nc.vo.pub.lang.UFDateTime;

public class BPRExecOptionDialog extends JDialog implements ActionListener,
		ItemListener, ChangeListener
{
	private static final long serialVersionUID = 3942515445946991736L;
	private JButton btnLeft2RightAll = null;
	private JButton btnLeft2Right = null;
	private JButton btnRight2Left = null;
	private JButton btnRight2LeftAll = null;
	private JButton btnOK = null;
	private JButton btnCancel = null;
	private JList leftList = null;
	private JList rightList = null;
	/**
	 * Maps each module summary shown in the lists to its file name; initLeftList rebuilds it
	 * whenever a data source returns modules.
	 */
	private Map<String, String> dataMap = null;
	private String[] dataSrcNames = null;
	private JComboBox dataSrcComboBox = null;
	private BPRCentralEventHandler handler = null;
	private boolean isOK = false;
	/**
	 * File names of the modules chosen on OK; it stays null until onOK runs, and getParaVO returns
	 * null while it is null or empty.
	 */
	private Set<String> setSelectModules = null;
	/**
	 * Data source of the latest item event that passed the empty-name check in itemStateChanged.
	 */
	private String selectDataSrc = null;
	private JLabel lblNewLabel;
	private JTextField txtExecTime;
	private JCheckBox cbxImmediate;
	private JCheckBox cbxSendMail;
	private JTextPane txtEmailAddrs;
	private Set<String> mailList = null;
	/**
	 * The pattern yyyy-MM-dd HH:mm is 4+1+2+1+2+1+2+1+2 = 16 characters, which is the length onOK
	 * requires.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private JScrollPane emailScrollPane;

	public BPRExecOptionDialog(String[] dataSrcNames, Set<String> mailAddrs,
			BPRCentralEventHandler handler)
	{
		this.dataSrcNames = dataSrcNames;
		this.mailList = mailAddrs;
		this.handler = handler;
		initialize();
		// Runs after initialize because adding the first item to the empty combo box selects it.
		// That fires itemStateChanged, which loads the first source's modules into the left list
		// during construction.
		initDataSourceList();
	}

	private void initialize()
	{
		setTitle(LangResUtil.getInstance().getRes("报告选项"));
		setSize(441, 457);
		setLocation(350, 250);
		getContentPane().setLayout(null);
		JLabel dataSrcLabel = new JLabel(LangResUtil.getInstance().getRes(
				"数据源"));
		dataSrcLabel.setBounds(10, 22, 42, 15);

		getContentPane().add(dataSrcLabel);
		dataSrcComboBox = new JComboBox();
		dataSrcComboBox.addItemListener(this);
		dataSrcComboBox.setBounds(62, 19, 136, 21);

		getContentPane().add(dataSrcComboBox);
		btnLeft2RightAll = new JButton(">>");
		btnLeft2RightAll.setBounds(175, 93, 74, 23);

		getContentPane().add(btnLeft2RightAll);
		btnLeft2RightAll.addActionListener(this);
		btnLeft2Right = new JButton(">");
		btnLeft2Right.setBounds(175, 126, 74, 23);

		getContentPane().add(btnLeft2Right);
		btnLeft2Right.addActionListener(this);
		btnRight2Left = new JButton("<");
		btnRight2Left.setBounds(175, 159, 74, 23);

		getContentPane().add(btnRight2Left);
		btnRight2Left.addActionListener(this);
		btnRight2LeftAll = new JButton("<<");
		btnRight2LeftAll.setBounds(175, 192, 74, 23);

		getContentPane().add(btnRight2LeftAll);
		btnRight2LeftAll.addActionListener(this);
		btnOK = new JButton(LangResUtil.getInstance().getRes("确定"));
		btnOK.setBounds(111, 386, 93, 23);

		getContentPane().add(btnOK);
		btnOK.addActionListener(this);
		btnCancel = new JButton(LangResUtil.getInstance().getRes("取消"));
		btnCancel.setBounds(214, 386, 93, 23);

		getContentPane().add(btnCancel);
		
		lblNewLabel = new JLabel(LangResUtil.getInstance().getRes("执行时间"));
		lblNewLabel.setBounds(10, 263, 54, 15);
		getContentPane().add(lblNewLabel);
		
		txtExecTime = new JTextField();
		txtExecTime.setBounds(62, 260, 136, 21);
		getContentPane().add(txtExecTime);
		txtExecTime.setColumns(10);
		// Prefilled with the current time in the required pattern, so the field passes the length
		// check unless the user edits it.
		this.txtExecTime.setText(sdf.format(new Date()));
		
		cbxImmediate = new JCheckBox(LangResUtil.getInstance().getRes("立即执行"));
		cbxImmediate.setBounds(204, 259, 103, 23);
		getContentPane().add(cbxImmediate);
		cbxImmediate.addChangeListener(this);
		
		cbxSendMail = new JCheckBox(LangResUtil.getInstance().getRes("将报告发送至邮箱"));
		cbxSendMail.setBounds(10, 284, 136, 23);
		cbxSendMail.addChangeListener(this);
		getContentPane().add(cbxSendMail);

		JScrollPane leftScrollPane = new JScrollPane();
		leftScrollPane.setBounds(10, 67, 155, 170);

		getContentPane().add(leftScrollPane);
		leftList = new JList(new DefaultListModel());
		leftScrollPane.setViewportView(leftList);
		leftList.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null,
				null, null));

		JScrollPane rightScrollPane = new JScrollPane();
		rightScrollPane.setBounds(259, 67, 155, 170);

		getContentPane().add(rightScrollPane);
		rightList = new JList(new DefaultListModel());
		rightScrollPane.setViewportView(rightList);
		rightList.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null,
				null, null));

		this.emailScrollPane = new JScrollPane();
		emailScrollPane.setBounds(10, 316, 405, 63);
		getContentPane().add(emailScrollPane);

		txtEmailAddrs = new JTextPane();
		emailScrollPane.setViewportView(txtEmailAddrs);
		txtEmailAddrs.setBorder(new BevelBorder(BevelBorder.LOWERED, null,
				null, null, null));
		// The mail area starts disabled; stateChanged enables it only while the send-mail box is
		// ticked.
		txtEmailAddrs.setEnabled(false);
		btnCancel.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(btnLeft2Right))
		{
			listItemMove(false, true);
		}
		else if (e.getSource().equals(btnLeft2RightAll))
		{
			listItemMove(true, true);
		}
		else if (e.getSource().equals(btnRight2Left))
		{
			listItemMove(false, false);
		}
		else if (e.getSource().equals(btnRight2LeftAll))
		{
			listItemMove(true, false);
		}
		else if (e.getSource().equals(btnOK))
		{
			onOK();
		}
		else if (e.getSource().equals(btnCancel))
		{
			dispose();
		}
	}

	/**
	 * Checks run in order and stop at the first failure, showing a message while isOK stays false
	 * and the dialog stays open. An empty time is accepted only when immediate execution is
	 * ticked, but the 16-character check that follows applies either way.
	 */
	private void onOK()
	{
		
		if(Toolkit.isEmpty(txtExecTime.getText()) && !cbxImmediate.isSelected())
		{
			JOptionPane.showMessageDialog(this, LangResUtil.getInstance().getRes("请指定执行时间或立即执行"));
			return;
		}
		
		String time = txtExecTime.getText();
		
		if (time.length() != 16)
		{
			JOptionPane.showMessageDialog( this,LangResUtil.getInstance().getRes("首次运行时间格式不符合要求，格式应为") + "：yyyy-MM-dd HH:mm");
			return;
		}
		
		// The minute-level text is extended with zero seconds to form a full date and time for
		// UFDateTime.
		UFDateTime uftime = new UFDateTime(time + ":00");
		if (Toolkit.isEmpty(uftime) || Toolkit.isEmpty(uftime.toString()))
		{
			JOptionPane.showMessageDialog(this,LangResUtil.getInstance().getRes("首次运行时间格式不符合要求，格式应为) + ：yyyy-MM-dd HH:mm"));
			return;
		}
		// Formatting the parsed value back through its millisecond time is a further check; an
		// IllegalArgumentException here is reported with the same format message.
		try
		{
			sdf.format(new Date(uftime.getMillis()));
		}
		catch (IllegalArgumentException e)
		{
			JOptionPane.showMessageDialog( this,LangResUtil.getInstance().getRes("首次运行时间格式不符合要求，格式应为") + "：yyyy-MM-dd HH:mm");
			return;
		}
		
		// The set is created before the empty-list check, so an empty right list leaves an empty
		// set and getParaVO then returns null.
		this.setSelectModules = new HashSet<String>();
		Enumeration<?> elems = ((DefaultListModel) this.rightList.getModel()).elements();
		if(!elems.hasMoreElements())
		{
			JOptionPane.showMessageDialog(this,LangResUtil.getInstance().getRes("请至少选择一个模块进行分析"));
			return;
		}
		while (elems.hasMoreElements())
		{
			// Each summary is mapped to its file name through dataMap; equal file names collapse
			// into one entry in the set.
			this.setSelectModules.add(dataMap.get(elems.nextElement()));
		}

		// Reached only when every check above has passed, so isOK true means the time and module
		// selection were accepted.
		isOK = true;
		dispose();
	}

	private void initDataSourceList()
	{
		for (String name : dataSrcNames)
		{
			dataSrcComboBox.addItem(name);
		}
	}

	// move item from one list to another list
	private void listItemMove(boolean isAll, boolean left2right)
	{
		// With isAll, every source element is appended in order after the destination's existing
		// items, and the source is then emptied. For example, left [A,B,C] and right [D] become
		// left [] and right [D,A,B,C]. Otherwise only the first selected element moves, and
		// nothing happens when no element is selected.
		JList srcList = null;
		JList destList = null;
		if (left2right)
		{
			srcList = leftList;
			destList = rightList;
		}
		else
		{
			srcList = rightList;
			destList = leftList;
		}
		DefaultListModel srcListModel = (DefaultListModel) srcList.getModel();
		DefaultListModel destListModel = (DefaultListModel) destList.getModel();
		if (isAll)
		{
			Enumeration<?> elems = srcListModel.elements();
			while (elems.hasMoreElements())
			{
				String module = (String)elems.nextElement();
				destListModel.addElement(module);
			}
			srcListModel.clear();
		}
		else
		{
			if (srcList.getSelectedIndex() == -1)
				return;
			destListModel.addElement(srcList.getSelectedValue());
			// The element is added to the destination before it is removed from the source.
			// getSelectedValue and getSelectedIndex both refer to the lowest selected index, so
			// the removed element is the one just copied.
			srcListModel.remove(srcList.getSelectedIndex());
		}
	}

	private void initLeftList(HashVO[] moduleVOs)
	{
		// A null or empty array only clears the list and leaves dataMap as it was. Otherwise
		// dataMap is replaced, and each module adds its summary to the list. If two modules share
		// a summary, both show in the list, but the map keeps the later file name.
		DefaultListModel listModel = (DefaultListModel) leftList.getModel();
		if (Toolkit.isEmpty(moduleVOs))
		{
			listModel.clear();
			return;
		}
		String name = null;
		String value = null;
		this.dataMap = new HashMap<String, String>();
		for (HashVO vo : moduleVOs)
		{
			name = vo.getStringValue("module-summary");
			value = vo.getStringValue("filename");
			this.dataMap.put(name, value);
			listModel.addElement(name);
		}
	}

	public void itemStateChanged(ItemEvent e)
	{
		// A combo box change fires a deselection for the old item and then a selection for the new
		// one. Each call clears both lists and reloads from e.getItem(), so the final state
		// reflects the newly selected source. Any modules already moved right are dropped.
		DefaultListModel leftListModel = (DefaultListModel) leftList.getModel();
		leftListModel.clear();
		DefaultListModel rightListModel = (DefaultListModel) rightList
				.getModel();
		rightListModel.clear();
		String dataSrcName = (String) e.getItem();
		if (Toolkit.isEmpty(dataSrcName))
			return;

		HashVO[] vos = null;
		try
		{
			// If the remote call fails, the trace is printed and vos stays null, so initLeftList
			// leaves the left list empty.
			vos = (HashVO[]) handler.callRemoteMethod("getAllModules",
					new Object[] { dataSrcName }, new Class[] { String.class });
		}
		catch (RemoteException e1)
		{
			e1.printStackTrace();
		}
		initLeftList(vos);
		this.selectDataSrc = (String) e.getItem();
	}

	public boolean isOK()
	{
		return isOK;
	}

	public BPRExecParaVO getParaVO()
	{
		// Returns null unless onOK succeeded with at least one module. The time, both checkboxes
		// and the mail text are read from the widgets at call time, not copied on OK.
		if (Toolkit.isEmpty(this.setSelectModules))
		{
			return null;
		}
		BPRExecParaVO paraVO = new BPRExecParaVO();
		paraVO.setDataSrcName(this.selectDataSrc);
		paraVO.setSetXmlFileName(this.setSelectModules);
		paraVO.setExecTime(this.txtExecTime.getText());
		paraVO.setExecImmediate(this.cbxImmediate.isSelected());
		paraVO.setSendMail(this.cbxSendMail.isSelected());
		paraVO.setMailAddrs(this.txtEmailAddrs.getText());
		return paraVO;
	}

	public void stateChanged(ChangeEvent e)
	{
		// A checkbox ChangeListener fires on every button-model change, such as rollover or press,
		// not only on ticking; each branch just mirrors the current selection.
		if (e.getSource().equals(this.cbxImmediate))
		{
			if (this.cbxImmediate.isSelected())
			{
				this.txtExecTime.setEnabled(false);
			}
			else
				this.txtExecTime.setEnabled(true);
		}
		else if (e.getSource().equals(this.cbxSendMail))
		{
			if (this.cbxSendMail.isSelected())
			{
				this.txtEmailAddrs.setEnabled(true);
				// With no known addresses, the mail area is enabled but its text is left
				// unchanged.
				if (Toolkit.isEmpty(this.mailList) || this.mailList.size() <= 0)
				{
					return;
				}
				// Each address is followed by a semicolon in the set's iteration order, so
				// addresses a and b give "a;b;". The result replaces whatever text the area held.
				String addrs = "";
				for (String s : mailList)
				{
					addrs = addrs + s + ";";
				}
				this.txtEmailAddrs.setText(addrs);
			}
			else
				this.txtEmailAddrs.setEnabled(false);
		}
	}
}
