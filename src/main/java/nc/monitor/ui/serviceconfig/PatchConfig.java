package nc.monitor.ui.serviceconfig;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import nc.monitor.licence.Encode;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;

/**
 * Form for the patch service's record in BASEDIR/conf/patchdatasource.xml: the patch database
 * DBUtil connects to (an explicit url wins over the one built from dbtype Oracle, SQL SERVER or
 * DB2), the project RespositoryManager filters by, and the production system
 * PatchManagerEventHandler synchronizes to. Passwords are stored Encode-d, as those readers decode
 * them.
 */
public class PatchConfig extends JPanel {
	private static final long serialVersionUID = 1838476022916357301L;

	/**
	 * Every key that ends in "password" (password and adminpassword) is shown masked and stored
	 * encoded.
	 */
	private static final String[] KEYS = { "dbtype", "ip", "dbport", "dbname", "username", "password",
			"driverclassname", "url", "pk_project", "sysip", "port", "admin", "adminpassword" };

	/** The same path as nc.newpatchmanager.service.Env.PATCH_CONFIG_FILE. */
	private String fileName = IConfigConst.BASEDIR + "/conf/patchdatasource.xml";

	/** The record read from the file, so fields not shown here are written back unchanged. */
	private HashVO vo = new HashVO();

	private JTextField[] fields = new JTextField[KEYS.length];

	public PatchConfig() {
		super();
		setLayout(null);
		if (new File(fileName).exists()) {
			try {
				// Only the first "patch" record is used. On a read error the record stays empty,
				// so a save writes only these keys.
				HashVO[] vos = Xml2HashVO.convertToVO(fileName, "patch");
				if (!Toolkit.isEmpty(vos)) {
					vo = vos[0];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < KEYS.length; i++) {
			JLabel label = new JLabel(KEYS[i] + ":");
			// Rows are 30 pixels apart from y=30, so the thirteenth key lands at y=390.
			label.setBounds(150, 30 + 30 * i, 140, 22);
			add(label);
			String value = vo.getStringValue(KEYS[i]);
			if (KEYS[i].endsWith("password")) {
				// A null or empty stored value is passed through as it is rather than decoded.
				fields[i] = new JPasswordField(Toolkit.isEmpty(value) ? value : new Encode().decode(value));
			} else {
				fields[i] = new JTextField(value);
			}
			fields[i].setBounds(300, 30 + 30 * i, 300, 22);
			add(fields[i]);
		}
	}

	/**
	 * Writes the record; an empty form does not create a missing file, since the patch service
	 * takes an existing file as configured.
	 */
	public void saveToXml() {
		boolean empty = true;
		for (int i = 0; i < KEYS.length; i++) {
			String text = fields[i].getText();
			// This stays true only while every field so far is empty.
			empty = empty && Toolkit.isEmpty(text);
			// An empty password stays empty, so readers still see it as not configured.
			vo.setAttributeValue(KEYS[i], KEYS[i].endsWith("password") && text.length() > 0 ? new Encode().encode(text) : text);
		}
		// An existing file is still rewritten when every field is empty.
		if (empty && !new File(fileName).exists()) {
			return;
		}
		// The root names the element that toXml0 writes, which matches the "patch" tag the
		// constructor reads.
		vo.setRoot("patch");
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n" + vo.toXml0() + "</root>\n";
		Toolkit.writeFile(fileName, xml.getBytes(StandardCharsets.UTF_8));
	}
}
