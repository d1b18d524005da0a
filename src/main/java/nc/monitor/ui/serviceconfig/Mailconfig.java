package nc.monitor.ui.serviceconfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import nc.monitor.pub.IConfigConst;

/**
 * Form for the service center's mail account in IConfigConst.MAILCONFIGFILE, with the keys
 * MailConf reads. The password is stored as typed.
 */
public class Mailconfig extends JPanel {
	private static final long serialVersionUID = -5518036620919716624L;

	/**
	 * Each key is both a label and a property name. Only "password" gets a masked field.
	 */
	private static final String[] KEYS = { "username", "password", "popServer", "smtpServer" };

	/** The whole file, so keys not shown here are written back unchanged. */
	private Properties prop = new Properties();

	private JTextField[] fields = new JTextField[KEYS.length];

	/**
	 * A missing file gives empty fields.
	 */
	public Mailconfig() {
		super();
		setLayout(null);
		// Any read error, not only a missing file, leaves prop empty. A later save then writes
		// only these four keys.
		try (InputStream in = new FileInputStream(IConfigConst.MAILCONFIGFILE)) {
			prop.load(in);
		} catch (Exception e) {
		}
		for (int i = 0; i < KEYS.length; i++) {
			JLabel label = new JLabel(KEYS[i] + ":");
			// The layout is absolute, with rows 30 pixels apart from y=100: the fourth row sits at
			// y=190.
			label.setBounds(192, 100 + 30 * i, 100, 22);
			add(label);
			fields[i] = "password".equals(KEYS[i]) ? new JPasswordField() : new JTextField();
			// A key that is absent from the file gives null, which leaves the field empty.
			fields[i].setText(prop.getProperty(KEYS[i]));
			fields[i].setBounds(300, 100 + 30 * i, 200, 22);
			add(fields[i]);
		}
	}

	/**
	 * Rewrites the file with the field values; comment lines in it are not kept.
	 */
	public void save() {
		for (int i = 0; i < KEYS.length; i++) {
			// The password field's getText returns the typed characters as plain text, and that
			// text is stored.
			prop.setProperty(KEYS[i], fields[i].getText());
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(IConfigConst.MAILCONFIGFILE);
			prop.store(out, "mail account of the service center (MailConf)");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}
}
