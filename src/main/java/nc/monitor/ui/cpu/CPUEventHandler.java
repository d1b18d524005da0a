/*
 * Drives the CPU monitor tab. setServiceResource opens a work-pane tab for one resource and
 * registers it as a Stat, then fetches per-CPU usage from the remote cpumonitor service. It then
 * builds one line chart per CPU and starts a 5-second auto-refresh. Every refresh goes through
 * updateCpuData, which adds a derived busy value (user + wait) to each row and pushes the rows
 * into both the chart models and the table. The domain and resource fields must be set before
 * updateCpuData runs, and showImage reads the rows the table already holds.
 */
package nc.monitor.ui.cpu;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.chartdirector.ChartType;
import nc.monitor.ui.chartdirector.ChartViewerModel;
import nc.monitor.ui.chartdirector.ChartViewerPanel;
import nc.monitor.ui.chartdirector.LineChartViewer;
import nc.monitor.ui.graph.IDataModel;
import nc.monitor.ui.graph.LineChartPanel;
import nc.monitor.ui.pub.ComponentCreator;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.HashVOTableModel;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.Refresher;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.TablePanel;
import nc.monitor.ui.pub.WorkTabbedPane;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;

public class CPUEventHandler extends DefaultEventHandler
{
    private TablePanel tp = null;
    private ServiceResource resource = null;
    private String domain = null;
    private WorkTabbedPane workPane = null;

    @Override
    public void setServiceResource(String domain, ServiceResource resource, IClientController controller)
    {
        this.domain = domain;
        this.resource = resource;
        // The tab and the Stat are both named with the value StatContext.getTitle returns for the
        // resource name plus "-cpu".
        String title = resource.getDisplayName() + "-cpu";

        title = StatContext.getInstance().getTitle(title);
        StatContext.getInstance().getWorkPane().insertVOs(null, title, true, null, controller.getIcon());
        // Only the fields set here are passed to refreshStat; startRefresh later reads the event
        // handler and refresher back through getCurStat.
        Stat stat = new Stat();
        stat.setTitle(title);
        stat.setResource(resource);
        stat.setController(controller);
        stat.setHelpMsg(title);
        stat.setDomain(domain);
        StatContext.getInstance().refreshStat(stat);

        tp = StatContext.getInstance().getWorkPane().getTable();
        workPane = StatContext.getInstance().getWorkPane();
        workPane.getSplit().setDividerLocation(250);
        // Order matters: updateCpuData fills the table that showImage reads to decide how many
        // charts to build, and auto-refresh starts only after both steps.
        updateCpuData();
        showImage();

        startRefresh();

    }

    private void startRefresh()
    {
        // Any refresher already attached to the current Stat is told to stop running before a new
        // one replaces it.
        Refresher refresher = StatContext.getInstance().getCurStat().getRefresher();
        if (refresher != null)
            refresher.setRun(false);

        // The new refresher is bound to the current Stat's event handler and stored on that Stat
        // through a Stat that carries only the refresher; its interval of 5 is set before start.
        refresher = new Refresher(StatContext.getInstance().getCurStat().getEventHandler());
        Stat stat = new Stat();
        stat.setRefresher(refresher);
        StatContext.getInstance().getCurStat().refreshStat(stat);

        refresher.setInterval(5);
        refresher.setRun(true);
        refresher.start();

    }

    public void updateCpuData()
    {
        RequestInfo request = new RequestInfo();
        request.setDomain(ResourceManager.getInstance().getDomain(domain));
        request.setServiceName("cpumonitor");
        request.setMethodName("getCurStat");
        request.setResource(resource);

        HashVO vos[] = null;

        // Failure comes back as a returned RemoteException, not a thrown one; its text is shown
        // and the method returns, so table and charts keep their previous data.
        Object result = URLCommuniatcor.remoteCall(request, getDomain(domain).getRequestURL());
        if (result instanceof RemoteException)
        {
            JOptionPane.showMessageDialog(mf, result.toString());
            return;
        }
        vos = (HashVO[]) result;

        // busy is derived per row as user + wait; for example, user 12.5 and wait 3.0 give "15.5".
        // It is stored as a string attribute so it can be read like the other columns.
        for (int i = 0; i < vos.length; i++)
        {
            double busy = vos[i].getDoubleValue("user").doubleValue() + vos[i].getDoubleValue("wait").doubleValue();
            vos[i].setAttributeValue("busy", String.valueOf(busy));
        }
        // Feeds each row's busy value into the chart model registered under its CPU id, then
        // replaces the rows shown in tp.
        super.updateModel(vos, new String[] { "busy" }, "cpuid");

        StatContext.getInstance().getWorkPane().updateVosByTp(tp, vos);
    }

    /* (non-Javadoc)
     * @see nc.monitor.ui.pub.DefaultEventHandler#buttonClicked(nc.ui.pub.ButtonEvent)
     */
    @Override
    public void buttonClicked(ButtonEvent be)
    {
        // Buttons are identified only by comparing their names with the localized strings used in
        // CPUController; any other button falls through and does nothing.
        if (be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("刷新")))
        {
            this.updateCpuData();
            return;
        }
        if (be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("清空")))
        {
            StatContext.getInstance().getWorkPane().updateVosCurIdx(null);
            return;
        }
        if (be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("自动刷新设置")))
        {
            doRefreshAutoSet();
            return;
        }
    }

    private void showImage()
    {
        JTable table = StatContext.getInstance().getWorkPane().getTable().getJTable();

        HashVOTableModel model = (HashVOTableModel) table.getModel();
        HashVO vos[] = model.getData();

        // With more than 16 CPUs no charts or models are built, and the divider is moved to 700
        // instead of 250.
        if (vos.length > 16)
        {
            workPane.getSplit().setDividerLocation(700);
            return;
        }

        // The monitor.chartstyle system property picks the chart implementation; any value other
        // than "default" uses a grid of LineChartPanel instances.
        String chartStyle = System.getProperty("monitor.chartstyle", "default");

        graghPanel = ComponentCreator.createGraphPanel(this);
        if (chartStyle.equals("default"))
        {
            ChartViewerPanel cpuViewPanel = new ChartViewerPanel();
            cpuViewPanel.setViewNum(vos.length);
            for (int i = 0; i < vos.length; i++)
            {
                String cpu = vos[i].getStringValue("CPUID").toLowerCase();
                // A viewer is created only when addModel returns true for this id.
                boolean isAdd = super.addModel(cpu, getDefaultModel(cpu));
                if (isAdd)
                {
                    LineChartViewer linechart = new LineChartViewer(ChartType.LINE_CHART, cpu, 100.0);
                    linechart.setModel((ChartViewerModel) super.getModel(cpu));
                    cpuViewPanel.addChartViewer(cpu, linechart);
                }
            }

            graghPanel.setLayout(new BorderLayout());
            graghPanel.add(cpuViewPanel);
        }
        else
        {
            // The grid has at most 2 columns and at least 1, with rows = ceil(n / cols); for
            // example, 5 CPUs give 2 columns and 3 rows, 1 CPU gives 1 by 1, and 0 CPUs give 1
            // column and 0 rows.
            int colnum = vos.length > 2 ? 2 : Math.max(vos.length, 1);
            int rows = Math.round((float) Math.ceil((double) vos.length / (double) colnum));
            graghPanel = ComponentCreator.createGraphPanel(this);
            graghPanel.setLayout(new GridLayout(rows, colnum, 3, 3));
            for (int i = 0; i < vos.length; i++)
            {
                String cpu = vos[i].getStringValue("CPUID");
                boolean isAdd = super.addModel(cpu, getDefaultModel(cpu));
                if (isAdd)
                {
                    LineChartPanel linechart = new LineChartPanel();
                    linechart.setDataModel(super.getModel(cpu));
                    graghPanel.add(linechart);
                }
            }
        }
        workPane.getSplit().setDividerLocation(250);
        workPane.getFootTabbedPane().insertPanel(graghPanel, "CPU", false);
        // Pushes the current busy values into the newly added models so the charts show the latest
        // readings before the first refresh.
        super.updateModel(vos, new String[] { "busy" }, "CPUID");

    }

    /**
     * Builds the model for one CPU chart: a single "busy" series with a fixed colour, a maximum
     * value of 100, and the CPU id as its title.
     */
    public IDataModel getDefaultModel(String title)
    {
        Map<String, Integer> colors = new HashMap<String, Integer>();
        colors.put("busy", 65280);
        ChartViewerModel model = new ChartViewerModel(colors);
        model.setMaxValue(100f);
        model.setTitle(title);
        return model;
    }

    /**
     * Auto-refresh entry point; it only re-fetches data through updateCpuData, so the charts built
     * in showImage are reused, not rebuilt.
     */
    @Override
    public void doRefresh()
    {
        updateCpuData();
    }
}
