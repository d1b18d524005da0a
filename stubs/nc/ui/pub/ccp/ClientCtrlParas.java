/*
 * Stand-in for the app server's platform class nc.ui.pub.ccp.ClientCtrlParas: the client control
 * parameters, of which the project reads only whether menu buttons register themselves (they do
 * not here).
 */
package nc.ui.pub.ccp;

public class ClientCtrlParas {

	private static final ClientCtrlParas instance = new ClientCtrlParas();

	private ClientCtrlParas() {
	}

	public static ClientCtrlParas getInstance() {
		return instance;
	}

	public boolean isAutoRegisterMenubutton() {
		return false;
	}
}
