/*
 * Starts a scan service rooted at the directory given as the first argument, or at "." when no
 * argument is given.
 */
package nc.monitor.test;

import nc.bs.framework.codesync.scanner.ScanService;

public class Scan {
    
    public static final void main(String[] args){
        String rootpath = (args == null || args.length == 0)?".":args[0];
        ScanService scan = new ScanService(rootpath);
        scan.startServer();
    }

}
