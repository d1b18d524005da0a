package nc.monitor.ui.pub;

import java.awt.Component;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import nc.ui.pub.MenuButton;

/**
 * Test helper run in its own JVM, since the steps it takes end the program: starts the client
 * from its main, then cancels the login, or logs in offline and exits. It prints what the user
 * sees; it ends with status 3 if the program did not end.
 */
public class ClientRun {

	public static void main(String[] args) throws Exception {
		Gui.background(new Runnable() {
			public void run() {
				MainFrame.main(new String[0]);
			}
		});
		final MonitorDomainCfgDlg login = Gui.waitFor(MonitorDomainCfgDlg.class, new Gui.Match<MonitorDomainCfgDlg>() {
			public boolean is(MonitorDomainCfgDlg d) {
				return true;
			}
		});
		System.out.println("login shown, main window shown: " + StatContext.getInstance().getMf().isShowing());
		if (args[0].equals("cancel")) {
			Gui.click(Gui.<JButton> field(login, "jButtonCancel"));
		} else {
			Gui.click(Gui.text(JRadioButton.class, "offline"));
			Gui.click(Gui.<JButton> field(login, "jButtonOK"));
			Thread.sleep(500);
			System.out.println("buttons: " + Gui.edt(new Callable<String>() {
				public String call() {
					StringBuilder sb = new StringBuilder();
					Component bar = StatContext.getInstance().getButtonPanel().getButtonBar();
					for (Component c : ((java.awt.Container) bar).getComponents())
						sb.append(((MenuButton) c).getText()).append(' ');
					return sb.toString().trim();
				}
			}));
			Gui.bar("退出", null);
			JOptionPane ask = Gui.message("是否确定退出?");
			System.out.println("asked: 是否确定退出?");
			Gui.answer(ask, JOptionPane.OK_OPTION);
		}
		Thread.sleep(10000);
		System.exit(3);
	}
}
