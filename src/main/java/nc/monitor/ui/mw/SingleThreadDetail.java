/*
 * Shows the details of one thread on a monitored server in a scrolling text area, with buttons to
 * refresh the view, close the frame and format selected SQL. refresh() calls mwCall, which sends a
 * QUERY RequestEntry for servername to the "mwmonitor" service at the domain's request URL. It
 * casts the reply to a ThreadEntry array and writes getThreadDetail's text for the entry whose
 * thread name equals threadname. The public fields servername, threadname and domain must be set
 * before refresh runs, because mwCall and refresh read them. Components are built lazily by their
 * getters, starting from initialize in the constructor.
 */
package nc.monitor.ui.mw;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

import nc.bs.framework.mx.thread.RequestEntry;
import nc.bs.framework.mx.thread.SqlEntry;
import nc.bs.framework.mx.thread.ThreadEntry;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.SqlFormatter;
import nc.monitor.pub.Toolkit;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.Domain;
import nc.ui.pub.lang.LangResUtil;

public class SingleThreadDetail extends JFrame{

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JPanel jPanel1 = null;
	private JButton jButtonRefresh = null;
	private JScrollPane jScrollPane = null;
	private JTextArea jTextArea = null;
	private JButton jButtonClose = null;
	private JButton btnFmt=null;
	/**
	 * Sent as the first remote-call parameter, so it picks which server's threads come back; it is
	 * read again on every refresh.
	 */
	public String servername = null;
	/**
	 * Compared with equals against each returned entry's thread name in refresh.
	 */
	public String threadname = null;
	/**
	 * Supplies the request URL in mwCall, which dereferences it, so it must be set before refresh
	 * is called.
	 */
	public Domain domain = null;
	
	/**
	 * Builds a call to the remote method mwCall of the "mwmonitor" service and returns whatever
	 * URLCommuniatcor.remoteCall gives back; refresh expects either null or a ThreadEntry array.
	 */
	private Object mwCall(){
		RequestInfo request = new RequestInfo();
		request.setServiceName("mwmonitor");
		request.setMethodName("mwCall");
		
		RequestEntry entry = new RequestEntry();
		entry.setCmd("QUERY");
		
		// Values and types are parallel arrays (String for servername, RequestEntry for the
		// query), so their order must stay in step.
		request.setParameter(new Object[]{servername,entry});
		request.setParametertypes(new Class[]{String.class,RequestEntry.class});
		request.setDomain(this.domain);
		
		Object oIn = URLCommuniatcor.remoteCall(request, request.getDomain().getRequestURL());
		
		return oIn;
	}
	/**
	 * This is the default constructor
	 */
	public SingleThreadDetail() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(782, 500);
		this.setContentPane(getJContentPane());
		this.setTitle("JFrame");
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			// The button strip goes south and the text panel goes in the centre, so the text takes
			// all the remaining space when the frame is resized.
			jContentPane.add(getJPanel2(), BorderLayout.SOUTH);
			jContentPane.add(getJPanel1(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = -1;
			gridBagConstraints1.gridy = -1;
			jPanel = new JPanel();
			jPanel.setLayout(new FlowLayout());
			jPanel.add(getJButtonRefresh(), null);
			jPanel.add(getJButtonClose(), null);
			jPanel.add(getBtnFmt(), null);
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			// The only cell is at 0,0 with fill BOTH and weights of 1.0, which lets the scroll
			// pane grow with the panel instead of keeping its preferred size.
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.weighty = 1.0;
			gridBagConstraints2.gridx = 0;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.add(getJScrollPane(), gridBagConstraints2);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jButtonRefresh	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonRefresh() {
		if (jButtonRefresh == null) {
			jButtonRefresh = new JButton();
			jButtonRefresh.setText(LangResUtil.getInstance().getRes("刷新"));
			jButtonRefresh.addActionListener(new java.awt.event.ActionListener ( ){
				public void actionPerformed (ActionEvent e ){
					// Reruns the remote query and replaces the whole text area contents.
					refresh();					
				}
			});
		}
		return jButtonRefresh;
	}
	
	private JButton getBtnFmt(){
		if(btnFmt==null){
			btnFmt  = new JButton(LangResUtil.getInstance().getRes("格式化"));
			btnFmt.setToolTipText(LangResUtil.getInstance().getRes("请先选中需要格式化的SQL字符串再点击格式化"));
			btnFmt.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) { 
					// A BadLocationException from format is only printed to the error stream; the
					// text area is left as it was at that point.
					try {
						format();
					} catch (BadLocationException e1) {
						e1.printStackTrace();
					}
				}
			});
		}
		return btnFmt;
	}
	
	/**
	 * Replaces the selection with its SQL-formatted form and selects the new text, returning at
	 * once when nothing is selected. Example: a 20-character selection at offset 10 that formats
	 * to 35 characters removes offsets 10–30, inserts at 10 and selects 10–45.
	 */
	private void format() throws BadLocationException{
		String selTxt=this.jTextArea.getSelectedText();
		if(Toolkit.isEmpty(selTxt)){
			return ;
		}
		int start=this.jTextArea.getSelectionStart();
		String newTxt=new SqlFormatter().format(selTxt);
		// The end comes from the formatted length, not the original one, so the new selection
		// covers exactly the inserted text.
		int end=start+newTxt.length();
		
		// Removing first and then inserting at the same offset works because the removal deletes
		// only text at or after start, so start stays valid.
		this.jTextArea.getDocument().remove(start, selTxt.length());
		this.jTextArea.getDocument().insertString(start, newTxt, null);
		this.jTextArea.requestFocus();
		this.jTextArea.setSelectionStart(start);
		this.jTextArea.setSelectionEnd(end);
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setBorder(null);
			jScrollPane.setAutoscrolls(true);
			jScrollPane.setViewportView(getJTextArea());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTextArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getJTextArea() {
		if (jTextArea == null) {
			jTextArea = new JTextArea();
		}
		return jTextArea;
	}

	/**
	 * This method initializes jButtonClose	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonClose() {
		if (jButtonClose == null) {
			jButtonClose = new JButton();
			jButtonClose.setText(LangResUtil.getInstance().getRes("关闭"));
			jButtonClose.addActionListener(new java.awt.event.ActionListener ( ){
				public void actionPerformed (ActionEvent e ){
					// The frame clears its text and hides instead of being disposed, so the same
					// instance can be shown and refreshed again.
					getJTextArea().setText(null);
					setVisible(false);
				}
			});
		}
		return jButtonClose;
	}
	
	/**
	 * A null reply, or no entry with a matching name, shows "thread exec over!". If several
	 * entries share the name, each match overwrites the text, so the last one wins.
	 */
	public void refresh(){
		 Object o = mwCall();
		 if(o != null){
			 ThreadEntry[] al = (ThreadEntry[])o;
			 boolean b = false;
			 for(int i = 0; i < al.length; i++){
				 if(al[i].getThreadName().equals(this.threadname)){
					 getJTextArea().setText(getThreadDetail(al[i]));
					 // Moving the caret to 0 scrolls the view back to the top of the new text.
					 getJTextArea().setCaretPosition(0);
					 b = true;
				 }
			 }
			 if(b == false){
				 getJTextArea().setText("thread exec over!");
			 }
		 }else{
			 getJTextArea().setText("thread exec over!");
		 }
	}
	
	/**
	 * Builds the text shown by refresh. It starts with tab-separated header fields in line-broken
	 * groups. Then come the newest SQL entry (the last element of the history list) with
	 * connection, data source, state, cost and rows, and the thread's stack trace. It ends with
	 * the history's totals and every SQL entry listed from newest to oldest.
	 */
	public String getThreadDetail(ThreadEntry entry){
		StringBuffer sb = new StringBuffer();
		String sp = "\t";
		
		sb.append(LangResUtil.getInstance().getRes("服务:")+ entry.getServername()+sp);
		sb.append(LangResUtil.getInstance().getRes("线程名称:") + entry.getThreadName()+sp);
		
		sb.append(LangResUtil.getInstance().getRes("业务动作：")).append(entry.getBusiAction());
		sb.append(sp);
		
		sb.append(LangResUtil.getInstance().getRes("线程状态:")+ entry.getStats()+sp+"\n");
		sb.append(LangResUtil.getInstance().getRes("当前事件:") + entry.getThreadEvent()+sp);
		sb.append(LangResUtil.getInstance().getRes("耗时:")+ entry.getCostTime()+"ms" + sp+"\n");
		sb.append(LangResUtil.getInstance().getRes("性能统计:")+ entry.getStatistics() + sp+"\n");
		
		sb.append(LangResUtil.getInstance().getRes("远程调用方法:")+ entry.getRemoteCallMethod()+sp);
		sb.append(LangResUtil.getInstance().getRes("客户端地址:")+ entry.getRemoteAddr() + sp+"\n");
		
		sb.append(LangResUtil.getInstance().getRes("操作员:")+ entry.getRemoteUser()+sp);
		sb.append(LangResUtil.getInstance().getRes("调试模式:")+ (entry.isDebug() ? LangResUtil.getInstance().getRes("是") : LangResUtil.getInstance().getRes("否")) + sp+"\n");
		
		sb.append("lastsql:\n");
		
		LinkedList<SqlEntry> sqlentrys = entry.getSqlHistory().getSqlEntrys();
		// Only a non-empty history fills the "lastsql" block; otherwise just its heading is
		// written.
		if(!Toolkit.isEmpty(sqlentrys)){
			sb.append(sqlentrys.get(sqlentrys.size()-1).getSqltext()+"\n");
			sb.append(LangResUtil.getInstance().getRes("数据库连接ID:")+ sqlentrys.get(sqlentrys.size()-1).getConnectioinId()+sp);
			sb.append(LangResUtil.getInstance().getRes("数据源:")+ sqlentrys.get(sqlentrys.size()-1).getDataSource() + sp);
			// An end time of 0 picks the "still executing" label; any other value picks the
			// "finished" label.
			sb.append(LangResUtil.getInstance().getRes("执行状态:")+ (sqlentrys.get(sqlentrys.size()-1).getEndTime() == 0 ? LangResUtil.getInstance().getRes("正在执行") : LangResUtil.getInstance().getRes("执行完毕")) + sp);
			sb.append(LangResUtil.getInstance().getRes("执行耗时:")+ sqlentrys.get(sqlentrys.size()-1).getCostTime()+"ms"+sp);
			sb.append(LangResUtil.getInstance().getRes("读取记录数:")+ sqlentrys.get(sqlentrys.size()-1).getRownum() + sp+"\n");
		}
		
		sb.append("\nthreadstack:\n").append(entry.getStackTrace());
		
		HashVO[] vos = new HashVO[sqlentrys.size()+1];
		vos[0] = new HashVO();
		
		// These totals come from the history's own counters, not from counting the entries in the
		// list.
		sb.append(LangResUtil.getInstance().getRes("\nsqlstack:\nsql执行数量总计="));
		sb.append(entry.getSqlHistory().getCountOfSql());
		sb.append(";");
		sb.append(LangResUtil.getInstance().getRes("sql执行时间总计="));
		sb.append(entry.getSqlHistory().getSnapShottotalCostTime());
		sb.append("ms;");
		
		
		sb.append(LangResUtil.getInstance().getRes("占用数据库连接数总计="));
		sb.append(entry.getSqlHistory().getCountOfConn());
		String sql = null;
		// newest statement first
		for(int i = 0; i < sqlentrys.size(); i++){
			// The index size-i-1 walks the list backwards: with 3 entries, i=0 reads element 2 and
			// i=2 reads element 0, so sql[0] is the last entry in the list.
			sql = sqlentrys.get(sqlentrys.size()-i-1).getSqltext();
			sb.append("\nsql[").append(i).append("]:").append(sql+"\n");
			sb.append(LangResUtil.getInstance().getRes("数据库连接ID:") + sqlentrys.get(sqlentrys.size()-i-1).getConnectioinId()+sp);
			sb.append(LangResUtil.getInstance().getRes("数据源:")+ sqlentrys.get(sqlentrys.size()-i-1).getDataSource() + sp);
			sb.append(LangResUtil.getInstance().getRes("执行状态:")+ (sqlentrys.get(sqlentrys.size()-i-1).getEndTime() == 0 ? LangResUtil.getInstance().getRes("正在执行") : LangResUtil.getInstance().getRes("执行完毕")) + sp);
			sb.append(LangResUtil.getInstance().getRes("执行耗时:")+ sqlentrys.get(sqlentrys.size()-i-1).getCostTime()+"ms"+ sp);
		sb.append(LangResUtil.getInstance().getRes("读取记录数:")+ sqlentrys.get(sqlentrys.size()-i-1).getRownum() + sp);
		}
		
		return sb.toString();
		}
	
}
