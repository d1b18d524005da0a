/*
 * Shows a dialog where the user picks how the client reaches a monitoring domain: over HTTP with
 * host, port and admin login, over email with mail server settings, or offline. Getter methods
 * build each component on first call and cache it in a field, so the same instance is reused
 * whenever layout code or a handler asks for it. The mode radio buttons swap the HTTP or email
 * form into one shared panel and change the background image. OK checks the chosen mode, sets
 * process-wide system properties and client flags, loads the domain through ResourceManager, and
 * sets isOk before hiding. Cancel or closing the window hides the dialog if the monitor is already
 * running, and otherwise exits the JVM.
 */
package nc.monitor.ui.pub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;
import nc.monitor.servlet.ClientMailReceiver;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.chartdirector.globalview.GlobalViewController;
import nc.ui.pub.lang.LangResUtil;

/**
 * 连接监控域对话框
 */
public class MonitorDomainCfgDlg extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Outer form panel: the mode radio row on top and the form plus buttons below, built once by
	 * getCfgPanel.
	 */
	private javax.swing.JPanel jPanelCfg = null;

	/**
	 * Cached HTTP and email forms; only one of them sits inside cfgBox at a time.
	 */
	private Box httpCfgBox = null;

	private Box emailCfgBox = null;
	// 配置面板
	private JPanel cfgBox = null;
	// 主机输入
	private JTextField jTextHost = null;
	// 端口输入
	private JTextField jTextPort = null;
	// 用户名
	private JTextField jTextUser = null;
	// 密码
	private JPasswordField jPas = null;
	// 确定按钮
	private JButton jButtonOK = null;
	// 取消按钮
	private JButton jButtonCancel = null;
	/**
	 * 监控域名称
	 */
	private JComboBox jCbxDomainName = null;

	/**
	 * Becomes true only at the end of a completed OK; it stays false if a check returns early or
	 * the user cancels.
	 */
	private boolean isOk = false;

	/**
	 * Shared preferred and maximum size for every input, so BoxLayout cannot stretch a field
	 * beyond 160 by 23.
	 */
	private Dimension dimen = new Dimension(160, 23);

	/**
	 * Mode selector; the three radio buttons share one ButtonGroup, so selecting one deselects the
	 * others.
	 */
	private JPanel radioPnl = null;
	private JRadioButton offline = null;
	private JRadioButton httpProtocal = null;
	private JRadioButton emailProtocal = null;

	/**
	 * Email form inputs; picking a known centre mailbox copies its saved settings into all of
	 * them.
	 */
	private JComboBox centerMail = null;
	private JTextField popHost = null;
	private JTextField smtpHost = null;
	private JTextField userMail = null;
	private JPasswordField pwdMail = null;
	private JTextField admin = null;
	private JPasswordField adminPwd = null;
	
	/**
	 * Background panel whose image is switched when the mode changes.
	 */
	private MonitorBgPnl pnl = null;
	
	private Image smallbg = null;
	
	private Image bigbg = null;
	
	Properties ps = new Properties();
	
	/**
	 * Owner frame whose title is set from the license check after OK.
	 */
	private MainFrame mf = null;

	public MonitorDomainCfgDlg(MainFrame owner) {
		super(owner);
		mf = owner;
		try{
			// Any load error is swallowed, so ps stays empty and each lookup falls back to its
			// default.
			ps.load(new FileInputStream(IConfigConst.RES_FILE));
		}catch(Throwable e){}
		// Must run after the properties load, because the title and footer read ps.
		initialize();
	}

	private void initialize() {

		// Closing the window takes the same path as Cancel, so a first launch closed this way ends
		// the process.
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
            public void windowClosing(
					java.awt.event.WindowEvent e) {
				onCancle();
			}
		});
		this.setTitle(ps.getProperty("title", "NMC CLIENT"));
	
		// The content pane goes in before pack, so pack sizes the dialog from the panel's fixed
		// preferred size.
		setContentPane(getPnl());
		this.setLocation(250, 200);
		this.pack();
	}

	/**
	 * Radio handlers call this again to change the image, so it must keep returning the same
	 * cached panel.
	 */
	private MonitorBgPnl getPnl(){
		if(pnl == null){
			pnl = new MonitorBgPnl(getSmallBg());
			pnl.setLayout(new BorderLayout());
			pnl.add(getCfgPanel(),BorderLayout.CENTER);
			pnl.add(getSouthPnl(),BorderLayout.SOUTH);
			// Fixed size, so the dialog keeps the same 628 by 442 whichever form is shown.
			pnl.setPreferredSize(new Dimension(628,442));
		}
		return pnl;
	}
	
	/**
	 * Each background image is loaded at most once and reused on later mode switches.
	 */
	private Image getSmallBg(){
		if(smallbg == null){
			smallbg = ImageLoader.loadImage("login/login_bg_small.jpg").getImage();
		}
		return smallbg;
	}
	
	private Image getBigBg() {
		if (bigbg == null) {
			bigbg = ImageLoader.loadImage("login/login_bg_big.jpg").getImage();
		}
		return bigbg;
	}

	/**
	 * Builds a fresh footer on every call; getPnl calls it only once.
	 */
	private JPanel getSouthPnl(){
		JPanel pnl = new JPanel();
		pnl.setLayout(new FlowLayout(FlowLayout.RIGHT));
		Box box = Box.createVerticalBox();
		box.setAlignmentX(1.0f);
		
		// A value from the properties file wins; otherwise the localized text from LangResUtil is
		// used.
		String version = ps.getProperty("version",LangResUtil.getInstance().getRes("版本:6.3"));
		String copyright = ps.getProperty("copyright",LangResUtil.getInstance().getRes("版权所有(c)1997-2010用友软件股份有限公司"));
		
		// The six hex digits are parsed in base 16 into a packed RGB int for the label colour.
		int color = Integer.parseInt("32557B", 16);
		Color color1 = new Color(color);
		JLabel verLb = new JLabel(version);
		verLb.setForeground(color1);
		verLb.setAlignmentX(1f);
		box.add(verLb);
		JLabel cpLb = new JLabel(copyright);
		cpLb.setForeground(color1);
		cpLb.setAlignmentX(1f);
		box.add(cpLb);
		pnl.add(box);
		return pnl;
	}
	
	/**
	 * This method initializes jPanelCfg
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getCfgPanel() {
		if (jPanelCfg == null) {
			jPanelCfg = new javax.swing.JPanel();
			// The 70-pixel empty top border keeps the form below the top part of the background
			// image.
			jPanelCfg.setBorder(BorderFactory.createEmptyBorder(70, 0, 0, 0));
			jPanelCfg.setLayout(new BorderLayout());
			jPanelCfg.add(getPatternPnl(), BorderLayout.NORTH);
			jPanelCfg.add(getCenterPnl(), BorderLayout.CENTER);
		}
		return jPanelCfg;
	}
	
	
	/**
	 * Built anew on each call: the form above and the buttons below.
	 */
	private JPanel getCenterPnl(){
		JPanel pnl = new JPanel(new BorderLayout());
		pnl.add(getCfgBoxPnl(), BorderLayout.NORTH);
		pnl.add(getBtnPnl(),BorderLayout.CENTER);
		return pnl;
	}
	
	private JPanel getBtnPnl(){
	
		JPanel bPnl = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 15)){
			private static final long serialVersionUID = 1L;
			
			@Override
            public void paintComponent(Graphics g){
				Color old = g.getColor();
				g.setColor(Color.GRAY.brighter());
				g.drawLine(180, 15, this.getWidth() - 180, 15);
				g.setColor(old);
				super.paintComponents(g);
			}
		};
		// The 20-pixel top border places the buttons below the separator line.
		bPnl.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
		bPnl.add(getJButtonOK());
		bPnl.add(getJButtonCancel());
		return bPnl;
	}

	/**
	 * Starts with the HTTP form because HTTP is the default mode; the radio handlers replace this
	 * panel's single child.
	 */
	private JPanel getCfgBoxPnl() {
		if (cfgBox == null) {
			cfgBox = new JPanel();
			cfgBox.add(getHttpCfgBox());
		}
		return cfgBox;
	}

	/**
	 * Labels go in a right-aligned column and inputs in a left-aligned one, in the same order. The
	 * gaps of 8 and 5 line each label up with its field, so reordering one column means reordering
	 * the other.
	 */
	private Box getHttpCfgBox() {
		if (httpCfgBox == null) {
			JLabel jLabelDomain = new JLabel(LangResUtil.getInstance().getRes(
					"监控域名称："));
			jLabelDomain.setAlignmentX(1.0f);
			JLabel jLabelPassword = new JLabel(LangResUtil.getInstance()
					.getRes("管理员密码："));
			jLabelPassword.setAlignmentX(1.0f);
			JLabel jLabelusername = new JLabel(LangResUtil.getInstance().getRes(
					"管理员："));
			jLabelusername.setAlignmentX(1.0f);
			JLabel jlablePort = new JLabel(LangResUtil.getInstance().getRes("端口："));
			jlablePort.setAlignmentX(1.0f);
			JLabel host = new JLabel(LangResUtil.getInstance().getRes("服务中心地址："));
			host.setAlignmentX(1.0f);
			int struct = 8;
			Box lbox = Box.createVerticalBox();
			lbox.setAlignmentX(1.0f);
			lbox.add(jLabelDomain);
			lbox.add(Box.createVerticalStrut(struct));
			lbox.add(host);
			lbox.add(Box.createVerticalStrut(struct));
			lbox.add(jlablePort);
			lbox.add(Box.createVerticalStrut(struct));
			lbox.add(jLabelusername);
			lbox.add(Box.createVerticalStrut(struct));
			lbox.add(jLabelPassword);

			int struct2 = 5;
			Box rbox = Box.createVerticalBox();
			rbox.setAlignmentX(0.0f);
			rbox.add(getJCbxDomainName());
			rbox.add(Box.createVerticalStrut(struct2));
			rbox.add(getJTextHost());
			rbox.add(Box.createVerticalStrut(struct2));
			rbox.add(getJTextPort());
			rbox.add(Box.createVerticalStrut(struct2));
			rbox.add(getJTextUser());
			rbox.add(Box.createVerticalStrut(struct2));
			rbox.add(getJPassword());
			httpCfgBox = Box.createHorizontalBox();
			httpCfgBox.add(lbox);
			httpCfgBox.add(rbox);
		}
		return httpCfgBox;
	}

	/**
	 * Same two-column pattern with seven rows. The label order must match the field order in rbox
	 * below, whatever the label variables are called.
	 */
	private Box getEmailCfgBox() {
		if (emailCfgBox == null) {
			JLabel jLabelDomain = new JLabel(LangResUtil.getInstance().getRes(
					"服务中心邮箱："));
			jLabelDomain.setAlignmentX(1.0f);
			JLabel jLabelPassword = new JLabel(LangResUtil.getInstance()
					.getRes("接收服务器："));
			jLabelPassword.setAlignmentX(1.0f);
			JLabel jLabelusername = new JLabel(LangResUtil.getInstance().getRes(
					"发送服务器："));
			jLabelusername.setAlignmentX(1.0f);
			JLabel jlablePort = new JLabel(LangResUtil.getInstance().getRes("邮箱地址："));
			jlablePort.setAlignmentX(1.0f);
			JLabel host = new JLabel(LangResUtil.getInstance().getRes("邮箱密码："));
			host.setAlignmentX(1.0f);
			JLabel adminLb = new JLabel(LangResUtil.getInstance().getRes("管理员："));
			adminLb.setAlignmentX(1.0f);
			JLabel adminPwdLb = new JLabel(LangResUtil.getInstance().getRes("管理员密码："));
			adminPwdLb.setAlignmentX(1.0f);
			int struct = 8;
			Box lbox = Box.createVerticalBox();
			lbox.setAlignmentX(1.0f);
			lbox.add(jLabelDomain);
			lbox.add(Box.createVerticalStrut(struct));
			lbox.add(jLabelPassword);
			lbox.add(Box.createVerticalStrut(struct));
			lbox.add(jLabelusername);
			lbox.add(Box.createVerticalStrut(struct));
			lbox.add(jlablePort);
			lbox.add(Box.createVerticalStrut(struct));
			lbox.add(host);
			lbox.add(Box.createVerticalStrut(struct));
			lbox.add(adminLb);
			lbox.add(Box.createVerticalStrut(struct));
			lbox.add(adminPwdLb);

			int struct2 = 5;
			Box rbox = Box.createVerticalBox();
			rbox.setAlignmentX(0.0f);
			rbox.add(getCenterMail());
			rbox.add(Box.createVerticalStrut(struct2));
			rbox.add(getPopHost());
			rbox.add(Box.createVerticalStrut(struct2));
			rbox.add(getSmtpHost());
			rbox.add(Box.createVerticalStrut(struct2));
			rbox.add(getMailUser());
			rbox.add(Box.createVerticalStrut(struct2));
			rbox.add(getMailPwd());
			rbox.add(Box.createVerticalStrut(struct2));
			rbox.add(getAdmin());
			rbox.add(Box.createVerticalStrut(struct2));
			rbox.add(getAdminPwd());
			emailCfgBox = Box.createHorizontalBox();
			emailCfgBox.add(lbox);
			emailCfgBox.add(rbox);
		}
		return emailCfgBox;
	}

	/**
	 * Each email field getter creates its field once with the shared size and left alignment.
	 */
	private JTextField getPopHost() {
		if (popHost == null) {
			popHost = new JTextField();
			popHost.setPreferredSize(dimen);
			popHost.setMaximumSize(dimen);
			popHost.setAlignmentX(0.0f);
		}
		return popHost;
	}

	private JTextField getSmtpHost() {
		if (smtpHost == null) {
			smtpHost = new JTextField();
			smtpHost.setPreferredSize(dimen);
			smtpHost.setMaximumSize(dimen);
			smtpHost.setAlignmentX(0.0f);
		}
		return smtpHost;
	}

	private JTextField getMailUser() {
		if (userMail == null) {
			userMail = new JTextField();
			userMail.setPreferredSize(dimen);
			userMail.setMaximumSize(dimen);
			userMail.setAlignmentX(0.0f);
		}
		return userMail;
	}

	/**
	 * Editable combo listing known centre mailboxes, so the user can pick one or type a new
	 * address.
	 */
	private JComboBox getCenterMail() {
		if (centerMail == null) {
			centerMail = new JComboBox();
			centerMail.setPreferredSize(dimen);
			centerMail.setMaximumSize(dimen);
			centerMail.setAlignmentX(0.0f);
			centerMail.setEditable(true);
			// 服务中心邮箱
			String[] names = ResourceManager.getInstance().getCenterMails();
			// Sorts the returned array in place into natural string order before it fills the
			// combo.
			Arrays.sort(names);
			for (String name : names) {
				centerMail.addItem(name);
			}
			// Index -1 leaves the combo empty, so no saved settings are prefilled until the user
			// picks one.
			centerMail.setSelectedIndex(-1);
			centerMail.addItemListener(new ItemListener() {

				@Override
                public void itemStateChanged(ItemEvent e) {
					// Runs for both deselect and select events; each time it re-reads the current
					// selection. A typed address with no saved history returns null and leaves the
					// fields as they are.
					String cmail = (String) centerMail.getSelectedItem();
					if(cmail == null) return ;
					EmailDomain eDomain = ResourceManager.getInstance().getEmailDomainHistory(cmail);
					if(eDomain == null) return ;
					// Uses the fields directly; they exist by then because getEmailCfgBox builds
					// all of them before the user can change the selection.
					pwdMail.setText(eDomain.getEmailPwd());
					userMail.setText(eDomain.getEmail());
					smtpHost.setText(eDomain.getSmtpHost());
					popHost.setText(eDomain.getPopHost());
					admin.setText(eDomain.getUserName());
					adminPwd.setText(eDomain.getUserPwd());
				}
				
			});
		}
		return centerMail;
	}
	
	private JPasswordField getMailPwd() {
		if (pwdMail == null) {
			pwdMail = new JPasswordField();
			pwdMail.setPreferredSize(dimen);
			pwdMail.setMaximumSize(dimen);
			pwdMail.setAlignmentX(0.0f);
		}
		return pwdMail;
	}

	private JTextField getAdmin() {
		if (admin == null) {
			admin = new JTextField();
			admin.setPreferredSize(dimen);
			admin.setMaximumSize(dimen);
			admin.setAlignmentX(0.0f);
		}
		return admin;
	}

	private JPasswordField getAdminPwd() {
		if (adminPwd == null) {
			adminPwd = new JPasswordField();
			adminPwd.setPreferredSize(dimen);
			adminPwd.setMaximumSize(dimen);
			adminPwd.setAlignmentX(0.0f);
		}
		return adminPwd;
	}
	
	/**
	 * Offline is added to radioPnl first, but adding it to the box later moves it there, since a
	 * Swing component has only one parent.
	 */
	private JPanel getPatternPnl() {
		if (radioPnl == null) {
			radioPnl = new JPanel(new FlowLayout());
			radioPnl.add(getChbOffline());
			ButtonGroup bg = new ButtonGroup();
			bg.add(this.getChbOffline());
			bg.add(this.getHttpProtocal());
			bg.add(this.getEmailProtocal());
			Box box = Box.createHorizontalBox();
			box.add(new JLabel(LangResUtil.getInstance().getRes("通信方式：")));
			box.add(this.getHttpProtocal());
			box.add(this.getEmailProtocal());
			box.add(this.getChbOffline());
			radioPnl.add(box);
		}
		return radioPnl;
	}

	private JRadioButton getChbOffline() {
		if (offline == null) {
			offline = new JRadioButton("offline");
		}
		return offline;
	}

	/**
	 * setSelected does not fire action listeners, so the protocal property is set only when the
	 * user actually clicks HTTP.
	 */
	private JRadioButton getHttpProtocal() {
		if (httpProtocal == null) {
			httpProtocal = new JRadioButton("http");
			httpProtocal.setSelected(true);
			httpProtocal.addActionListener(new ActionListener() {

				@Override
                public void actionPerformed(ActionEvent e) {
					System.setProperty("protocal", "http");
					getPnl().setImg(getSmallBg());
					getCfgBoxPnl().removeAll();
					getCfgBoxPnl().add(getHttpCfgBox());
					// updateUI relays out and repaints the panel after its child is swapped.
					getCfgBoxPnl().updateUI();
				}
			});
		}
		return httpProtocal;
	}

	private JRadioButton getEmailProtocal() {
		if (emailProtocal == null) {
			emailProtocal = new JRadioButton("email");
			emailProtocal.addActionListener(new ActionListener() {

				@Override
                public void actionPerformed(ActionEvent e) {
					// Email mode uses the larger background, since its form has seven rows instead
					// of five.
					System.setProperty("protocal", "email");
					getPnl().setImg(getBigBg());
					getCfgBoxPnl().removeAll();
					getCfgBoxPnl().add(getEmailCfgBox());
					getCfgBoxPnl().updateUI();
				}
			});
		}
		return emailProtocal;
	}
	
	

	/**
	 * This method initializes jTextHost
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextHost() {
		if (jTextHost == null) {
			jTextHost = new JTextField();
			jTextHost.setPreferredSize(dimen);
			jTextHost.setMaximumSize(dimen);
			jTextHost.setAlignmentX(0.0f);
			jTextHost.setName("jTextHost");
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
			jTextPort.setPreferredSize(dimen);
			jTextPort.setMaximumSize(dimen);
			jTextPort.setAlignmentX(0.0f);
			jTextPort.setName("jTextPort");
			jTextPort.setText("9999");
		}
		return jTextPort;
	}

	/**
	 * This method initializes jTextUser
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextUser() {
		if (jTextUser == null) {
			jTextUser = new JTextField();
			jTextUser.setPreferredSize(dimen);
			jTextUser.setMaximumSize(dimen);
			jTextUser.setAlignmentX(0.0f);
			jTextUser.setName("jTextUser");
		}
		return jTextUser;
	}

	/**
	 * This method initializes jPassword
	 * 
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getJPassword() {
		if (jPas == null) {
			jPas = new JPasswordField();
			jPas.setPreferredSize(dimen);
			jPas.setMaximumSize(dimen);
			jPas.setAlignmentX(0.0f);
			jPas.setName("jTextPassword");
		}
		return jPas;
	}

	/**
	 * This method initializes jButtonOK
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton(LangResUtil.getInstance().getRes("确定"));
			jButtonOK.setPreferredSize(new Dimension(80, 23));
			jButtonOK.setMaximumSize(jButtonOK.getPreferredSize());
			jButtonOK.setName("jBtnOK");
			jButtonOK.addActionListener(new java.awt.event.ActionListener() {
				@Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
					// Starts empty; the offline path leaves its name null, which skips the license
					// and resource steps below.
					Domain domain = new Domain();
					
					// HTTP path: local input check, then a remote password check, and only then
					// the resource load.
					if(getHttpProtocal().isSelected()){
						if (!checkInput())
							return;
						domain.setHost(getHost());
						domain.setPort(getPort());
						domain.setName(getDomainName());
						domain.setUsername(getUser());
						domain.setPassword(getPassword());
						// False means the server rejected the login or gave no Boolean; the dialog
						// stays open for another try.
						if (!check(domain))
							return;
						ResourceManager.getInstance().loadResource(domain);
					}else if(getEmailProtocal().isSelected()){
						String cmail = (String) getCenterMail().getSelectedItem();
						String pop = getPopHost().getText();
						String smtp = getSmtpHost().getText();
						String mail = getMailUser().getText();
						String pwd = new String(getMailPwd().getPassword());
						// The mail address and the centre mailbox must both contain "@". Without
						// it, a message is shown and the dialog stays open. For example, "ops@host"
						// gives user "ops".
						if (cmail == null || cmail.indexOf("@") < 0 || mail.indexOf("@") < 0) {
							JOptionPane.showMessageDialog(MonitorDomainCfgDlg.this.getOwner(),
									LangResUtil.getInstance().getRes("邮箱地址无效!"));
							return;
						}
						String user = mail.substring(0,mail.indexOf("@"));
						// The domain name is the part of the centre mailbox before "@".
						String domainName = cmail.substring(0,cmail.indexOf("@"));
						String admin = getAdmin().getText();
						String adminPwd = new String(getAdminPwd().getPassword());
						// The mail settings are published as system properties before the receiver
						// starts and the mail channel is switched on.
						System.setProperty("POPSERVER", pop);
						System.setProperty("POPFROM", cmail);
						System.setProperty("MAILUSER", user);
						System.setProperty("MAILPASSWORD", pwd);
						System.setProperty("SMTPHOST", smtp);
						System.setProperty("SMTPFROM", mail);
						System.setProperty("SMTPTO", cmail);
						ClientMailReceiver cmr = new ClientMailReceiver();
						cmr.start();
						// from now on every remote call goes by mail
						URLCommuniatcor.MAILCHANEL = true;
						domain.setName(domainName);
						domain.setUsername(admin);
						domain.setPassword(adminPwd);
						ResourceManager.getInstance().loadResource(domain);
					}else{
						System.setProperty("dev", "true");
						ClientEnv.getInstance().setDev(true);
					}
					// Null only on the offline path, since the HTTP path rejects an empty name and
					// the email path always takes a substring.
					String domainName = domain.getName();
					if(domainName != null){
						try {
							// The license result only picks the frame title; an exception shows
							// its message, and setup goes on.
							boolean bhaveL = ClientEnv.getInstance().checkLicense(domain.getName());
							mf.setTitle(
									(bhaveL ? "NMC CLIENT"
											: ("NMC CLIENT" + LangResUtil.getInstance().getRes("（未注册版本）"))));
						} catch (Exception ex) {
							JOptionPane.showMessageDialog(null, ex.getMessage());
						}
						
						// The global view opens only for non-patch versions, and only when
						// resources were loaded for this domain.
						if(!ClientEnv.getInstance().isPatchVersion()){
							if (ResourceManager.getInstance().isHasResource(domainName)) {
								GlobalViewController controller = new GlobalViewController();
								DefaultEventHandler handler = controller.getEventHandler();
								handler.setServiceResource(domainName, null, controller);
							}
						}
					}
					// Marks the client as started, so a later Cancel hides the dialog instead of
					// exiting.
					System.setProperty("monitor.running", "true");
					isOk = true;
					setVisible(false);
				}
			});
		}
		return jButtonOK;
	}

	/**
	 * Asks the domain's securitycheck service to run checkPassword with the username and password
	 * as two String arguments. A Boolean reply is returned, and false also shows an error message.
	 * Any other reply returns false without a message.
	 */
	private boolean check(Domain d) {
		RequestInfo request = new RequestInfo();
		request.setDomain(d);
		request.setServiceName("securitycheck");
		request.setMethodName("checkPassword");
		request.setParameter(new Object[] { d.getUsername(), d.getPassword() });
		request.setParametertypes(new Class[] { String.class, String.class });
		Object o = URLCommuniatcor.remoteCall(request, request.getDomain().getRequestURL());
		if (o instanceof Boolean) {
			if (!(((Boolean) o).booleanValue())) {
				JOptionPane.showMessageDialog(StatContext.getInstance().getMf(),
						LangResUtil.getInstance().getRes("用户或密码错误！"));
			}
			return ((Boolean) o).booleanValue();
		} else {
			return false;
		}
	}

	/**
	 * Checks only that the domain name and host are filled in; the port and credentials are not
	 * checked here.
	 */
	private boolean checkInput() {
		// 1. 名称检查
		if (Toolkit.isEmpty(getDomainName())) {
			JOptionPane.showMessageDialog(this.getOwner(),
					LangResUtil.getInstance().getRes("监控域名为空!"));
			return false;
		}
		// 2. 地址检查
		if (Toolkit.isEmpty(getHost())) {
			JOptionPane.showMessageDialog(this.getOwner(),
					LangResUtil.getInstance().getRes("服务中心为空!"));
			return false;
		}

		return true;
	}

	/**
	 * This method initializes jButtonCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new javax.swing.JButton(LangResUtil.getInstance()
					.getRes("取消"));
			// Copies the OK button's size, so getJButtonOK must run first; getBtnPnl adds OK
			// before Cancel.
			jButtonCancel.setPreferredSize(jButtonOK.getPreferredSize());
			jButtonCancel.setMaximumSize(jButtonOK.getPreferredSize());
			jButtonCancel.setName("jBtnCancel");
			jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
				@Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
					onCancle();
				}
			});
		}
		return jButtonCancel;
	}

	/**
	 * On first launch, nothing is running yet, so Cancel ends the process. Once running, Cancel
	 * clears and hides the dialog and leaves isOk unchanged.
	 */
	private void onCancle() {
		String isRun = System.getProperty("monitor.running", "false");
		if (isRun.equals("true")) {
			clear();
			setVisible(false);
		} else {
			System.exit(0);
		}
	}

	/**
	 * 返回ip地址
	 */
	public String getAddr() {
		// Gives the same value as getHost.
		return getJTextHost().getText();
	}

	/**
	 * 返回端口
	 */
	public String getPort() {
		return getJTextPort().getText();
	}

	/**
	 * 返回用户名
	 */
	public String getUser() {
		return getJTextUser().getText();
	}

	/**
	 * 返回密码
	 */
	public String getPassWord() {
		// Gives the same text as getPassword, built with String.valueOf instead of a constructor.
		return String.valueOf(getJPassword().getPassword());
	}

	/**
	 * This method initializes jCbxDomainName
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJCbxDomainName() {
		// Editable combo of sorted known domain names; picking one fills host, port, user and
		// password from its saved history.
		if (jCbxDomainName == null) {
			jCbxDomainName = new JComboBox();
			jCbxDomainName.setPreferredSize(dimen);
			jCbxDomainName.setMaximumSize(dimen);
			jCbxDomainName.setAlignmentX(0.0f);
			jCbxDomainName.setEditable(true);
			// 监控域名称
			String[] names = ResourceManager.getInstance().getDomainNames();
			Arrays.sort(names);
			for (String name : names) {
				jCbxDomainName.addItem(name);
			}
			jCbxDomainName.setSelectedIndex(-1);
			jCbxDomainName.addItemListener(new ItemListener() {

				@Override
                public void itemStateChanged(ItemEvent e) {
					// A typed name with no history gives null from the lookup, and the fields are
					// left untouched.
					String name = (String) jCbxDomainName.getSelectedItem();
					if (name == null)
						return;
					Domain domain = ResourceManager.getInstance()
							.getDomainHistroy(name);
					if (domain != null) {
						jTextHost.setText(domain.getHost());
						jTextPort.setText(domain.getPort());
						jTextUser.setText(domain.getUsername());
						jPas.setText(domain.getPassword());
					}
				}
			});
		}
		return jCbxDomainName;
	}

	public void clear() {
		// Sets to null the text of each JTextField that is a direct child of the form panel;
		// nested components are not visited.
		Component[] comps = getCfgPanel().getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof JTextField) {
				JTextField newname = (JTextField) comps[i];
				newname.setText(null);
			}
		}
	}

	public String getDomainName() {
		// Reads the combo field directly, so initialize must have run; it gives null while no item
		// is selected.
		return (String) jCbxDomainName.getSelectedItem();
	}

	public String getPassword() {
		return new String(getJPassword().getPassword());
	}

	public String getHost() {
		return getJTextHost().getText();
	}

	/**
	 * Callers read this after the dialog hides to tell a completed OK from a cancel.
	 */
	public boolean isOk() {
		return isOk;
	}

	public boolean isOffline() {
		// True when the offline mode was chosen; HTTP is the default selection.
		return offline.isSelected();
	}

}
