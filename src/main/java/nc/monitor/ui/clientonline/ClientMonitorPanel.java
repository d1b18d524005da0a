/*
 * A Swing panel that sends monitoring commands to a client over TCP and shows the replies. The
 * connect button stores the host and port, then requests a thread summary. Each later command goes
 * through cmd, which turns the chosen combo label into a protocol word. It opens a new socket,
 * writes one UTF string and reads one UTF reply. The reply may be filtered or sorted before it
 * goes to the event handler. Until connect is pressed, cmd uses a null host and port 8231.
 */
package nc.monitor.ui.clientonline;

import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.ExceptionHandler;
import nc.ui.pub.lang.LangResUtil;

public class ClientMonitorPanel extends JPanel
{
    /**
     * Reassigned on every cmd call and closed in that call's finally block.
     */
    private Socket socket = null;
    
    /**
     * Set only by the connect button; cmd reads this and iPort for each new connection.
     */
    private String strHost = null;
    
    private int iPort = 8231;
    
    private static final long serialVersionUID = 1L;
    
    private JPanel jPanelcommand = null;
    
    private JLabel jLabel = null;
    
    private JComboBox jComboBoxCMD = null;
    
    private JTextField jTextFieldDetail = null;
    
    private JButton jButtonOK = null;
    
    /**
     * Receives every command result through updateMsg.
     */
    private ClientOnlineEventHandler eh = null;

	private JLabel jLabel1 = null;

	private JTextField jTextFieldHost = null;

	private JLabel jLabel2Port = null;

	private JTextField jTextFieldPort = null;

	private JButton jButtonConnector = null;

	private JCheckBox jCheckBox = null;
    
    public ClientMonitorPanel(ClientOnlineEventHandler eh)
    {
        // Runs before eh is assigned; this is harmless because eh is only read from listeners that
        // fire on later user actions.
        this.initialize();
        this.eh = eh;
       
    }
    
    /**
     * Field initializers run before the constructor body, so this hint exists when initialize
     * builds the detail field. cmd also uses it as a sentinel for "no thread given".
     */
    private final String THREADDEMO = LangResUtil.getInstance().getRes("线程id或者线程名称(只是用于线程堆栈)");
    
    private void initialize()
    {
    	jLabel2Port = new JLabel();
    	jLabel2Port.setBounds(new Rectangle(235, 10, 43, 18));
    	jLabel2Port.setText(LangResUtil.getInstance().getRes("端口："));
    	jLabel1 = new JLabel();
    	jLabel1.setBounds(new Rectangle(12, 6, 78, 24));
    	jLabel1.setText(LangResUtil.getInstance().getRes("客户端地址："));
        jLabel = new JLabel();
        jLabel.setBounds(new Rectangle(50, 49, 41, 18));
        jLabel.setText(LangResUtil.getInstance().getRes("命令："));
        this.setSize(950, 91);
        // With no layout manager, each child must carry explicit bounds, which every getter sets.
        this.setLayout(null);
        this.add(getJPanelcommand(), null);
        this.add(jLabel, null);
        this.add(getJComboBoxCMD(), null);
        this.add(getJTextFieldDetail(), null);
        this.add(getJButtonOK(), null);
        this.add(jLabel1, null);
        this.add(getJTextFieldHost(), null);
        this.add(jLabel2Port, null);
        this.add(getJTextFieldPort(), null);
        this.add(getJButtonConnector(), null);
        this.add(getJCheckBox(), null);
    }
    
    private JPanel getJPanelcommand()
    {
        if (this.jPanelcommand == null)
        {
            this.jPanelcommand = new JPanel();
            this.jPanelcommand.setLayout(new GridBagLayout());
            // Zero-sized bounds keep this panel invisible, although it is still added.
            this.jPanelcommand.setBounds(new Rectangle(0, 0, 0, 0));
        }
        return this.jPanelcommand;
    }
    
    private JComboBox getJComboBoxCMD()
    {
        if (this.jComboBoxCMD == null)
        {
            // cmd matches these entries by their localized text, not by index, so a label change
            // must also change cmd.
            this.jComboBoxCMD = new JComboBox(new String[]{LangResUtil.getInstance().getRes("线程列表")+"(runable)",LangResUtil.getInstance().getRes("线程列表")+"(all)",  LangResUtil.getInstance().getRes("线程堆栈"), LangResUtil.getInstance().getRes("内存"), LangResUtil.getInstance().getRes("环境"),LangResUtil.getInstance().getRes("缓存")});
            this.jComboBoxCMD.setSelectedIndex(0);
            this.jComboBoxCMD.setBounds(new Rectangle(98, 44, 144, 27));
            
        }
        return this.jComboBoxCMD;
    }	
    
    private JTextField getJTextFieldDetail()
    {
        if (this.jTextFieldDetail == null)
        {
            this.jTextFieldDetail = new JTextField(THREADDEMO);
            this.jTextFieldDetail.setBounds(new Rectangle(249, 44, 227, 28));
            jTextFieldDetail.setText(THREADDEMO);
            // Shows the hint text while the field is empty and clears it on hover
            jTextFieldDetail.addMouseListener(new MouseAdapter(){
                @Override
                public void mouseExited(MouseEvent e)
                {
                    // mouseExited restores the hint only when the field is empty. mouseEntered
                    // clears the field only while it still holds the hint, so typed text survives
                    // hovering.
                    if(Toolkit.isEmpty(jTextFieldDetail.getText()))
                        jTextFieldDetail.setText(THREADDEMO);
                }

                @Override
                public void mouseEntered(MouseEvent e)
                {
                    if(Toolkit.isEqual(jTextFieldDetail.getText(), THREADDEMO))
                        jTextFieldDetail.setText("");    
                }
                
            });
        }
        return this.jTextFieldDetail;
    }
    
    private JButton getJButtonOK()
    {
        if (this.jButtonOK == null)
        {
            this.jButtonOK = new JButton();
            this.jButtonOK.setBounds(new Rectangle(488, 44, 79, 26));
            this.jButtonOK.setText(LangResUtil.getInstance().getRes("确定"));
            this.jButtonOK.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    System.out.println(getJComboBoxCMD().getSelectedItem().toString());
                    // Passes the displayed label; cmd converts it to a protocol command.
                    cmd(getJComboBoxCMD().getSelectedItem().toString());
                }
            });
        }
        return this.jButtonOK;
    }
    
    
    
    private JTextField getJTextFieldHost() {
		if (jTextFieldHost == null) {
			jTextFieldHost = new JTextField();
			jTextFieldHost.setText("127.0.0.1");
			jTextFieldHost.setBounds(new Rectangle(100, 7, 123, 22));
		}
		return jTextFieldHost;
	}


	private JTextField getJTextFieldPort() {
		if (jTextFieldPort == null) {
			jTextFieldPort = new JTextField();
			jTextFieldPort.setText("8231");
			jTextFieldPort.setBounds(new Rectangle(287, 7, 44, 22));
		}
		return jTextFieldPort;
	}


	private JButton getJButtonConnector() {
		if (jButtonConnector == null) {
			jButtonConnector = new JButton();
			jButtonConnector.setText(LangResUtil.getInstance().getRes("连接"));
			jButtonConnector.setBounds(new Rectangle(343, 5, 73, 25));
			jButtonConnector.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					strHost = getJTextFieldHost().getText();
					String portText = getJTextFieldPort().getText();
					if(Toolkit.isEmpty(strHost)||Toolkit.isEmpty(portText))
					{
						ExceptionHandler.handleException(new Exception(LangResUtil.getInstance().getRes("客户端地址和端口不能为空！")));
						return;
					}
					iPort = Integer.parseInt(portText);
					try
					{
						// A bad address fails here with the connection message before any command
						// is sent. On success, an initial thread summary is requested over a new
						// socket opened by cmd.
						socket = new Socket(strHost, iPort);
						cmd("thread summary");
					}
					catch(Exception ex)
					{
						ExceptionHandler.handleException(new Exception(LangResUtil.getInstance().getRes("网络连接失败，请检查地址和端口")));
					}
				}
			});
		}
		return jButtonConnector;
	}
    

	/**
	 * Any text matching none of the labels is sent unchanged, which is how the raw "thread
	 * summary" from the connect button reaches the server.
	 */
	public void cmd(String cmd)
    {
    	if(cmd.equals(LangResUtil.getInstance().getRes("内存")))
    		cmd="memory";
    	else if(cmd.equals(LangResUtil.getInstance().getRes("线程列表(all)"))||cmd.equals(LangResUtil.getInstance().getRes("线程列表(runable)"))){
    		cmd = "thread summary";
    	}
    	else if(cmd.equals(LangResUtil.getInstance().getRes("环境")))
    		cmd="env";
    	else if(cmd.equals(LangResUtil.getInstance().getRes("线程堆栈")))
        {
    		String detail = this.getJTextFieldDetail().getText();
        	// For example, a detail of "main" gives "thread main", while the untouched hint gives
        	// "thread all".
        	if(Toolkit.isEqual(detail, THREADDEMO))
        		cmd="thread all";
        	else 
        		cmd = "thread "+detail;
        }else if(LangResUtil.getInstance().getRes("缓存").equals(cmd))
        {
        	cmd = "listcache";
        }
        
        DataOutputStream os = null;
        DataInputStream ois = null;
        try
        {
            // Each call uses one connection for exactly one request and one reply; writeUTF and
            // readUTF both carry a length-prefixed modified UTF-8 string.
            this.socket = new Socket(this.strHost, this.iPort);
            os = new DataOutputStream(this.socket.getOutputStream());
            os.writeUTF(cmd);
            ois = new DataInputStream(this.socket.getInputStream());
            String output = ois.readUTF();
            // Post-processing depends on the current combo selection, not on the cmd argument.
            String selCombo = this.getJComboBoxCMD().getSelectedItem().toString();
            if(Toolkit.isEqual(LangResUtil.getInstance().getRes("线程列表(runable)"), selCombo)){
            	output = this.filer(output);
            }else if(LangResUtil.getInstance().getRes("缓存").equals(selCombo))
            {
            	output = handleFileCache(output);
            }
            // When ticked, the result is also printed to standard output with the current time as
            // a prefix.
            if(this.getJCheckBox().isSelected()){
            	System.out.println(Toolkit.getCurTime()+":\t"+output);
            }
            eh.updateMsg(output);
            ois.close();
            os.close();            
        }
        catch (Exception e)
        {
            // Connection, I/O and handler failures are all reported here; the finally block then
            // closes the socket and ignores any close error.
            ExceptionHandler.handleException(e);
        }
        finally{
	        	try {
					this.socket.close();
					
				} catch (Exception e) {
				}
        }

        
    }
    
    
    // Keeps the first two header lines and sorts the remaining cache entries
    private String handleFileCache(String s) {
		// For example, "h1\nh2\nb\na" becomes "h1\nh2\na\nb\n". Replies with fewer than three
		// lines are returned unchanged. Sorting uses String natural order and every line gains a
		// trailing newline.
		String[] ss = s.split("\n");
		if(ss.length>2){
			String[] body = new String[ss.length-2];
			for(int i=2;i<ss.length;i++){
				body[i-2]=ss[i];
			}
			Arrays.sort(body);
			StringBuffer sb = new StringBuffer();
			sb.append(ss[0]);
			sb.append("\n");
			sb.append(ss[1]);
			sb.append("\n");
			for(String entry :body){
				sb.append(entry);
				sb.append("\n");
			}
			return sb.toString();
		}
		return s;
	}


	// Keeps only the lines of threads in RUNNABLE state
	private String filer(String threadlist){
    	// The tokenizer skips empty lines, and a line is kept if "RUNNABLE" appears anywhere in
    	// it. If nothing matches, the result is an empty string.
    	StringTokenizer st = new StringTokenizer(threadlist, "\n");
    	StringBuffer sb = new StringBuffer();
    	while(st.hasMoreTokens()){
    		String line = st.nextToken();
    		if(line.indexOf("RUNNABLE")>-1){
    			sb.append(line+"\n");
    		}
    	}
    	return sb.toString();
    }
    

    public void handleThread(String msg){
    	
    }

	private JCheckBox getJCheckBox() {
		if (jCheckBox == null) {
			jCheckBox = new JCheckBox();
			jCheckBox.setBounds(new Rectangle(577, 48, 228, 21));
			// The label text is followed by a fixed path suffix.
			jCheckBox.setText(LangResUtil.getInstance().getRes("结果同时写到文件")+"(./logs/system/)");
		}
		return jCheckBox;
	}
    
}
