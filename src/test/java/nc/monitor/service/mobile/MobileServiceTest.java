package nc.monitor.service.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import nc.monitor.Exception.SecurityNotPermissionException;
import nc.monitor.pub.HashVO;
import nc.monitor.servlet.AppServerProcess;
import nc.monitor.servlet.CenterProcess;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;

/**
 * The mobile summary of a center started from its main with the shipped configuration, watching
 * the app-server stand-in with its master running: the app servers under mw, the data source under
 * db, for admin; a call without a login is refused.
 */
public class MobileServiceTest {

	@Test
	public void adminGetsTheServersAndTheDataSourceAndACallWithoutLoginIsRefused() throws Exception {
		AppServerProcess app = new AppServerProcess(CenterProcess.freePort(), CenterProcess.freePort(), CenterProcess.freePort(),
				CenterProcess.freePort(), null);
		// Only the master is started, so server1 reports status 0.
		app.start("master");
		String port = CenterProcess.freePort();
		CenterProcess center = new CenterProcess(port, port, "mobile\nNC_HOME=" + app.home + "\npropfile=" + app.propFile());
		try {
			Map<?, ?> info = (Map<?, ?>) center.call("mobile", "getServerInfo", null);
			StringBuilder mw = new StringBuilder();
			for (HashVO vo : (HashVO[]) info.get("mw"))
				mw.append(vo.getStringValue("servername")).append('=').append(vo.getStringValue("status")).append(' ');
			assertEquals("master=1 server1=0 ", mw.toString());
			assertEquals("design", ((HashVO[]) info.get("db"))[0].getStringValue("datasourcename"));
			RequestInfo anonymous = CenterProcess.request("mobile", "getServerInfo", null);
			// Without a domain the call counts as not logged in. remoteCall returns the refusal as
			// an object rather than throwing it.
			anonymous.setDomain(null);
			assertTrue(URLCommuniatcor.remoteCall(anonymous, center.url()) instanceof SecurityNotPermissionException);
		} finally {
			center.stop();
			app.stop();
		}
	}
}
