/*
 * Builds the client monitoring view and shows command results. setServiceResource creates a
 * ClientMonitorPanel wired back to this handler. It adds that panel and an empty result tab to the
 * shared work pane and then registers a Stat. updateMsg writes each reply into the current footer
 * tab.
 */
package nc.monitor.ui.clientonline;

import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.lang.LangResUtil;

public class ClientOnlineEventHandler extends DefaultEventHandler
{

    @Override
    public void setServiceResource(String domain, ServiceResource resource, IClientController controller)
    {
        String title = LangResUtil.getInstance().getRes("客户端实时监控");
        title = StatContext.getInstance().getTitle(title);
        // Passing this handler lets the panel call updateMsg with each reply.
        this.graghPanel = new ClientMonitorPanel(this);
        StatContext.getInstance().getWorkPane().insertPanel(graghPanel, LangResUtil.getInstance().getRes("客户端实时监控"), true);
        StatContext.getInstance().getWorkPane().getFootTabbedPane().insertText("", LangResUtil.getInstance().getRes("监控结果"), false, controller.getIcon());
        // Sets the split divider near the panel's height so the result tab gets the remaining
        // space.
        StatContext.getInstance().getWorkPane().getSplit().setDividerLocation(100);
        Stat stat = new Stat();
        stat.setTitle(title);
        stat.setHelpMsg(title);
        stat.setController(controller == null ? new ClientOnLineController() : controller);
        StatContext.getInstance().refreshStat(stat);
    }

    public void updateMsg(String msg){
        StatContext.getInstance().getWorkPane().getFootTabbedPane().updateTextCurIdex(msg);
        // Moving the caret to the start shows each new result from its first line.
        StatContext.getInstance().getWorkPane().getFootTabbedPane().getEditor().getJTextArea().setCaretPosition(0);
    }


}
