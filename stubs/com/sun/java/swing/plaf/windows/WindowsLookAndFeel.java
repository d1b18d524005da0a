/*
 * Stand-in for the JDK's com.sun.java.swing.plaf.windows.WindowsLookAndFeel, which only Windows
 * builds of the JDK hold (there the JDK's own class is used). Elsewhere it reports itself
 * unsupported, so UIManager.setLookAndFeel refuses it and the current look and feel stays.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {

	private static final long serialVersionUID = 1L;

	@Override
	public String getName() {
		return "Windows";
	}

	@Override
	public String getID() {
		return "Windows";
	}

	@Override
	public String getDescription() {
		return "The Microsoft Windows Look and Feel";
	}

	@Override
	public boolean isNativeLookAndFeel() {
		return System.getProperty("os.name", "").startsWith("Windows");
	}

	@Override
	public boolean isSupportedLookAndFeel() {
		return isNativeLookAndFeel();
	}
}
