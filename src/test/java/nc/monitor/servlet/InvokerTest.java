/*
 * Starts two nodes from their mains: a center that reports to itself, and a node that reports to
 * the center. Each test posts calls to the center through call and checks the type or value of the
 * answer. Refusals and failures come back as returned RemoteException values, so they are checked
 * with instanceof rather than by catching. The markers "center" and "node" end each node's
 * properties, so a config text that ends with one of them shows which node answered.
 */
package nc.monitor.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nc.monitor.Exception.RemoteException;
import nc.monitor.Exception.SecurityNotPermissionException;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.privilege.UserVO;
import nc.monitor.ui.pub.Domain;
import nc.perf.test.network.vo.NetworkTestVO;

/**
 * The service center as its clients and nodes call it, started from its main with the shipped
 * configuration: services found by name, methods by their argument types, failures and refusals
 * returned as values, logins checked against the users' rights, calls between nodes passing, and
 * a call about another node's resource passed on to that node.
 */
public class InvokerTest {

	private static CenterProcess center;

	private static CenterProcess node;

	@BeforeClass
	public static void start() throws Exception {
		String port = CenterProcess.freePort();
		center = new CenterProcess(port, port, "center");
		node = new CenterProcess(CenterProcess.freePort(), port, "node");
		// Waits up to about 10 seconds, in 100 ms steps, for the node to register; the loop also
		// stops early if the answer is not a String array.
		for (int i = 0; i < 100 && call(admin("admin"), "serviceregister", "getRemoteHost", null) instanceof String[]
				&& ((String[]) call(admin("admin"), "serviceregister", "getRemoteHost", null)).length == 0; i++)
			Thread.sleep(100);
	}

	@AfterClass
	public static void stop() {
		center.stop();
		node.stop();
	}

	private static Domain admin(String pwd) {
		Domain d = new Domain();
		d.setUsername("admin");
		d.setPassword(pwd);
		return d;
	}

	private static RequestInfo request(Domain d, String service, String method, Class[] types, Object... params) {
		RequestInfo r = new RequestInfo();
		r.setDomain(d);
		r.setServiceName(service);
		r.setMethodName(method);
		r.setParametertypes(types);
		// Empty varargs are sent as a null parameter, which the center reads as no arguments.
		r.setParameter(params.length == 0 ? null : params);
		return r;
	}

	private static Object call(Domain d, String service, String method, Class[] types, Object... params) {
		return URLCommuniatcor.remoteCall(request(d, service, method, types, params), center.url());
	}

	private static String[] services(Object resources) {
		// The cast assumes the call succeeded; a returned RemoteException would fail here with a
		// ClassCastException.
		ServiceResource[] r = (ServiceResource[]) resources;
		String[] names = new String[r.length];
		for (int i = 0; i < r.length; i++)
			names[i] = r[i].getServiceName();
		return names;
	}

	@Test
	public void servicesAndMethodsAreFoundByNameAndArgumentTypes() {
		// An unknown service gives a RemoteException as the answer instead of an exception on the
		// client's side.
		assertTrue(call(admin("admin"), "nosuchservice", "x", null) instanceof RemoteException);
		// the center's services, then the node's (the watched cluster has two servers)
		assertEquals("[privilegemanager, processmonitor, processmonitor, config, messageprocessor, Network, cpumonitor, memorymonitor, "
				+ "systemmonitor, clientmonitor, clientmonitor, loganalyze, mwmonitor, mwmonitor, mwmonitor, dbmonitor, cache, cache, pklock, benchtest, "
				+ "vtune, distcache, MasterHA, patchmanager, taskmanager, ubdserver, bprcentral, newpatchmanager, nprcentral, processmonitor, processmonitor, "
				+ "cpumonitor, memorymonitor, systemmonitor, loganalyze, mwmonitor, mwmonitor, mwmonitor, dbmonitor, cache, cache, vtune, taskmanager]",
				java.util.Arrays.toString(services(call(admin("admin"), "serviceregister", "getAllResources", null))));
		// This succeeds with no login at all, so securitycheck does not go through the privilege
		// check.
		assertEquals(Boolean.TRUE, call(null, "securitycheck", "checkPassword", new Class[] { String.class, String.class },
				"admin", "admin"));
		assertEquals(Boolean.FALSE, call(null, "securitycheck", "checkPassword", new Class[] { String.class, String.class },
				"admin", "wrong"));
		// the licence check finds no licence here
		assertEquals(Boolean.FALSE, call(admin("admin"), "privilegemanager", "checkLicense", null));
		// A null NetworkTestVO makes the service method throw; the center unwraps the cause and
		// puts its toString, class name included, into the RemoteException's message.
		Object failed = call(null, "Network", "trafficTest", new Class[] { NetworkTestVO.class, int.class }, null, 5);
		assertTrue(failed instanceof RemoteException);
		assertTrue(((RemoteException) failed).getMessage().contains("NullPointerException"));
	}

	@Test
	public void aUserIsRefusedTheServicesNotGivenToHimAndNodesNeedNoLogin() {
		assertTrue(call(admin("wrong"), "config", "getCfgFile", null) instanceof SecurityNotPermissionException);
		// A wrong password and a missing login are both refused, before the service is called.
		assertTrue(call(null, "config", "getCfgFile", null) instanceof SecurityNotPermissionException);
		UserVO guest = new UserVO("guest", "pw");
		// The guest is given only config, so everything else must be refused to him.
		guest.addResource("config");
		call(admin("admin"), "privilegemanager", "addUser", new Class[] { UserVO.class }, guest);
		// The finally removes the guest, so the user count checked after it and the other tests
		// see only admin.
		try {
			Map<?, ?> users = (Map<?, ?>) call(admin("admin"), "privilegemanager", "getAllUser", null);
			// The key order matters: admin, who was there first, comes before guest.
			assertEquals(Arrays.asList("admin", "guest"), Arrays.asList(users.keySet().toArray()));
			Domain g = new Domain();
			g.setUsername("guest");
			g.setPassword("pw");
			assertTrue(((String) call(g, "config", "getCfgFile", null)).endsWith("#center\n"));
			assertTrue(call(g, "privilegemanager", "getAllUser", null) instanceof SecurityNotPermissionException);
			// With a user name and password, getAllResources lists only the services that user was
			// given.
			assertArrayEquals(new String[] { "config" }, services(call(g, "serviceregister", "getAllResources",
					new Class[] { String.class, String.class }, "guest", "pw")));
		} finally {
			call(admin("admin"), "privilegemanager", "removeUser", new Class[] { String.class }, "guest");
		}
		assertEquals(1, ((Map<?, ?>) call(admin("admin"), "privilegemanager", "getAllUser", null)).size());
		RequestInfo fromNode = request(null, "config", "getCfgFile", null);
		// A call marked as coming from another node skips the login check, so it needs no domain.
		fromNode.setServer2Server(true);
		assertTrue(((String) URLCommuniatcor.remoteCall(fromNode, center.url())).endsWith("#center\n"));
	}

	@Test
	public void aConfigurationWithoutTheSystemMonitorIntervalIsSaved() {
		String cfg = (String) call(admin("admin"), "config", "getCfgFile", null);
		// The shipped configuration sets the system monitor interval to 60.
		assertTrue(cfg, cfg.contains("SYSTEM_MONITOR_TIME=60\n"));
		// A null answer means the update ran without throwing, since a void method's result comes
		// back as null.
		assertEquals(null, call(admin("admin"), "config", "updateCfgFile", new Class[] { String.class },
				cfg.replaceAll("SYSTEM_MONITOR_TIME=\\d+\n", "")));
	}

	@Test
	public void aNodeRegistersAndACallAboutItsResourceGoesToIt() throws Exception {
		// The node registers as host:port; the center builds its remotecall URL from that, which
		// is the URL the node answers on.
		assertArrayEquals(new String[] { "127.0.0.1:" + node.port },
				(String[]) call(admin("admin"), "serviceregister", "getRemoteHost", null));
		ServiceResource onNode = new ServiceResource();
		// This URL is not the center's own, so the center passes the call on to the node, which
		// then answers with its own marker.
		onNode.setRequestUrl(node.url());
		RequestInfo r = request(admin("admin"), "config", "getCfgFile", null);
		r.setResource(onNode);
		assertTrue(((String) URLCommuniatcor.remoteCall(r, center.url())).endsWith("#node\n"));
		// an address that no node registered is not called
		onNode.setRequestUrl("http://127.0.0.1:" + CenterProcess.freePort() + "/remotecall");
		// A free port was never registered, so the center refuses to call it and answers with a
		// RemoteException.
		assertTrue(URLCommuniatcor.remoteCall(r, center.url()) instanceof RemoteException);
	}
}
