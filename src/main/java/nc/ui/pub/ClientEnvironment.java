/*
 * Holds one shared instance, created with the class and handed out by getInstance.
 */
package nc.ui.pub;

/**
 * 客户端环境。
 */
public class ClientEnvironment {

	private static ClientEnvironment instance = new ClientEnvironment();

	public static ClientEnvironment getInstance() {
		return instance;
	}
}
