/*
 * Builds and drives the domain overview tab, which holds five monitor portals arranged in a
 * MultiFramePanel. setServiceResource creates the tab's Stat and controller, adds the lazily built
 * panel to the work pane and starts a Refresher at interval 10. getMfp creates one portal per
 * title through PortalFactory, then either restores a saved layout from
 * IConfigConst.INTERFRAME_FILE or builds the default one in initMfp. The portals map, keyed by
 * title, is shared by layout building, getInternalComp and doRefresh. Closing the tab stops the
 * refresher.
 */
package nc.monitor.ui.chartdirector.portal;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.UIManager;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.IConfigConst;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.chartdirector.ChartViewerModel;
import nc.monitor.ui.chartdirector.globalview.GlobalViewController;
import nc.monitor.ui.graph.IDataModel;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.Refresher;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatChangeListener;
import nc.monitor.ui.pub.StatContext;
import nc.monitor.ui.pub.WorkChangeEvent;
import nc.monitor.ui.pub.interframe.MultiFramePanel;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;

public class GlobalViewEventhandlerNew extends DefaultEventHandler implements StatChangeListener {
    private MultiFramePanel mfp;
    /**
     * Keyed by the PORTAL_TITLE constants; the MultiFramePanel asks for components by these
     * titles, so a renamed title must match the saved layout file.
     */
    private Map<String, IMonitorPortal> portals = new HashMap<String, IMonitorPortal>();

    private static final String PORTAL_TITLE_ONLINEUSER = "OnLine User statistics";
    private static final String PORTAL_TITLE_MWSTATE = "MiddleWare status";
    private static final String PORTAL_TITLE_MESSAGE = "Lastest Message";
    private static final String PORTAL_TITLE_DBSESSION ="Database Active Sessions";
    private static final String PORTAL_TITLE_THROUGHPUT = "TPM";
   

    private Refresher refresher = null;

    private int tabindex = 0;
    String domain = null;
    private IClientController controller = null;

    public GlobalViewEventhandlerNew() {
        super();
    }

    /**
     * The cast to GlobalViewController needs any passed-in controller to be of that type; with
     * null a new GlobalViewController is used.
     */
    @Override
	public void setServiceResource(String domain, ServiceResource resource, IClientController controller) {

        this.domain = domain;
        String title = domain + "-" + "overview";
        title = StatContext.getInstance().getTitle(title);
        Stat stat = new Stat();
        stat.setTitle(title);
        stat.setHelpMsg(title);
        stat.setDomain(domain);
        this.controller = (controller == null ? new GlobalViewController() : controller);
        stat.setController(this.controller);

        ((GlobalViewController) this.controller).setEventhandler(this);
        StatContext.getInstance().getWorkPane().addStatChangeListener(this);

        StatContext.getInstance().getWorkPane()
                .addTab(title, this.getMfp(), this.controller.getIcon(), stat);

        // Index of the tab just added, which addTab puts last.
        tabindex = StatContext.getInstance().getWorkPane().getTabCount() - 1;

        refresher = new Refresher(this);
        stat.setRefresher(refresher);

        StatContext.getInstance().refreshStat(stat);
        StatContext.getInstance().getCurStat().refreshStat(stat);

        // The refresher is started only after the tab and Stat are registered.
        refresher.setInterval(10);
        refresher.setRun(true);
        refresher.start();
    }

    private void loadPortal() {
        // Row 0 holds the titles and row 1 the portal class names, matched by column;
        // PortalFactory receives the class name.
        String[][] ps = new String[2][5];
        ps[0][0] = PORTAL_TITLE_ONLINEUSER;
        ps[0][1] = PORTAL_TITLE_MWSTATE;
        ps[0][2] = PORTAL_TITLE_DBSESSION;
        ps[0][3] = PORTAL_TITLE_MESSAGE;
        ps[0][4] = PORTAL_TITLE_THROUGHPUT;

        ps[1][0] = "nc.monitor.ui.chartdirector.portal.OnlineUserPortal";
        ps[1][1] = "nc.monitor.ui.chartdirector.portal.MwPortal";
        ps[1][2] = "nc.monitor.ui.chartdirector.portal.DbPortal";
        ps[1][3] = "nc.monitor.ui.chartdirector.portal.MsgPortal";
        ps[1][4] = "nc.monitor.ui.chartdirector.portal.ThroughputPortal";
        
        HashVO[] vos = new HashVO[ps[0].length];
        for (int i = 0; i < ps[0].length; i++) {
            HashVO vo = new HashVO();
            vo.setAttributeValue("title", ps[0][i]);
            vo.setAttributeValue("portlet", ps[1][i]);
            vos[i] = vo;

            portals.put(ps[0][i], PortalFactory.getInstance().getPortal(ps[1][i]));

        }

    }

    /**
     * Metal look and feel is set while the panel and portals are created and Liquid after, so each
     * call, including the one in changed, switches the global look and feel twice.
     */
    private MultiFramePanel getMfp() {
        try {
            UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
        }
        catch (Exception e) {
        }
        if (mfp == null) {
            loadPortal();
            mfp = new MultiFramePanel(IConfigConst.INTERFRAME_FILE) {

                private static final long serialVersionUID = -6952662306910743263L;

                // Lets a saved layout ask for a portal component by title; the title must be a key
                // of portals.
                @Override
				public JComponent getInternalComp(String title) {
                    return getCompByTitle(title);
                }

            };

            // The keySet of a HashMap, so the titles come in no fixed order.
            mfp.setTitles(portals.keySet());

            // An existing layout file is loaded instead of building the default arrangement; the
            // middleware portal needs the pane in both cases.
            ((MwPortal)portals.get(PORTAL_TITLE_MWSTATE)).setPane(StatContext.getInstance().getWorkPane());
            if (new File(IConfigConst.INTERFRAME_FILE).exists())
                mfp.LoadDataFromConfig();
            else
                this.initMfp();
        }

        try {
            UIManager.setLookAndFeel("com.birosoft.liquid.LiquidLookAndFeel");
        }
        catch (Exception e) {

        }
        return mfp;
    }

    private JComponent getCompByTitle(String title) {
        return portals.get(title).getPortal(domain);
    }

    /**
     * Default layout: middleware first, online users placed relative to it, database sessions
     * relative to online users, all inside a nested panel named top, with throughput placed
     * relative to top. The message portal is not placed here but is still refreshed by doRefresh.
     */
    private void initMfp() {
        MultiFramePanel topPanel = new MultiFramePanel("c:\tree.xml");
        topPanel.addInternal(portals.get(PORTAL_TITLE_MWSTATE).getPortal(domain), PORTAL_TITLE_MWSTATE);
        topPanel.addInternal(portals.get(PORTAL_TITLE_ONLINEUSER).getPortal(domain),
                PORTAL_TITLE_MWSTATE, 4, PORTAL_TITLE_ONLINEUSER, 0.72);
        topPanel.addInternal(portals.get(PORTAL_TITLE_DBSESSION).getPortal(domain),
                PORTAL_TITLE_ONLINEUSER, 3, PORTAL_TITLE_DBSESSION, 0.65);
        mfp.addInternal(topPanel, "top");
        mfp.addInternal(portals.get(PORTAL_TITLE_THROUGHPUT).getPortal(domain), "top",
                3, PORTAL_TITLE_THROUGHPUT, 0.7);

    }

    /**
     * Each model keeps at most 100 points.
     */
    public IDataModel getDefaultModel(String title, Map<String, Integer> colors) {
        ChartViewerModel model = new ChartViewerModel(colors);
        model.setTitle(title);
        model.setMaxCount(100);
        return model;
    }

    /**
     * Portals refresh one after another on the calling thread; a portal retrying for up to about
     * 20 seconds delays all the portals after it.
     */
    public void doRefresh() {
        for (IMonitorPortal portal : portals.values())
            portal.doRefresh();
    }

    public void buttonClicked(ButtonEvent be) {
        // The button is matched by its localized name, so it must be built with the same resource
        // key.
        if (be.getButtonObject().getName().equals(LangResUtil.getInstance().getRes("自动刷新设置"))) {// 刷新时间和开关选择
            doRefreshAutoSet();
            return;
        }
        super.buttonClicked(be);
    }

    /**
     * Only a CLOSED event whose source is this overview panel stops the refresher; events from
     * other tabs are ignored.
     */
    public void changed(WorkChangeEvent event) {
        if (event.getEventType().equals("CLOSED")) {
            if (event.getSource().equals(this.getMfp())) {
                this.refresher.setRun(false);
            }
        }

    }

}
