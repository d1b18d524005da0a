/*
 * Shows middleware server information for a domain in a HostPanel. getPortal records the domain
 * and builds the panel once, from the processmonitor service's queryServerInfo reply, if that
 * reply is not null. doRefresh repeats the query, retrying while the result is empty, then either
 * builds the panel or updates it. setPane must run before the panel is built for HostPanel to get
 * the work pane; GlobalViewEventhandlerNew calls it before any layout is made.
 */
package nc.monitor.ui.chartdirector.portal;

import javax.swing.JComponent;
import javax.swing.JFrame;

import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.process.MwServerInfo;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.chartdirector.HostPanel;
import nc.monitor.ui.pub.Domain;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.WorkTabbedPane;
import nc.monitor.ui.pub.interframe.MultiFramePanel;

public class MwPortal extends AbstractPortal {
    HostPanel mwPanel;
    private WorkTabbedPane pane = null;

    /**
     * Volatile, so doRefresh sees the value set by getPortal if it runs on another thread.
     */
    private volatile String domain = null;

    public JComponent getPortal(String domain) {
        this.domain = domain;
        if (mwPanel == null) {
            final MwServerInfo[] mwinfo = getMwInfo();
            if (mwinfo != null) {
                mwPanel = new HostPanel(mwinfo, 1.0);
                mwPanel.setPane(pane);
            }

        }

        // Null when the first query returned null, so callers may get no component.
        return mwPanel;
    }

    public void doRefresh() {
        if (!canRun)
            return;
        MwServerInfo[] vosMw = null;

        // Retries on an empty result, not on an exception: exceptions from the remote call are not
        // caught here and leave doRefresh. After five empty results it returns quietly, without
        // calling handleException, after at most four 5 second pauses.
        for (int i = 0; i < 5; i++) {
            vosMw = getMwInfo();
            if (!Toolkit.isEmpty(vosMw))
                break;
            if (i == 4)
                return;
            try {
                Thread.currentThread();
                Thread.sleep(5000);
            }
            catch (Exception ex) {
            }

        }

        // Creates the panel here if the first query returned nothing.
        if (mwPanel == null) {
            mwPanel = new HostPanel(vosMw, 1.0);
            mwPanel.setPane(pane);
            return;
        }
        // The existing panel is updated in place so it stays in the layout.
        mwPanel.updateData(vosMw);
    }

    private MwServerInfo[] getMwInfo() {
        MwServerInfo[] vosMw = null;

        String method = "queryServerInfo";
        Class[] paramTypes = new Class[] {};
        Object[] params = new Object[] {};
        String service = "processmonitor";
        Object result = this.callRemoteMethod(method, paramTypes, params, service);
        if (result instanceof MwServerInfo[])
            vosMw = (MwServerInfo[]) result;

        if (!Toolkit.isEmpty(vosMw)) {
            // mark the master server
            for (int i = 0; i < vosMw.length; i++) {
                // The master server's name gets a (P) suffix, so server1 is shown as server1(P).
                if (vosMw[i].isMaster())
                    vosMw[i].setServerName(vosMw[i].getServerName() + "(P)");

            }
            return vosMw;
        }

        return vosMw;
    }

    private Object callRemoteMethod(String method, Class[] paramTypes, Object[] params,
            String service) {
        Object oIn;
        RequestInfo request = new RequestInfo();
        request.setDomain(getDomain());
        request.setServiceName(service);
        request.setMethodName(method);
        request.setParameter(params);
        request.setParametertypes(paramTypes);

        oIn = URLCommuniatcor.remoteCall(request, getDomain().getRequestURL());
        return oIn;

    }

    public Domain getDomain() {

        return ResourceManager.getInstance().getDomain(domain);
    }
    
    /**
     * Standalone check that opens the middleware portal in a frame, with an empty domain name.
     */
    public static void main(String[] args) {
        MwPortal portal=new MwPortal();
        MultiFramePanel mfp=new MultiFramePanel(IConfigConst.INTERFRAME_FILE);
        mfp.addInternal(portal.getPortal(""), "MW");
        JFrame frame=new JFrame();
        frame.add(mfp);
        frame.setSize(800,800);
        frame.setVisible(true);
    }

    public void setPane(WorkTabbedPane workPane) {
        pane=workPane;
    }
}
