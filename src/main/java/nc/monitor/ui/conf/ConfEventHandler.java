/*
 * When a resource is opened, fetches the remote configuration text through the "config" service
 * and writes it to ./temp/monitor.properties. It then builds a MonitorPanel from that file inside
 * a new work-pane tab and refreshes the status context. The domain passed to setServiceResource is
 * kept and reused by both remote calls, so setServiceResource must run before saveFile. Saving
 * sends the panel's re-serialised property text back through "updateCfgFile" instead of writing a
 * local file.
 */
package nc.monitor.ui.conf;

import java.io.File;

import javax.swing.JOptionPane;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.monitor.ui.pub.IClientController;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.Stat;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.ButtonEvent;
import nc.ui.pub.lang.LangResUtil;

public class ConfEventHandler extends DefaultEventHandler {
	private String domain = null;
	private MonitorPanel panel = null;

	public ConfEventHandler() {
	}

	@Override
	public void setServiceResource(String domain, ServiceResource resource,
			IClientController controller) {
		this.domain = domain;
		String title = new StringBuilder(String.valueOf(resource.getDisplayName())).append("-")
				.append(LangResUtil.getInstance().getRes("配置")).toString();
		title = StatContext.getInstance().getTitle(title);
		// The download must finish before the panel is built, because MonitorPanel reads
		// ./temp/monitor.properties in its constructor.
		downConfigFile();
		panel = new MonitorPanel("./temp/monitor.properties");
		StatContext.getInstance().getWorkPane().insertPanel(panel, title, false,
				controller.getIcon());
		Stat stat = new Stat();
		stat.setTitle(title);
		stat.setResource(resource);
		stat.setController(controller);
		stat.setHelpMsg(title);
		stat.setDomain(domain);
		StatContext.getInstance().refreshStat(stat);
	}

	public void downConfigFile() {
		RequestInfo entry=new RequestInfo();
		entry.setServiceName("config");
		entry.setMethodName("getCfgFile");
		entry.setDomain(ResourceManager.getInstance().getDomain(domain));
		String conf=(String) URLCommuniatcor.remoteCall(entry,entry.getDomain().getRequestURL());
		// mkdir creates only the last directory level, which is enough for a single relative
		// folder under the working directory.
		if(!new File("./temp").exists()){
			new File("./temp").mkdir();
		}
		// The text is encoded with the platform default charset, and PropPersistence.readFile
		// decodes with the default charset too, so both sides match on the same machine.
		Toolkit.writeFile("./temp/monitor.properties", conf.getBytes());
	}

	public void saveFile() {
        RequestInfo entry=new RequestInfo();
		entry.setServiceName("config");
		entry.setMethodName("updateCfgFile");
		// The single parameter is the whole file text rebuilt from the table; getRes first commits
		// any cell still being edited.
		entry.setParameter(new Object[]{panel.getRes()});
		entry.setParametertypes(new Class[]{String.class});
		entry.setDomain(ResourceManager.getInstance().getDomain(domain));
		URLCommuniatcor.remoteCall(entry,entry.getDomain().getRequestURL());
		
		JOptionPane.showMessageDialog(mf, LangResUtil.getInstance().getRes("配置保存完毕!"));
	}

	@Override
	public void buttonClicked(ButtonEvent be) {
		// Matching is by translated label, so it hits the button ConfEventHandler's controller
		// built from the same resource key; every other button goes to the default handler.
		if (be.getButtonObject().getName().equals(
				LangResUtil.getInstance().getRes("保存配置"))) {
			this.saveFile();
		} else {
			super.buttonClicked(be);
		}
	}

}
