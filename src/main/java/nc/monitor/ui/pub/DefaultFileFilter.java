package nc.monitor.ui.pub;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files with one of the given extensions.
 */
public class DefaultFileFilter extends FileFilter {

	private String[] extensions = null;

	private String description = null;

	public DefaultFileFilter(String[] extensions, String description) {
		this.extensions = extensions;
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		// Folders always pass, so the user can browse into them.
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		for (int i = 0; i < extensions.length; i++) {
			// The extensions are given without a dot and matched case-blind: "log" accepts
			// "A.LOG".
			if (name.endsWith("." + extensions[i].toLowerCase()))
				return true;
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
