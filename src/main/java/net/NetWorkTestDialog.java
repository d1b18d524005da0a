/*
 * Builds a Swing dialog where the user enters upload and download sizes and a call count, then
 * starts, stops or clears a network test run. Each click on the test button parses the three
 * fields, falling back to 0, and hands the values plus the dialog itself to a new
 * NetWorkTestThread. The dialog keeps the latest thread in one field, and the stop button acts on
 * that field. Results are shown in a lazily built text area inside a scroll pane.
 */
package net;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import nc.monitor.pub.Toolkit;
import nc.ui.pub.beans.UIDialog;

public class NetWorkTestDialog extends UIDialog implements ActionListener {


    private static final long serialVersionUID=1L;


    /**
     * These input fields are read on each test click, and their text becomes the sizes and call
     * count passed to the test thread.
     */
    private JTextField clientToServer=null;

    private JTextField serverToClient=null;

    private JTextField callnums=null;


    private JTextArea logPanel = null;

    private JButton okBtn = null;
    private JButton stopBtn = null;
    private JButton clearBtn=null;


    /**
     * Holds the latest test run. It is null until the first test click and is replaced on each
     * later one.
     */
    private NetWorkTestThread networktest=null;

    public NetWorkTestDialog(Frame owner,String title) {
        super(owner,title);
        setLocationRelativeTo(owner);
        initialize();
    }

    public NetWorkTestDialog() {
        super();
        initialize();
    }

    public NetWorkTestDialog(Dialog parent) {
        super(parent);
        initialize();
    }

    public NetWorkTestDialog(Dialog parent, String title) {
        super(parent, title);
        initialize();
    }

    public NetWorkTestDialog(Frame owner) {
        super(owner);
        setLocationRelativeTo(owner);
        initialize();
    }
    /**
     * Every constructor shares this method. It sets the dialog to 600x400, puts the input rows and
     * buttons at the top and the result log in the centre.
     */
    private void initialize()
    {
        setName("NetWorkTest");
        setTitle("网络测试");
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setSize(600,400);
        setLayout(new BorderLayout());
        add(getNorthPanel(),BorderLayout.NORTH);
        add(getCenterPanel(),BorderLayout.CENTER);
    }
    private JPanel getNorthPanel()
    {
        JPanel panel=new JPanel();

        // The grid has four rows: upload size, download size and call count, then the button row.
        panel.setLayout(new GridLayout(4,1));
        JPanel clienttoserverPanel=new JPanel();
        clienttoserverPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel client=new JLabel("上行流量");
        clienttoserverPanel.add(client);
        clientToServer=new JTextField();
        clientToServer.setColumns(10);
        // The defaults are 20000 bytes each way and 1000 calls, so a test can start without typing
        // anything.
        clientToServer.setText("20000");
        clienttoserverPanel.add(clientToServer);
        JLabel bytes=new JLabel("bytes");
        clienttoserverPanel.add(bytes);
        panel.add(clienttoserverPanel);

        JPanel servertoclientpanel=new JPanel();
        servertoclientpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel server=new JLabel("下行流量");
        servertoclientpanel.add(server);
        serverToClient=new JTextField();
        serverToClient.setColumns(10);
        serverToClient.setText("20000");
        servertoclientpanel.add(serverToClient);
        JLabel bytes1=new JLabel("bytes");
        servertoclientpanel.add(bytes1);
        panel.add(servertoclientpanel);

        JPanel numPanel=new JPanel();
        numPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel num=new JLabel("测试次数");
        numPanel.add(num);
        callnums=new JTextField();
        callnums.setColumns(10);
        callnums.setText("1000");
        numPanel.add(callnums);
        panel.add(numPanel);


        panel.add(getBtnPanel());

        return panel;
    }
    private JPanel getBtnPanel(){
        JPanel btnPnl = new JPanel();


        okBtn = new JButton("测试");
        okBtn.addActionListener(this);
        stopBtn = new JButton("停止");
        // The button stays disabled until a test starts, so the stop branch in actionPerformed
        // cannot run while networktest is still null.
        stopBtn.setEnabled(false);
        stopBtn.addActionListener(this);
        clearBtn=new JButton("清空");
        clearBtn.addActionListener(this);
        clearBtn.setPreferredSize(new Dimension(80, 20));
        okBtn.setPreferredSize(new Dimension(80, 20));
        stopBtn.setPreferredSize(new Dimension(80, 20));

        btnPnl.setLayout(new FlowLayout(FlowLayout.CENTER));
        btnPnl.add(okBtn);
        btnPnl.add(stopBtn);
        btnPnl.add(clearBtn);
        return btnPnl;

    }
    private JScrollPane getCenterPanel()
    {
        JScrollPane panel=new JScrollPane();
        panel.setViewportView(getTextArea());
        panel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        panel.setBorder(BorderFactory.createTitledBorder("测试结果"));
        return panel;
    }

	/**
	 * This method is public and creates the area on first use, so every caller holding the dialog
	 * gets the same instance as the scroll pane shows.
	 */
	public JTextArea getTextArea() {
		if (logPanel == null) {
			logPanel = new JTextArea();
			logPanel.setColumns(20);

		}
		return logPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(okBtn))
		{
			String upload=clientToServer.getText();
			String down=serverToClient.getText();
			String num=callnums.getText();
			// Each value starts at 0. An empty field keeps it at 0, and so does a parse failure
			// after its message is shown, and the run still starts. For example, typing "abc" as
			// the upload size shows a message and starts a run with 0 upload bytes.
			int uploadbytes=0;
			int downbytes=0;
			int numcalls=0;
			if(!Toolkit.isEmpty(upload))
			{
				try {
					uploadbytes=Integer.parseInt(upload);
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(this, "上行流量填写数字");
				}
			}
			if(!Toolkit.isEmpty(down))
			{
				try {
					downbytes=Integer.parseInt(down);
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(this, "下行流量填写数字");
				}
			}
			if(!Toolkit.isEmpty(num))
			{
				try {
					numcalls=Integer.parseInt(num);
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(this, "调用次数填写数字");
				}
			}
			// A new thread is created on every click. The field keeps only the latest one, so any
			// earlier run is told to stop before it is replaced.
			if(networktest!=null)
			{
				networktest.setStop(true);
			}
			networktest=new NetWorkTestThread();
			networktest.setCallTimes(numcalls);
			networktest.setUploadSize(uploadbytes);
			networktest.setDownloadSize(downbytes);
			// The thread receives the whole dialog rather than only the text area.
			networktest.setContentpanel(this);
			networktest.start();

			// Stop is enabled from the first run on.
			stopBtn.setEnabled(true);

		}
		else if(e.getSource().equals(stopBtn))
		{
			// This sets the stop flag on the latest run only.
			networktest.setStop(true);
		}
		else if(e.getSource().equals(clearBtn))
		{
			// Passing null to setText deletes the existing text.
			this.getTextArea().setText(null);
		}
	}

	/**
	 * This entry point shows the dialog with no owner, so it can run on its own.
	 */
	public static void main(String[] args)
	{
		NetWorkTestDialog dialog=new NetWorkTestDialog();
		dialog.show();
	}

}
