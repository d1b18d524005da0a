/*
 * Runs one remote service call on a worker thread while a banner dialog asks the user to wait.
 * procclongTime builds a BannerDialog and hands it to a WorkThread, which sends a RequestInfo
 * through URLCommuniatcor.remoteCall. It then polls the thread's run state, and if the call
 * outlasts a delay it shows the banner modally and joins the thread. The worker stores its result
 * or exception, then closes the banner on the event thread through DoCloseDlg. showHintMsg changes
 * the text of the current banner through the shared static field.
 */
package nc.ui.pub;

import java.awt.Container;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nc.monitor.pub.Toolkit;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.Domain;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.beans.UIDialog;

public class LongTimeTask {
	
	/**
	 * Set by procclongTime, cleared in its finally and read by showHintMsg, so hints reach only
	 * the banner of the most recent call.
	 */
	private static BannerDialog m_dlgBanner = null;
	
	
	public static class DoCloseDlg implements Runnable {
	    UIDialog dlg = null;
	    DoCloseDlg(UIDialog adlg)
	    {
	      this.dlg = adlg;
	    }
	    /**
	     * Hides, calls closeOK and disposes the dialog, in that order; a null dialog is ignored.
	     */
	    public void run() {
	      if (this.dlg != null) {
	        this.dlg.setVisible(false);
	        this.dlg.closeOK();
	        this.dlg.dispose();
	      }
	    }
	  }
	
	/**
	 * Posted with invokeLater so the banner text changes on the event thread.
	 */
	private static class RunMsg implements Runnable
	{
		private BannerDialog dlg = null;
		private String msg = null;
		RunMsg(BannerDialog adlg,String aMsg)
		{
			this.dlg = adlg;
			this.msg = aMsg;
		}
		public void run()
		{
			if (this.dlg != null)
				this.dlg.setStartText(msg);
		}
	}
	
	public static class WorkThread extends java.lang.Thread
	{
		/**
		 * Stop is both the initial state and the normal end state; Interrupted marks a remote call
		 * that threw, with the exception kept in ex.
		 */
		public static final int Interrupted = -1;
		public static final int Run = 1;
		public static final int Stop = 0;
		private int runstate = Stop;
		private Exception ex = null;
		private Object resultobj = null;
		private String methodname;
		private Class<?>[] ParameterTypes;
		private Object[] ParameterValues;
		private UIDialog digui;
		private Domain domain;
		private String serviceName;
		
		public Object getResult()
		{
			return this.resultobj;
		}
		
		public Exception getException()
		{
			return this.ex;
		}
		public WorkThread(UIDialog digui,String serviceName,String methodname,Class<?>[] ParameterTypes,Object[] ParameterValues,Domain domain)
		{
			super();
			this.digui = digui;
			this.methodname = methodname;
			this.ParameterTypes = ParameterTypes;
			this.ParameterValues = ParameterValues;
			this.domain = domain;
			this.serviceName = serviceName;
		}
		
		public void run()
		{
			this.runstate = Run;
			ex = null;
			resultobj = null;
			try
			{
				  RequestInfo request = new RequestInfo();
				  request.setDomain(domain);
				  request.setMethodName(this.methodname);
				  request.setServiceName(serviceName);
				  // Values and types are attached only when Toolkit.isEmpty reports them
				  // non-empty, so a call without arguments leaves them unset on the request.
				  if (!Toolkit.isEmpty(this.ParameterValues))
					  request.setParameter(this.ParameterValues);
				  if (!Toolkit.isEmpty(this.ParameterTypes))
					  request.setParametertypes(this.ParameterTypes);
				  resultobj = URLCommuniatcor.remoteCall(request,domain.getRequestURL());				
				// The result is stored before the state leaves Run, and the polling loop in
				// procclongTime waits for that change before reading getResult.
				this.runstate = Stop;
			}
			catch(Exception ex)
			{
				this.resultobj = null;
				this.ex = ex;
				this.runstate = Interrupted;
			}
			finally
			{
				// Always queues the close on the event thread; a banner that is about to show is
				// closed once it appears, and one that never shows is simply disposed.
				if (this.digui!=null)
				{
				      try
				          {
				            // invokeAndWait blocks this worker until DoCloseDlg has run on the
				            // event thread.
				            javax.swing.SwingUtilities.invokeAndWait(new DoCloseDlg(this.digui));
				          }
				          catch (Exception ee)
				          {
				        	  ee.printStackTrace();
				        }
				}
			}
		}
		public int getRunState()
		{
			return this.runstate;
		}
		public synchronized void setRunState(int istate)
		{
			this.runstate = istate;
		}
	}
	
	/**
	 * Returns the remote result, or null when the call failed; the worker's exception is only
	 * printed, not rethrown.
	 */
	public static Object procclongTime(Container containter,String msg,String serviceName,String methodname,
			 Class<?>[] parameterTypes,Object[] parameterValues,Domain domain) throws Exception{
		
		Object oret = null;
		long idelay = 1000;
		m_dlgBanner = new BannerDialog(containter);
		// A null or blank message falls back to the default wait text.
		if (msg == null || msg.trim().length() <= 0)
		{
			msg = "正在操作，请等待...";
		}
		m_dlgBanner.setStartText(msg);
		WorkThread taskwork = new WorkThread(m_dlgBanner, serviceName, methodname, parameterTypes, parameterValues, domain);
		boolean isshow = false;
		try
		{
			long icur = System.currentTimeMillis();
			long istart = System.currentTimeMillis();
			// Set to Run before start() so the loop below does not see the initial Stop and exit
			// before the worker begins.
			taskwork.setRunState(WorkThread.Run);
			taskwork.start();
			while (taskwork.getRunState() == WorkThread.Run)
			{
				// The banner shows only after more than idelay (1000 ms); with polls 200 ms apart
				// it first appears about 1200 ms in, and a call that ends earlier returns without
				// it. After showModal the worker is joined and the loop left.
				if ((icur - istart) > idelay && !isshow)
				{
					m_dlgBanner.showModal();
					isshow = true;
					taskwork.join();
					break;
				}
				if (taskwork.getRunState() != WorkThread.Run)
				{
					break;
				}
				Thread.sleep(200);
				icur = System.currentTimeMillis();
			}
			oret = taskwork.getResult();
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
		    // Failures while waiting, such as an interrupted sleep or join, are reported over the
		    // main frame from StatContext.
		    JOptionPane.showMessageDialog(StatContext.getInstance().getMf(), e1.getMessage());
		}
		finally
		{
		    // Clearing the field makes later showHintMsg calls do nothing until the next call
		    // starts.
		    if (m_dlgBanner != null && m_dlgBanner.isVisible())
		    	m_dlgBanner.closeOK();
		    m_dlgBanner = null;
		}
		if (taskwork.getException() != null)
		{
			taskwork.getException().printStackTrace();
		}
		return oret;
	}
	
	/**
	 * 显示提示消息
	 * @param msg
	 */
	public static void showHintMsg(String msg)
	{
		// Does nothing unless a procclongTime call is under way.
		if (m_dlgBanner == null)
			return;
		try
		{
			javax.swing.SwingUtilities.invokeLater(new RunMsg(m_dlgBanner, msg));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
