/*
 * Command-line client that reads monitoring commands from standard input and sends each one to the
 * host and port given as arguments, printing the single text reply. main loops forever, opening a
 * new socket per command through createSocket and handing it to cmd via the static socket field.
 */
package nc.monitor.client;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;

public class CmdClient {
	private static Socket socket = null;
	private static String host = null;
	private static int port = 0;
	
	public static void main(String[] args){
		if(args==null||args.length!=2){
			System.out.println("input server  port");
			return;
		}
		host = args[0];
		port = Integer.parseInt(args[1]);
		while(true){
			StringBuffer sb = new StringBuffer("\n\nusage:\n");
			sb.append("===========\n");
			sb.append("thread [threadname]|[threadid]|all|summary \n");
			sb.append("memory\nenv\n");
			System.out.println(sb.toString());
			System.out.println("Enter commander:\n");
			BufferedReader stdin=new BufferedReader(new InputStreamReader(System.in));
	        String commander = null;
	        try{
				commander = stdin.readLine();
				// End of input stops the client; an empty line opens a socket but sends nothing.
				if(commander==null) return;
				if(commander!=null){
				    socket = createSocket();
					if(commander!=null&&commander.length()>0){
						cmd(commander);
					}
	        	}
			}
			catch(Exception e){
				e.printStackTrace();
			}

		}

		
	}
	public static void cmd(String cmd){
		DataOutputStream os = null;
		DataInputStream ois=null;
		try{
			// Both sides use writeUTF/readUTF, so the server must answer with one length-prefixed
			// string; closing the streams also closes the socket.
			os = new DataOutputStream(socket.getOutputStream());;
			os.writeUTF(cmd);
			ois = new DataInputStream(socket.getInputStream());
			String s = ois.readUTF();
			System.out.println(s);
			ois.close();
			os.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static Socket createSocket(){
		try{
		// On failure this returns null, so cmd then fails inside its own try and only prints the
		// trace.
		return new Socket(host,port);
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
