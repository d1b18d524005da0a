/*
 * Checks the shared ResourceManager from getInstance() on two inputs: service rows set under a key
 * and read back as client configs, and a domain file written under a temporary base folder and
 * loaded back. Both tests work on the same instance.
 */
package nc.monitor.ui.pub;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2XML;
import nc.monitor.pub.IConfigConst;
import nc.monitor.service.center.ServiceResource;
import nc.vo.framework.rsa.Encode;

/**
 * The files the client starts from: the plugin rows give the tree its services, once each and in
 * display order; the saved domains come back with their passwords decoded.
 */
public class ResourceManagerTest {

	/**
	 * Only the service name is set, so these resources differ by name alone.
	 */
	private static ServiceResource resource(String service) {
		ServiceResource r = new ServiceResource();
		r.setServiceName(service);
		return r;
	}

	@Test
	public void pluginRowsGiveEachServiceOnceInDisplayOrder() {
		ResourceManager rm = ResourceManager.getInstance();
		rm.setResources("order", new ServiceResource[] { resource("Network"), resource("cpumonitor"),
				resource("processmonitor"), resource("cpumonitor") });
		// Four rows go in with cpumonitor twice, and three configs come out. They come back as
		// process, CPU, network, not in the order the rows were given.
		ResourceClientCfg[] cfg = rm.getDinstinctResource("order");
		assertEquals(3, cfg.length);
		assertEquals("nc.monitor.ui.process.ProcessController", cfg[0].getController());
		assertEquals("CPU监控", cfg[1].getName());
		assertEquals("网络测试", cfg[2].getName());
	}

	@Test
	public void savedDomainsComeBackWithTheirPasswordsDecoded() throws Exception {
		File base = Files.createTempDirectory("domains").toFile();
		// The property has to be set before IConfigConst.init(), the next call, for the domain
		// file path to fall in the temporary folder.
		System.setProperty("basedir", base.getPath());
		IConfigConst.init();
		HashVO http = new HashVO();
		http.setAttributeValue("name", "saved");
		http.setAttributeValue("host", "10.1.1.1");
		http.setAttributeValue("port", "9999");
		http.setAttributeValue("admin", "admin");
		// The plain text has & and <, so reading it back also covers XML escaping around the
		// decode.
		http.setAttributeValue("password", new Encode().encode("p&<1"));
		// This record has no name or host. It comes back as an EmailDomain, found by its
		// centermail value.
		HashVO mail = new HashVO();
		mail.setAttributeValue("centermail", "center@example.org");
		mail.setAttributeValue("emailpwd", new Encode().encode("mailpw"));
		mail.setAttributeValue("password", new Encode().encode("adminpw"));
		HashVO2XML.writeToXmlFile(IConfigConst.CLIENTDOMAINFILE, new HashVO[] { http, mail }, "domain");

		ResourceManager.getInstance().loadDomainFromlocal();
		Domain d = ResourceManager.getInstance().getDomainHistroy("saved");
		assertEquals("p&<1", d.getPassword());
		assertEquals("http://10.1.1.1:9999/remotecall", d.getRequestURL());
		EmailDomain e = ResourceManager.getInstance().getEmailDomainHistory("center@example.org");
		assertEquals("mailpw", e.getEmailPwd());
		// The record's password value becomes the user password; emailpwd becomes the email
		// password.
		assertEquals("adminpw", e.getUserPwd());
	}
}
