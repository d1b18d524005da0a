/*
 * Drives the VTune panel by sending requests to the remote "vtune" service and showing the replies
 * in the shared work pane table. setServiceResource has to run first: it stores the domain and
 * resource that every later request uses, builds the table and loads the log list. Toolbar clicks
 * and popup actions are dispatched by comparing localized labels. They run an analysis on a
 * background thread, reload the log, or fetch the selected row's file into a local temp folder and
 * open it.
 */
package nc.monitor.ui.vtune;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;

import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.ComponentCreator;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;

/**
 * VTune监控事件
 * 
 */
public class VTuneEventHandler extends DefaultEventHandler
{
	/**
	 * Both fields stay null until setServiceResource runs, and every request built in this class
	 * reads them.
	 */
	private ServiceResource resource = null;
	private String domain = null;

	@Override
	public void setServiceResource(String domain, ServiceResource resource,
			IClientController controller) 
	{
		this.domain = domain;
		this.resource = resource;
		String title = resource.getDisplayName() + "-VTUNE";
		title = StatContext.getInstance().getTitle(title);

		// Inserts an empty table under the title. Its popup menu takes its entries from
		// VTuneController and sends their actions back to this handler.
		StatContext.getInstance().getWorkPane().insertVOs(
				null,
				title,
				false,
				ComponentCreator.createPopMenu(new VTuneController().getPopFunctions(), this),
				controller.getIcon());

		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setResource(resource);
		stat.setController(controller);
		stat.setHelpMsg(title);
		stat.setDomain(domain);
		StatContext.getInstance().refreshStat(stat);
		// Loads the existing log rows at once, so the new table does not start empty.
		queryHistory();
	}

	public void actionPerformed(ActionEvent e) 
	{
		String name = e.getActionCommand();
		if (name.equals(LangResUtil.getInstance().getRes("打开文件")))
		{
			openFile();
			return;
		}
		
	}

	public void buttonClicked(ButtonEvent be) 
	{
		if (be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("刷新")))
		{
			queryHistory();
			return;
		}
		//执行分析
		if (be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("执行分析")))
		{

			// The dialog is modal, so setVisible blocks until OK or Cancel hides it. Closing it
			// through the window frame leaves isOK false, which counts as a cancel.
			final VTuneSetDlg dlg = new VTuneSetDlg(mf);
			dlg.setModal(true);
			dlg.setVisible(true);
			if (!dlg.isOK())
			{
				return;
			}
			// The analysis request runs on its own thread so the UI is not blocked while it waits.
			// Its reply is ignored; results appear only after a later refresh.
			Thread t = new Thread(){
				public void run() 
				{
					exec(dlg);		

				}
			};
			t.start();
			
			JOptionPane.showMessageDialog(mf,LangResUtil.getInstance().getRes(" 此过程时间较长,请等待一段时间在刷新看分析结果!"));    
			
			return;
		}
		if (be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("打开文件")))
		{
			openFile();
			return;
		}
	}
	/**
	 * 打开文件
	 * 
	 */
	private void openFile()
	{
		int iSelRow = StatContext.getInstance().getWorkPane().getTable().getJTable()
				.getSelectedRow();
		if (iSelRow < 0)
		{
			return;
		}
		HashVOTableModel tm = (HashVOTableModel) StatContext.getInstance()
				.getWorkPane().getTable().getJTable().getModel();
		HashVO voSel = tm.getVoByrow(iSelRow);
		//文件名
		String fileName = voSel.getStringValue("filename");
		RequestInfo request = new RequestInfo();
		
		request.setDomain(ResourceManager.getInstance().getDomain(domain));
		request.setServiceName("vtune");
		request.setMethodName("getFile");
		request.setParameter(new Object[]{fileName});
		request.setParametertypes(new Class[]{String.class});
		request.setResource(resource);
		// The service replies with the file contents, which are cast to a byte array when written
		// below.
		Object res = URLCommuniatcor.remoteCall(request, getDomain(domain).getRequestURL());
		
		if (Toolkit.isEmpty(res))
		{
			return;
		}
		//创建临时目录
		File filetemp = new File("./temp");
		if (!filetemp.exists())
		{
			filetemp.mkdir();
		}
		//创建临时文件
		if (Toolkit.isEmpty(fileName))
		{
			return;
		}
		// Only the last path element is kept, e.g. "/logs/r1.csv" becomes temp/r1.csv. Names that
		// reduce to empty, "." or ".." end the method without writing.
		String baseName = new File(fileName).getName();
		if (baseName.length() == 0 || baseName.equals(".") || baseName.equals(".."))
		{
			return;
		}
		File tempFile = new File(filetemp, baseName);
		try
		{
			File tempDir = filetemp.getCanonicalFile();
			File target = tempFile.getCanonicalFile();
			// After both paths are made canonical, the target has to sit directly inside the temp
			// folder; otherwise nothing is written or opened.
			if (!tempDir.equals(target.getParentFile()))
			{
				return;
			}
			Toolkit.writeFile(tempFile.getPath(), (byte[])res);
			Desktop.getDesktop().open(target);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
	}
	/**
	 * 根据设置执行 vtune 收集信息
	 * 
	 */
	private void exec(VTuneSetDlg dlg)
	{
		RequestInfo request = new RequestInfo();
		request.setDomain(ResourceManager.getInstance().getDomain(domain));
		request.setServiceName("vtune");
		request.setMethodName("runVtune");
		// Argument order is duration, sleep, times, matching the three int types declared on the
		// next line.
		request.setParameter(new Object[]{dlg.getDuration(),dlg.getSleep(),dlg.getTimes()});
		request.setParametertypes(new Class[]{int.class,int.class,int.class});
		request.setResource(resource);
		URLCommuniatcor.remoteCall(request, getDomain(domain).getRequestURL());
		
	}
	/**
	 * 查询执行日志
	 * 
	 */
	private void queryHistory()
	{
		RequestInfo request = new RequestInfo();
		request.setDomain(ResourceManager.getInstance().getDomain(domain));
		request.setServiceName("vtune");
		request.setMethodName("queryLog");
		request.setResource(resource);
		Object res = URLCommuniatcor.remoteCall(request, getDomain(domain).getRequestURL());
		if (Toolkit.isEmpty(res))
		{
			return;
		}
		// Only a HashVO[] reply replaces the rows of the current table; any other reply leaves the
		// table unchanged.
		if (res instanceof HashVO[])
		{
			StatContext.getInstance().getWorkPane()
			.updateVosCurIdx((HashVO[]) res);
		}
	}
}
