/*
 * Stand-in for the JDK's com.sun.java.swing.plaf.windows.WindowsLookAndFeel, which only Windows
 * builds of the JDK hold (there the JDK's own class is used). Elsewhere it reports itself
 * unsupported, so UIManager.setLookAndFeel refuses it and the current look and feel stays.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Its name and ID stay Metal's, unlike the JDK class, which reports Windows.
 */
public class WindowsLookAndFeel extends MetalLookAndFeel {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean isSupportedLookAndFeel() {
		return System.getProperty("os.name", "").startsWith("Windows");
	}
}
