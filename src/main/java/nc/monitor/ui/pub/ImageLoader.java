/*
 * Loads a Swing icon by name from the classpath under the fixed resource prefix, falling back to
 * reading the same relative path from the file system. It returns null when neither source yields
 * the image.
 */
package nc.monitor.ui.pub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;

public class ImageLoader {
	
	public static final String IMAGE_PATH = "nc/monitor/ui/resources/";
	public static ImageIcon loadImage(String name) {
		ImageIcon icon = null;
		// The prefix applies to both lookups, so "x.gif" becomes nc/monitor/ui/resources/x.gif and
		// the file fallback resolves against the working directory.
		name = IMAGE_PATH + name;
		URL ImageURL = ImageLoader.class.getClassLoader().getResource(name);
		if (ImageURL != null) {
			icon = new ImageIcon(ImageURL); 
		} else {
			File ImageFile = new File(name);
			try {
				FileInputStream is = new FileInputStream(ImageFile);
				byte[] ImageBytes = new byte[(int) ImageFile.length()];
				is.read(ImageBytes, 0, (int) ImageFile.length());
				icon = new ImageIcon(ImageBytes);
			} catch (FileNotFoundException e) {
				icon = null;
			} catch (IOException e) {
				icon = null;
			}
		}
		return icon;
	}
}
