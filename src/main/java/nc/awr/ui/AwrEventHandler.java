/*
 * Drives the AWR monitor screen for one data source. setServiceResource records the resource and
 * domain, derives the instance name, opens a work-pane tab and loads the report log into it.
 * Toolbar clicks arrive in buttonClicked and popup-menu commands in actionPerformed, and both
 * dispatch on the visible label text. Each server request goes through callRemoteMethod or
 * LongTimeTask to the "awrcentral" service, passing datasourcename and, where needed,
 * instance_name, so setServiceResource must run before any action. Downloads write the returned
 * FileVO content to a temporary or user-chosen file, and refresh re-queries the log and shows it
 * newest first.
 */
package nc.awr.ui;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.ComponentCreator;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.Domain;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.patchmanager.service.FileVO;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.LongTimeTask;
import nc.ui.pub.lang.LangResUtil;

public class AwrEventHandler extends DefaultEventHandler
{
	/**
	 * Display name of the resource; it is the data-source key sent with every remote call.
	 */
	private String  datasourcename=null;
	private ServiceResource resource=null;
	private String domain=null;
	/**
	 * Resource instance name as given; the text after its last colon becomes instance_name.
	 */
	private String dburl=null;
	private String instance_name=null;	
	/**
	 * Directory the save dialog opens in; each approved choice replaces it, so the next save
	 * starts there.
	 */
	private String filebase=".";
	/**
	 * Lazily created shared instance returned by getInstance and cached by AwrController.
	 */
	private static AwrEventHandler handler=null;
	
	/**
	 * Creates the handler on the first call and returns that same object on every later call.
	 */
	public static AwrEventHandler getInstance()
	{
		if(handler==null)
		{
			handler=new AwrEventHandler();
		}
		return handler;
	}
	
	/**
	 * Must be called before any button or menu action, because it sets the domain, resource and
	 * names those actions send. After filling the fields it builds a Stat whose title is "AWR-"
	 * plus the display name, passed through StatContext.getTitle. It then inserts an empty
	 * work-pane tab with the report popup menu, refreshes the stat, and finally loads the report
	 * log into that tab.
	 */
	public void setServiceResource(String domain,ServiceResource resource, IClientController controller)
	{
		this.domain=domain;
		this.resource=resource;
		datasourcename=resource.getDisplayName();
		dburl=resource.getInstanceName();
		// Needs dburl, which is set on the line above.
		initDatasourcename();
		String title = new StringBuilder("AWR-").append(resource.getDisplayName()).toString();
		title=StatContext.getInstance().getTitle(title);
		Stat stat=new Stat();
		stat.setTitle(title);
		stat.setResource(resource);		
		stat.setController(controller);
		stat.setHelpMsg(title);
		stat.setDomain(domain);
		// A new controller is used only for its popup labels, which actionPerformed later matches.
		JPopupMenu popMenu =  ComponentCreator.createPopMenu(new AwrController().getPopFunctions(), this);
		StatContext.getInstance().getWorkPane().insertVOs(null,title,false,popMenu,controller.getIcon());
		StatContext.getInstance().refreshStat(stat);	
		// Anything other than a HashVO array, such as a null reply, leaves the tab empty.
		Object vos=this.callRemoteMethod("queryAwrLog", new Class[]{String.class}, new String[]{datasourcename});
		if(vos instanceof HashVO[]){
			HashVO[] voin=(HashVO[])vos;
			updateVosCurIdx(voin);
		}
	}
	
	private void initDatasourcename(){
		int  index =dburl.lastIndexOf(":");
		if(index!=-1){
			instance_name=dburl.substring(index+1);
		}
	}
	
	/**
	 * Matches the button's name against the labels AwrController creates; the parent "快照" and any
	 * other button fall through with no action.
	 */
	public void buttonClicked(ButtonEvent be)
	{
		if (be.getButtonObject().getName().equals("调度配置"))
		{
			awrConfig();		
		}else if(be.getButtonObject().getName().equals("查询快照")){
			querySnapshot();
		}else if(be.getButtonObject().getName().equals("生成快照")){
			generateSnapshot();
		}else if(be.getButtonObject().getName().equals("生成awr")){
			generateAwr();
		}else if(be.getButtonObject().getName().equals("刷新")){
			refresh();
		}	
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see nc.monitor.ui.pub.DefaultEventHandler#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getActionCommand().equals("打开报告")){
			onOpenReport();
		}else if(e.getActionCommand().equals("下载报告")){
			onSaveReport();
		}
	}
	
	/**
	 * The dialog is modal, so this call returns only after it closes.
	 */
	private void awrConfig(){
		
		AwrScheduleDialog dialog=new AwrScheduleDialog();
		dialog.setLocationRelativeTo(mf);
	    dialog.setModal(true);
	    dialog.setVisible(true);
	}
	
	/**
	 * 查询快照
	 */
	private void querySnapshot(){	
		// A non-array result, including null, leaves vos null, and the dialog then shows an empty
		// table.
		Object result=callRemoteMethod("querySnapshotBydatasource", new Class[]{String.class,String.class},new String[]{datasourcename,instance_name});
		HashVO[] vos=null;
		if(result instanceof HashVO[]){
		    vos=(HashVO[])result;
		}
		SnapshotDialog dialog=new SnapshotDialog(vos);
		dialog.setVisible(true);
	}
	
	/**
	 * 生成快照
	 */
	private void generateSnapshot(){
		try {
			// Runs the remote genarateSnapshot under a progress message. Only a Boolean result
			// produces a message, and any exception ends the call without feedback.
			Object issuccess=LongTimeTask.procclongTime(mf, "正在生成snapshot,请稍后......", "awrcentral", "genarateSnapshot", new Class[]{String.class}, new String[]{datasourcename}, getDomain(domain));
			if(issuccess instanceof Boolean){
				Boolean result=(Boolean)issuccess;
				if(result){
					JOptionPane.showMessageDialog(mf, "生成快照成功");
				}else{
					JOptionPane.showMessageDialog(mf, "生成快照失败");
				}
			} 
		} catch (Exception e1) {
		
		} 
		
	}
	
	/**
	 * 刷新当前表格面板数据
	 */
	private void refresh(){
		// Same query as at the end of setServiceResource; the sorted rows replace the tab's
		// contents.
		Object vos=this.callRemoteMethod("queryAwrLog", new Class[]{String.class}, new String[]{datasourcename});
		if(vos instanceof HashVO[]){
			HashVO[] voin=(HashVO[])vos;
			updateVosCurIdx(voin);
		}	
	}
	/**
	 * 生成awr报告
	 */
	private void generateAwr(){
		// Modal; its OK handler starts the report and refreshes the log before the dialog closes
		// and this call returns.
		GenerateAwrDialog dialog=new GenerateAwrDialog();    
	    dialog.setVisible(true);
	}
	
	/**
	 * Fetches the selected row's report from the server, writes it under the working directory,
	 * opens it with the desktop's default application and deletes it ten seconds later.
	 */
	private void onOpenReport(){
		HashVO 	selVO = getBodySelectRowVO();
		if (Toolkit.isEmpty(selVO))
		{
			JOptionPane.showMessageDialog(mf, "请选中表体某一行报告");
			return;
		}
		// The "filename" column names the report on the server; an empty name ends the method
		// quietly.
		String awrname=selVO.getStringValue("filename");
		if(Toolkit.isEmpty(awrname)){
			return;
		}
		// A null reply ends quietly; any other reply is cast to FileVO.
		Object awrFile=this.callRemoteMethod("downLoadAwr", new Class[]{String.class,String.class}, new String[]{datasourcename,awrname});
		if(awrFile==null){
			return ;
		}
		FileVO contentvo=(FileVO)awrFile;
		String tmpBasedir = "./tmp";
		// The name is appended to "./tmp" with no separator, so "r.html" becomes "./tmpr.html".
		File file=new File(tmpBasedir+awrname);
		try {
			// Canonical paths resolve ".." and links; if the result does not begin with the
			// canonical text of "./tmp", nothing is written.
			if(!file.getCanonicalPath().startsWith(new File(tmpBasedir).getCanonicalPath())){
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// Creates any missing parent directories before the file itself.
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}
		// The absolute path is used so the write and the open below name the same file.
		Toolkit.writeFile(file.getAbsolutePath(), contentvo.getContent());
		try {
			// If the open throws, the deletion thread is never started, the file stays, and the
			// user is told to open it from its address.
			Desktop.getDesktop().open(file.getAbsoluteFile());
			new Thread() {
				public void run() {
					try {
						// Waits 10 s on its own thread so the opener can read the file before it
						// is deleted; on an open failure the file is kept.
						Thread.sleep(10*1000);
					} catch (InterruptedException e) {
						
						e.printStackTrace();
					}
					// Runs even when the sleep is interrupted.
					file.delete();
				}
			}.start();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(mf, "打开报告失败，请将报告地址复制到浏览器中打开");
		}
		
		
	}
	
	/**
	 * Reads the selected row of the work-pane table and asks its HashVOTableModel for that row's
	 * HashVO; with no selection a prompt is shown first.
	 */
	private HashVO getBodySelectRowVO()
	{
		int selectrow = StatContext.getInstance().getWorkPane().getTable().getJTable().getSelectedRow();
		if (selectrow < 0)
		{
			JOptionPane.showMessageDialog(mf, "请选择一行");
		}
		HashVOTableModel tm = (HashVOTableModel) StatContext.getInstance().getWorkPane().getTable().getJTable().getModel();
		HashVO selVO = tm.getVoByrow(selectrow);
		return selVO;
	}
	
	/**
	 * Lets the user pick a directory and writes the selected row's report into it under the name
	 * the server returns.
	 */
	private void onSaveReport(){
		HashVO 	selVO = getBodySelectRowVO();
		if (Toolkit.isEmpty(selVO))
		{
			JOptionPane.showMessageDialog(mf, "请选中表体一行或多行报告");
			return;
		}
		
		JFileChooser chooser = new JFileChooser(filebase); 
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogTitle("选择AWR报告保存路径");
		int returnVal = chooser.showOpenDialog(mf);
		// A cancelled dialog gives no file or a non-approve code; either check ends the method
		// without a message.
		File file = chooser.getSelectedFile();
		if(file==null){
			return;
		}
		if(returnVal!=JFileChooser.APPROVE_OPTION){
			return ;
		}
		// Stored before the download, so the next dialog opens here even if the download fails.
		filebase = file.getAbsolutePath();		
		String awrname=selVO.getStringValue("filename");
		Object awrFile=this.callRemoteMethod("downLoadAwr", new Class[]{String.class,String.class}, new String[]{datasourcename,awrname});	
		if(awrFile!=null){
			FileVO vo=(FileVO)awrFile;
			try {
				// Resolves the server's file name inside the chosen directory; a name whose
				// canonical parent is not that directory, such as one containing "../" or a
				// subfolder, is refused with "下载失败".
				File destFile=new File(filebase, vo.getName()).getCanonicalFile();
				if(destFile.getParentFile()==null||!destFile.getParentFile().equals(new File(filebase).getCanonicalFile())){
					JOptionPane.showMessageDialog(mf, "下载失败");
					return;
				}
			} catch (IOException e) {
				JOptionPane.showMessageDialog(mf, "下载失败");
				return;
			}
			String destPath=filebase;
			// The write uses the plain joined path that passed the check above.
			destPath+="/"+vo.getName();
			Toolkit.writeFile(destPath, vo.getContent());
			JOptionPane.showMessageDialog(mf, "下载完成");
		}else{
			JOptionPane.showMessageDialog(mf, "下载失败");
		}
	}
	
	
	
	
	/**
	 * Sorts in place, because Arrays.asList writes through to the array, by the "ts" string in
	 * descending order, so timestamps in one fixed format come out newest first. A null or empty
	 * array leaves the pane unchanged.
	 */
	private void updateVosCurIdx(HashVO[] vos){
		if(Toolkit.isEmpty(vos)){
			return;
		}
		Collections.sort(Arrays.asList(vos), new Comparator<HashVO>(){
			public int compare(HashVO o1, HashVO o2) {
					String ts1=(String)o1.getAttributeValue("ts");
					String ts2=(String)o2.getAttributeValue("ts");
				return ts2.compareTo(ts1);
			}	
		});		
		 StatContext.getInstance().getWorkPane().updateVosCurIdx(vos);
	}
	
	/**
	 * Modal dialog listing snapshots in three string columns filled from snap_id,
	 * begin_interval_time and end_interval_time.
	 */
	class SnapshotDialog extends JDialog{
		private JTable table=null;
		private JScrollPane scrollPane=null;
		private final String[] tableHeader={"snapshotid","begintime","endtime"};
		private HashVO[] vos=null;
		private JPanel centerPanel=null;
		
		public SnapshotDialog(HashVO[] vos){
			this.vos=vos;
			this.setTitle("snapshot查看");
			this.setPreferredSize(new Dimension(600, 400));
			this.setSize(getPreferredSize());
			this.setLocationRelativeTo(mf);
			// Building the scroll pane creates the table and fills its model in the same step.
			this.add(getScrollPanel(),BorderLayout.CENTER);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.setModal(true);	
		}
		
		private JPanel getCenterPanel() {
			if(centerPanel==null){
				centerPanel=new JPanel();
				centerPanel.add(getScrollPanel(),BorderLayout.CENTER);
			}
			
			return centerPanel;
		}
		
		private JScrollPane getScrollPanel(){
			if(scrollPane==null){
				scrollPane=new JScrollPane();
				scrollPane.setViewportView(getTable());
				scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			}
			return scrollPane;
		}
		
		/**
		 * Created once, and its model is filled from vos right after creation.
		 */
		private JTable getTable(){
			if(table==null){
				table=new JTable();
				updateTableVo();
			}
			return table;
		}
		
		 class SnapshotTableModel extends AbstractTableModel{
				
				private String[] columnames=null;
				private Object[][] data=null;
				
				public SnapshotTableModel(String[] columnames,Object[][] data){
					this.columnames=columnames;
					this.data=data;			
				}
			    /**
			     * Returns null for -1, the value JTable reports when no row is selected.
			     */
			    public Object[] getDataByRowid(int rowid){
			    	if(data==null||rowid==-1){
			    		return null;
			    	}
			    	return data[rowid];
			    }
				@Override
				public int getRowCount() {
					if(data!=null){
						return data.length;
					}
					return 0;
				}
	
				@Override
				public int getColumnCount() {
					// The count comes from the header, so wider row arrays show only their first
					// three entries.
					return columnames.length;
				}
				
				public String getColumnName(int column) {
					 return columnames[column];
				}
					
				@Override
				public Class getColumnClass(int columnIndex) {
	
					return String.class;
				}
	
				@Override
				public Object getValueAt(int rowIndex, int columnIndex) {
					if(data!=null){
						return data[rowIndex][columnIndex];
					}
					
					return null;
				}
				@Override
				public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
					// AbstractTableModel cells are not editable by default, so the table itself
					// does not call this.
					data[rowIndex][columnIndex]=aValue;
					
				}		
		}
		 
		 private void updateTableVo(){			
			// Null or empty input still gets a model with headers, which reports zero rows.
			if(vos==null||vos.length<=0){
				table.setModel(new SnapshotTableModel(this.tableHeader, null));
				return;
			}
			Object[][] tabledata=new Object[vos.length][];
			int i=0;
			for(HashVO vo:vos){
				// Each row has thirteen slots, of which only the first three are filled and
				// displayed.
				Object[] obj=new Object[13];
				obj[0]=vo.getStringValue("snap_id");
				obj[1]=vo.getStringValue("begin_interval_time");
				obj[2]=vo.getStringValue("end_interval_time");
				tabledata[i]=obj;
				i++;
			}
			SnapshotTableModel model=new SnapshotTableModel(this.tableHeader, tabledata);
			table.setModel(model);		
		 }   	
	}
	
	 /**
	  * Modal form taking begin and end snapshot ids and a remark of at most ten characters, then
	  * asking the server to build the report.
	  */
	 class GenerateAwrDialog extends JDialog implements ActionListener{
			
		private final JPanel centerPanel=null;
		private JTextField dayTextField=null;
		private JTextField begin_snap=null;
		private JTextField end_snap=null;
		private JTextField remark=null;
		private  JButton okBtn=null;
		private JButton cancelBtn=null;	
		
		public GenerateAwrDialog(){
			this.setTitle("生成AWR报告");
			this.setPreferredSize(new Dimension(326, 272));
			this.setSize(getPreferredSize());
			this.setLocationRelativeTo(mf);
			initCententPanel();		
		    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.setModal(true);	
		} 
		
		private void initCententPanel(){
			// Absolute layout: every component below is placed by setBounds inside the 326x272
			// dialog.
			getContentPane().setLayout(null);
			
			final JPanel panel = new JPanel();
			panel.setBounds(0, 10, 10, 263);
			getContentPane().add(panel);
			
			final JPanel panel_1 = new JPanel();
			panel_1.setBounds(0, 0, 442, 10);
			getContentPane().add(panel_1);
			
			final JPanel panel_2 = new JPanel();
			panel_2.setBounds(43, 109, 215, 79);
			getContentPane().add(panel_2);
			panel_2.setLayout(null);
			
			JLabel label_1 = new JLabel("备注：不超过10个字");
			label_1.setBounds(0, 10, 128, 15);
			panel_2.add(label_1);
			
			panel_2.add(getRemark());
			
			JLabel label = new JLabel("");
			label.setBounds(215, 198, 54, 15);
			getContentPane().add(label);
			
			final JPanel panel_3 = new JPanel();
			panel_3.setBounds(43, 20, 215, 79);
			getContentPane().add(panel_3);
			panel_3.setLayout(null);
			
			JLabel lblBeginsnap = new JLabel("begin_snap:");
			lblBeginsnap.setBounds(0, 10, 78, 15);
			panel_3.add(lblBeginsnap);
			
			JLabel lblEndsnap = new JLabel("end_snap:");
			lblEndsnap.setBounds(10, 54, 54, 15);
			panel_3.add(lblEndsnap);
			
			panel_3.add(getBeginSnap());
			
			panel_3.add(getEndSnap());
			
			final JPanel panel_4 = new JPanel();
			panel_4.setBounds(43, 198, 215, 39);
			getContentPane().add(panel_4);
			panel_4.setLayout(null);
			
			okBtn = new JButton("确定");
			okBtn.setBounds(28, 10, 59, 25);
			panel_4.add(okBtn);
			okBtn.addActionListener(this);
			cancelBtn = new JButton("取消");
			cancelBtn.setBounds(132, 10, 59, 25);
			cancelBtn.addActionListener(this);
			panel_4.add(cancelBtn);
		}
		
		private JTextField getNumDay(){
			if(dayTextField==null){
				dayTextField=new JTextField();
			}
			return dayTextField;
		}
		private JTextField getBeginSnap(){
			if(begin_snap==null){
				begin_snap=new JTextField();
				begin_snap.setBounds(75, 7, 78, 21);
				begin_snap.setColumns(10);
			}
			return begin_snap;
		}
		
		private JTextField getEndSnap(){
			if(end_snap==null){
				end_snap=new JTextField();
				end_snap.setBounds(75, 51, 78, 21);
				end_snap.setColumns(10);

			}
			return end_snap;
		}
		
		private JTextField getRemark(){
			if(remark==null){
				remark=new JTextField();
				remark.setBounds(10, 35, 195, 34);
				remark.setColumns(10);
			}
			return remark;
		}	
		
		private JPanel getSouthPanel(){
			okBtn = new JButton(LangResUtil.getInstance().getRes("确定"));
			cancelBtn=new JButton(LangResUtil.getInstance().getRes("退出"));
			okBtn.setPreferredSize(new Dimension(80, 20));
			cancelBtn.setPreferredSize(new Dimension(80, 20));
			okBtn.addActionListener(this);
			cancelBtn.addActionListener(this);		
			JPanel btnPnl=new JPanel();
			btnPnl.setLayout(new FlowLayout(FlowLayout.CENTER,20,10));
			btnPnl.add(okBtn);
			btnPnl.add(cancelBtn);
			return btnPnl;	
		}
		
		public void actionPerformed(ActionEvent e){		
			if(okBtn.equals(e.getSource())){
				String begin_snap=this.getBeginSnap().getText();
				String end_snap=this.getEndSnap().getText();
				String remark=this.getRemark().getText();
				// Length counts Java chars, so the ten-character limit applies to UTF-16 code
				// units.
				if(remark!=null&&remark.length()>10){
					JOptionPane.showMessageDialog(mf, "备注长度不能超过10个字！");
					return ;
				}
				try {				
					// Non-numeric ids throw NumberFormatException, whose message is shown, and the
					// remote call is skipped.
					int begin_snap_id=Integer.parseInt(begin_snap);
					int end_snap_id=Integer.parseInt(end_snap);
					// The int ids are boxed into the Object array and matched against the
					// int.class parameter types.
					LongTimeTask.procclongTime(mf, "正在生成awr报告，请稍后......", "awrcentral", "generateAwr", new Class[]{int.class,int.class,String.class,String.class,String.class}, new Object[]{begin_snap_id,end_snap_id,datasourcename,instance_name,remark}, getDomain(domain));	
				} catch (Exception e1) {
					JOptionPane.showMessageDialog(mf, e1.getMessage());																	
				} 
				// Runs after success and failure alike, and the dialog then closes.
				refresh();
				 this.dispose();		
			}else{
				// Any other source, the cancel button, only closes the dialog.
				this.dispose();
			}		
		}
	 }
	
	/**
	 * Wraps one call to the "awrcentral" service with the current resource and returns whatever
	 * URLCommuniatcor.remoteCall gives back; callers test the type of that result themselves.
	 */
	public Object callRemoteMethod(String method,Class<?>[] paramTypes,Object[] params){
		RequestInfo request=new RequestInfo();
		// The request takes its domain from ResourceManager, while the URL comes from getDomain,
		// which also handles a null domain name.
		request.setDomain(ResourceManager.getInstance().getDomain(domain));
		request.setServiceName("awrcentral");
		request.setMethodName(method);
		request.setParameter(params);
		request.setParametertypes(paramTypes);
		request.setResource(resource);
		return URLCommuniatcor.remoteCall(request, getDomain(domain).getRequestURL());
	}
	
	/**
	 * A null name falls back to the inherited getDomain(); otherwise the name is looked up in
	 * ResourceManager.
	 */
	public Domain getDomain(String domainName){
		if(domainName==null){
		    return getDomain();
		}else{
		    return ResourceManager.getInstance().getDomain(domainName);
		}
    } 
	
	/**
	 * Separate entry point that only runs "cmd.exe /c start" and takes no part in the handler.
	 */
	public static void main(String[] args) {
		try {
			Runtime.getRuntime().exec("cmd.exe /c start ");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
