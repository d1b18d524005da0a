/*
 * Calls a remote log-query service over HTTP. It serializes a Hashtable naming the service,
 * method, parameter types and arguments, and writes it with ObjectOutputStream. It then reads the
 * reply as a long count followed by String objects, printing each one until the marker "0x99".
 * Each stream is closed in its own try, so a failure closing one still lets the other close.
 */
package nc.monitor.test;

import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

import nc.bs.framework.comn.NetObjectInputStream;
import nc.ui.pub.lang.LangResUtil;

public class TestLog {
    
    public static final void main(String[] args){
        new TestLog().test();
    }
    
    public void test(){
        // The keys servicename, methodname, parametertypes and parameter form the request; the one
        // query string fits the one String parameter type.
        Hashtable h = new Hashtable();
        h.put("servicename", "directlogquery");
        h.put("methodname", "query");
        h.put("parametertypes", new Class[]{String.class});
        h.put("parameter", 
                new Object[]{"select ncserver/mwsummary from nclogs where ts>=\"2009-05-27 09:08:15\"  and ts<=\"2009-05-27 15:08:15\" and userid=\"1\" "});
        ObjectOutputStream outPut = null;
        NetObjectInputStream inputStream = null;
        try{
            URL url = new URL("http://127.0.0.1:9999/remotecall");
            URLConnection con = url.openConnection();
            // Output must be enabled before getOutputStream is called, and the request must be
            // written before getInputStream, because fetching the reply completes the request.
            con.setDoOutput(true);
            con.setDoInput(true);
            outPut = new ObjectOutputStream(con.getOutputStream());
            outPut.writeObject(h);
            inputStream = new NetObjectInputStream(con.getInputStream());
            // The reply starts with a file count as a long, followed by one String object per file.
            long lognum = inputStream.readLong();
            System.out.println(LangResUtil.getInstance().getRes("记录数＝")+lognum);
            while(true){
                String s = null;
                if(inputStream != null){
                    s = (String)inputStream.readObject();
                    System.out.println(s);    
                }
                // The loop ends only on the literal string "0x99", which is printed before this
                // check.
                if(s.equals("0x99"))break;
            }
        }catch(Exception e){
        }finally{
            try {
                try {outPut.close(); } catch (Exception e2) { }
                try {inputStream.close(); }catch (Exception e2) {}
            } catch (Exception e) {
            }
        }
        
    }

}
