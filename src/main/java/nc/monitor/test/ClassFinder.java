/*
 * Finds which archive a named class is loaded from. It builds a bootstrap loader for the home
 * directory given as the first argument and registers each .jar and .zip found under that
 * directory on it. It then loads the class named by the second argument and prints the code-source
 * location of the class's protection domain.
 */
package nc.monitor.test;

import java.io.File;
import java.net.URL;

public class ClassFinder {
    
    /**
     * Shared by main and setPath, and setPath adds URLs to it, so main must assign it before the
     * directory walk starts.
     */
    public static BootStrapClassLoader loader=null;
    
    public static final void main(String[] args){
        String ncHome = args[0];
        String classname = args[1];
        ClassFinder scan = new ClassFinder();
        loader = (BootStrapClassLoader)BootStrapClassLoader.getBootstrapClassLoader(ncHome);
        System.out.println("begin to set classloader...");
        scan.setPath(new File(ncHome));
        System.out.println("begin to find class...");
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class clazz = loader.loadClass(classname);
            URL url = clazz.getProtectionDomain()
            .getCodeSource().getLocation();
            System.out.println("url=" + url);
        } catch (Exception e) {
        }
        
    }
    
    /**
     * 将路径下的jar和zip文件设置给loader
     * @param file
     */
    public void setPath(File file){
        if(file.isDirectory()){
            File[] files = file.listFiles();
            for(int i=0;i<files.length;i++){
                setPath(files[i]);
            }
        }
        // A directory is first walked above and then reaches this test, so it is added itself only
        // if its own name ends in .jar or .zip.
        if(!file.getName().endsWith(".jar") && !file.getName().endsWith(".zip"))return;
        try {
            loader.addURL(file.toURL());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
