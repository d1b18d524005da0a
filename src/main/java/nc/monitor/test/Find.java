/*
 * Walks the directory tree given as the first argument and prints each file whose name contains
 * the second argument. It also prints each .jar or .zip archive that holds an entry whose path
 * contains that argument. find recurses depth-first, tests the file name, and then opens archives
 * through checkZipFile. Both kinds of match go through logtheFile, which prints the canonical
 * path, modification time and size separated by "$$". The search text is kept in the static
 * findfile, so main must set it before find runs.
 */
package nc.monitor.test;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 遍历某个路径下的所有的文件及压缩包,查询其是否包含特定的类  
 */
public class Find {
    /**
     * Substring searched for in file names and in archive entry paths; main sets it once.
     */
    private static String findfile = null;
    
    public static void main(String[] args) throws Exception{
        
        System.out.println(
            "usage:%javahome%/bin/java " +
            " -cp ./monitor.jar nc.monitor.test.Find dir  filename");

        String dir = args[0];
        findfile = args[1];
        
        if(!isExist(dir)){
            System.out.println("no dir:" + dir);
        }
        
        System.out.println("begin to find " + findfile + " from " + dir);
        
        find(new File(dir));
        
    }
    
    public static void find(File file) throws Exception{
        if(file.isDirectory()){
            File[] subfiles = file.listFiles();
            for(int i=0;i<subfiles.length;i++){
                find(subfiles[i]);
            }
        }
        String filename = file.getName();
        // This is a plain case-sensitive substring test, so searching "Foo" matches "MyFoo.class"
        // but not "myfoo.class".
        if(filename.indexOf(findfile)>-1){
            logtheFile(file);
        }
        // An archive whose own name matches is printed above and can be printed a second time here
        // if one of its entries also matches.
        if(isZip(filename)){
            checkZipFile(file);
        }
        
        
    }
    
    private static void checkZipFile(File file) throws Exception{
        JarFile jarfile = new JarFile(file);
        Enumeration<JarEntry> entrys = jarfile.entries();
        JarEntry entry = null;
        while(entrys.hasMoreElements()){
            entry = entrys.nextElement();
            String name = entry.getName();
            if(name.indexOf(findfile)>-1){
                logtheFile(file);
                // One line per archive is enough, so the scan stops at the first matching entry.
                break;
            }
        }
    }
    
    private static boolean isExist(String filename){
        return new File(filename).exists();
    }
    
    private static String getNLTs(long ts) {
        String strDate =
            (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(ts));
        return strDate;
    }
    
    private static boolean isZip(String filename){
        if(filename == null) return false;
        if(!filename.endsWith(".zip") && !filename.endsWith(".jar")){
            return false;
        }
        return true;
    }
    
    private static void logtheFile(File file) throws Exception{
        String fileinfo = file.getCanonicalPath()+"$$"+getNLTs(file.lastModified())+"$$"+
        file.length();
        System.out.println(fileinfo);        
    }

}
