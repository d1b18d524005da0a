package nc.monitor.test;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * A class loader over an app server's home directory. It starts empty, above the JDK's own
 * classes only, so that a class is found in the archives added to it and not in this program's
 * class path.
 */
public class BootStrapClassLoader extends URLClassLoader {

    private BootStrapClassLoader(String home) {
        // home is only the loader's name and adds no URL. It starts with no archives at all.
        super(home, new URL[0], ClassLoader.getPlatformClassLoader());
    }

    public static ClassLoader getBootstrapClassLoader(String home) {
        return new BootStrapClassLoader(home);
    }

    /**
     * This override makes addURL public, so the loader can be filled after it is built.
     */
    public void addURL(URL url) {
        super.addURL(url);
    }
}
