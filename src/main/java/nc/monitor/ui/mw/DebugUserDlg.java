/*
 * A dialog for picking one operator row from the sm_user table of a remote data source. Building
 * it fills the combo box with a prompt entry followed by one entry per resource that serves
 * "dbmonitor" in the current stat's domain. The "all" and query buttons build a where clause and
 * pass it to loadData, which sends an "exec" request to that service and shows the returned rows
 * in the table. OK hides the dialog and sets isOK, while Cancel only hides it; the caller then
 * reads isOK and getSelectOperator to get the chosen row's cuserid.
 */
package nc.monitor.ui.mw;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.Domain;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.lang.LangResUtil;

public class DebugUserDlg extends JDialog
{

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;

	private JPanel jPanel = null;

	private JComboBox jComboBoxDataSource = null;

	private JScrollPane jScrollPane = null;

	private JTable jTable = null;

	private JButton jButtonOK = null;

	private JButton jButtonCancel = null;
	/**
	 * Only the OK button sets this to true, and nothing resets it, so once OK has been pressed it
	 * stays true if the same dialog is shown again.
	 */
	private boolean isOK = false;
	/**
	 * Filled by loadDataSource. Because combo index 0 holds the prompt entry, combo index i stands
	 * for resources[i - 1].
	 */
	private ServiceResource[] resources = null;
	private JButton jButtonAll = null;
	private JTextField jTextUser = null;
	private JButton jButtonFilter = null;

	/**
	 * 
	 * @param owner
	 */
	public DebugUserDlg(Frame owner)
	{
		super(owner);
		initialize();
	}

	/**
	 * @param owner
	 * @throws HeadlessException
	 */
	public DebugUserDlg(JFrame owner, boolean modal)
			throws HeadlessException
	{
		super(owner, modal);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		this.setSize(514, 360);
		this.setContentPane(getJContentPane());
		this.setLocation(230, 160);
		this.setTitle(LangResUtil.getInstance().getRes("选择用户对话框"));
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanel(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel()
	{
		if (jPanel == null)
		{
			jPanel = new JPanel();
			// With a null layout every child is placed by its own setBounds rectangle, so the
			// controls keep fixed positions and do not reflow when the dialog is resized.
			jPanel.setLayout(null);
			jPanel.add(getJComboBoxDataSource(), null);
			jPanel.add(getJScrollPane(), null);
			jPanel.add(getJButtonOK(), null);
			jPanel.add(getJButtonCancel(), null);
			jPanel.add(getJButtonAll(), null);
			jPanel.add(getJTextUser(), null);
			jPanel.add(getJButtonFilter(), null);
		}
		return jPanel;
	}

	/**
	 * This method initializes jComboBoxDataSource
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBoxDataSource()
	{
		if (jComboBoxDataSource == null)
		{
			jComboBoxDataSource = new JComboBox();
			jComboBoxDataSource.setBounds(new java.awt.Rectangle(27, 10, 151,
					26));
			// By this point the field is already assigned, so the getJComboBoxDataSource calls
			// inside loadDataSource return this same box instead of building a new one.
			loadDataSource();
			jComboBoxDataSource
					.addItemListener(new java.awt.event.ItemListener()
					{
						// The listener does nothing. The selection only takes effect when loadData
						// reads the selected index.
						public void itemStateChanged(java.awt.event.ItemEvent e)
						{
						}
					});

		}
		return jComboBoxDataSource;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane()
	{
		if (jScrollPane == null)
		{
			jScrollPane = new JScrollPane();
			jScrollPane.setBounds(new java.awt.Rectangle(24, 41, 457, 237));
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getJTable()
	{
		if (jTable == null)
		{
			jTable = new JTable();
		}
		return jTable;
	}

	/**
	 * This method initializes jButtonOK
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonOK()
	{
		if (jButtonOK == null)
		{
			jButtonOK = new JButton();
			jButtonOK.setBounds(new java.awt.Rectangle(155, 287, 74, 27));
			jButtonOK.setName("OK");
			jButtonOK.setText(LangResUtil.getInstance().getRes("确定"));
			jButtonOK.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// OK is the only path that marks the dialog as accepted; closing it with
					// Cancel or the window leaves isOK as it was.
					DebugUserDlg.this.setVisible(false);
					isOK = true;
				}
			});
		}
		return jButtonOK;
	}

	/**
	 * This method initializes jButtonCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancel()
	{
		if (jButtonCancel == null)
		{
			jButtonCancel = new JButton();
			jButtonCancel.setBounds(new java.awt.Rectangle(254, 287, 73, 27));
			jButtonCancel.setText(LangResUtil.getInstance().getRes("取消"));
			jButtonCancel.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					DebugUserDlg.this.setVisible(false);
				}
			});
		}
		return jButtonCancel;
	}

	public String getSelectOperator()
	{
		// getSelectedRow gives -1 when no row is selected, which turns into a null result.
		int iSelRow = this.getJTable().getSelectedRow();
		if (iSelRow < 0)
			return null;
		// The cast holds once loadData has installed a HashVOTableModel; the cuserid column of the
		// selected row is returned.
		HashVO vo = ((HashVOTableModel) this.getJTable().getModel())
				.getVoByrow(iSelRow);
		return vo.getStringValue("cuserid");
	}
	/**
	 * 根据指定条件查询操作员
	 *
	 * @param wherePart
	 */
	public void loadData(String wherePart)
	{
		ServiceResource resource = null;
		int idx = this.getJComboBoxDataSource().getSelectedIndex();
		// With no resources the method returns quietly and the table keeps whatever it showed
		// before.
		if (Toolkit.isEmpty(resources))
			return;
		// Example: with 3 resources the combo holds the prompt plus 3 names. Index 0 (the prompt)
		// or -1 picks resources[0], and index 2 picks resources[1]. With a single resource,
		// resources[0] is always used.
		if (resources.length == 1 || idx < 1)
			resource = resources[0];
		else
			resource = resources[idx - 1];
		RequestInfo request = new RequestInfo();
		// The domain is looked up from the current stat's domain name, and its request URL is
		// where the remote call is sent.
		Domain domain = ResourceManager.getInstance().getDomain(
				StatContext.getInstance().getCurStat().getDomain());
		request.setDomain(domain);
		request.setMethodName("exec");
		// The resource's display name is sent as the data source name, as the first of the two
		// String parameters to exec.
		String datasource = resource.getDisplayName();
		StringBuilder sql = new StringBuilder(
				"select user_code,user_name,cuserid from sm_user where ");
		// wherePart is appended right after "where", so callers must pass a complete condition
		// such as " 1=1 ".
		sql.append(wherePart);
		request.setParameter(new Object[]
		{ datasource, sql.toString() });
		request.setParametertypes(new Class[]
		{ String.class, String.class });
		request.setServiceName("dbmonitor");
		Object oIn = URLCommuniatcor
				.remoteCall(request, domain.getRequestURL());
		// A failure comes back as a RemoteException object rather than being thrown. Its text is
		// shown in a message box and the table keeps its previous model.
		if (oIn instanceof RemoteException)
		{
			JOptionPane.showMessageDialog(this, oIn.toString());
			return;
		}
		// Any other result is treated as HashVO[], and a new model built from it replaces the
		// table's current one.
		HashVOTableModel tm = new HashVOTableModel((HashVO[]) oIn);
		getJTable().setModel(tm);
	}

	private void loadDataSource()
	{
		String domain = StatContext.getInstance().getCurStat().getDomain();
		// These are looked up under the same service name that loadData later calls.
		resources = ResourceManager.getInstance().getResourceBysService(domain,
				"dbmonitor");
		if (Toolkit.isEmpty(resources))
			return;
		// The prompt item is added first, which is why loadData subtracts one from the selected
		// index.
		getJComboBoxDataSource().addItem(LangResUtil.getInstance().getRes("选择数据源..."));
		for (int i = 0; i < resources.length; i++)
		{
			getJComboBoxDataSource().addItem(resources[i].getDisplayName());
		}

	}

	public boolean isOK()
	{
		return isOK;
	}

	/**
	 * This method initializes jButtonAll
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonAll()
	{
		if (jButtonAll == null)
		{
			jButtonAll = new JButton();
			jButtonAll.setBounds(new java.awt.Rectangle(189, 12, 65, 24));
			jButtonAll.setText(LangResUtil.getInstance().getRes("全部"));
			jButtonAll.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// " 1=1 " matches every row, so this lists every user in the chosen data
					// source.
					loadData(" 1=1 ");
				}
			});
		}
		return jButtonAll;
	}

	/**
	 * This method initializes jTextUser
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextUser()
	{
		if (jTextUser == null)
		{
			jTextUser = new JTextField();
			jTextUser.setBounds(new java.awt.Rectangle(264, 12, 132, 24));
			// The initial text acts as a hint. focusGained clears the field every time it gets
			// focus, including text the user typed earlier, and focusLost puts the hint back only
			// when the field is empty.
			jTextUser.setText(LangResUtil.getInstance().getRes("用户编码或者用户名称"));
			jTextUser.addFocusListener(new java.awt.event.FocusAdapter()
			{
				@Override
				public void focusLost(java.awt.event.FocusEvent e)
				{
					if (Toolkit.isEmpty(jTextUser.getText()))
					{
						jTextUser.setText(LangResUtil.getInstance()
								.getRes("用户编码或者用户名称"));
					}
				}

				@Override
				public void focusGained(java.awt.event.FocusEvent e)
				{
					jTextUser.setText("");
				}
			});
		}
		return jTextUser;
	}

	/**
	 * This method initializes jButtonFilter
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonFilter()
	{
		if (jButtonFilter == null)
		{
			jButtonFilter = new JButton();
			jButtonFilter.setBounds(new java.awt.Rectangle(398, 12, 72, 24));
			jButtonFilter.setText(LangResUtil.getInstance().getRes("查询"));
			jButtonFilter.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					String user = getJTextUser().getText();
					String wherepart = "1=1";
					if (!Toolkit.isEmpty(user))
					{
						// quotes are doubled so the input stays inside the string literal
						String literal = user.replace("'", "''");
						// Example: input ab'c becomes ab''c, giving "1=1 and (user_code like
						// '%ab''c%' or user_name like '%ab''c%') ", which matches the text
						// anywhere in either the code or the name.
						wherepart += " and (user_code like '%" + literal
								+ "%' or user_name like '%" + literal + "%') ";
					}
					loadData(wherepart);
				}
			});
		}
		return jButtonFilter;
	}

}
