/*
 * Modal form asking for three whole numbers for a VTune run: how many collections, the seconds
 * between them and the seconds each one lasts. Components are built lazily by getter methods and
 * placed at fixed pixel positions on a panel with no layout manager. The OK and Cancel buttons set
 * isOK and hide the dialog, which releases the caller blocked in setVisible. The caller then reads
 * isOK and the three getters, which parse the text fields.
 */
package nc.monitor.ui.vtune;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nc.monitor.pub.Toolkit;
import nc.ui.pub.lang.LangResUtil;

/**
 * VTune参数设置
 * 
 */
public class VTuneSetDlg extends JDialog
{

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JLabel jLabel = null;
	private JTextField jTextDuration = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;
	private JTextField jTextTimes = null;
	private JLabel jLabel3 = null;
	private JLabel jLabel4 = null;
	private JTextField jTextSleep = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	/**
	 * Starts false and is set only by the two buttons, so closing the window through its frame
	 * control reads as a cancel.
	 */
	private boolean isOK = false;
	public boolean isOK()
	{
		return isOK;
	}

	public VTuneSetDlg(Frame owner) 
	{
		super(owner);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() 
	{
		this.setSize(400, 204);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		this.setTitle(LangResUtil.getInstance().getRes("VTune分析设置"));
		this.setContentPane(getJContentPane());
		// The position is a fixed screen point, not one relative to the owner frame.
		this.setLocation(250, 200);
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
			jLabel4 = new JLabel();
			jLabel4.setBounds(new Rectangle(21, 58, 168, 17));
			jLabel4.setText(LangResUtil.getInstance().getRes("每次收集信息之间时间间隔:"));
			jLabel3 = new JLabel();
			jLabel3.setBounds(new Rectangle(315, 61, 18, 17));
			jLabel3.setText(LangResUtil.getInstance().getRes("秒"));
			jLabel2 = new JLabel();
			jLabel2.setBounds(new Rectangle(98, 22, 89, 17));
			jLabel2.setText(LangResUtil.getInstance().getRes("收集信息次数:"));
			jLabel1 = new JLabel();
			jLabel1.setBounds(new Rectangle(322, 95, 18, 17));
			jLabel1.setText(LangResUtil.getInstance().getRes("秒"));
			jLabel = new JLabel();
			jLabel.setBounds(new Rectangle(46, 91, 139, 17));
			jLabel.setText(LangResUtil.getInstance().getRes("每次收集信息持续时间:"));
			jPanel = new JPanel();
			// With a null layout each component appears only at the bounds set on it. Labels pair
			// with fields by row: times near y 20, interval near y 60, duration near y 91.
			jPanel.setLayout(null);
			jPanel.add(jLabel, null);
			jPanel.add(getJTextDuration(), null);
			jPanel.add(jLabel1, null);
			jPanel.add(jLabel2, null);
			jPanel.add(getJTextTimes(), null);
			jPanel.add(jLabel3, null);
			jPanel.add(jLabel4, null);
			jPanel.add(getJTextSleep(), null);
			jPanel.add(getJButtonOK(), null);
			jPanel.add(getJButtonCancel(), null);
		}
		return jPanel;
	}

	/**
	 * This method initializes jTextDuration	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextDuration() 
	{
		if (jTextDuration == null) 
		{
			jTextDuration = new JTextField();
			jTextDuration.setBounds(new Rectangle(193, 91, 121, 21));
			// Default of 10 seconds per collection, read back by getDuration.
			jTextDuration.setText("10");
		}
		return jTextDuration;
	}

	/**
	 * This method initializes jTextTimes	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextTimes() 
	{
		if (jTextTimes == null) 
		{
			jTextTimes = new JTextField();
			jTextTimes.setBounds(new Rectangle(193, 20, 116, 21));
			// Default of 3 collections, read back by getTimes.
			jTextTimes.setText("3");
		}
		return jTextTimes;
	}

	/**
	 * This method initializes jTextSleep	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextSleep() 
	{
		if (jTextSleep == null) 
		{
			jTextSleep = new JTextField();
			jTextSleep.setBounds(new Rectangle(193, 60, 118, 21));
			// Default of 5 seconds between collections, read back by getSleep.
			jTextSleep.setText("5");
		}
		return jTextSleep;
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
			jButtonOK.setBounds(new Rectangle(96, 126, 73, 26));
			jButtonOK.setText(LangResUtil.getInstance().getRes("确 定"));
			jButtonOK.addActionListener(new ActionListener() 
			{ 
				public void actionPerformed(ActionEvent e) 
				{
					isOK = true;
					// Hiding rather than disposing ends the modal wait and keeps the text fields
					// intact for the getters.
					VTuneSetDlg.this.setVisible(false);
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
			jButtonCancel.setBounds(new Rectangle(201, 125, 73, 27));
			jButtonCancel.setText(LangResUtil.getInstance().getRes("取 消"));
			jButtonCancel.addActionListener(new ActionListener() 
			{ 
				public void actionPerformed(ActionEvent e) 
				{
					// Reset to false, so a cancel after an earlier OK in the same dialog is not
					// read as confirmed.
					isOK = false;
					VTuneSetDlg.this.setVisible(false);
				}
			});
		}
		return jButtonCancel;
	}
	/**
	 * 获取收集信息次数
	 * 
	 */
	public int getTimes()
	{
		return getIntValue(getJTextTimes().getText());
	}
	/**
	 * 获取收集信息的持续时间
	 * 
	 */
	public int getDuration()
	{
		return getIntValue(getJTextDuration().getText());
	}
	/**
	 *  获取收集信息之间时间间隔
	 * 
	 */
	public int getSleep()
	{
		return getIntValue(getJTextSleep().getText());
	}
	
	/**
	 * Text that Toolkit.isEmpty reports as empty is parsed as "0". Otherwise "12" gives 12, while
	 * anything Integer.parseInt rejects, such as "abc", throws NumberFormatException to the
	 * caller. For the handler's exec, that caller is the worker thread.
	 */
	public int getIntValue(String value)				
	{
		value = Toolkit.isEmpty(value) ? "0" : value;
		return Integer.parseInt(value);
	}
}
