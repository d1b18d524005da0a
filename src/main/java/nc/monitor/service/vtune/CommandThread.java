/*
 * Thread that runs an external vtune script only on Windows hosts and echoes its standard output
 * to the console until the stream ends or a marker line appears. The command comes either as one
 * string split on whitespace or as an argument array kept intact, and the array wins when both are
 * set.
 */
package nc.monitor.service.vtune;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import nc.monitor.service.center.ServerEnv;

/**
 * 执行vtune外部命令的线程
 *
 */
public class CommandThread extends Thread{

	private String cmd = null;

	private String[] args = null;

	public CommandThread(String cmd) {

		this.cmd = cmd;

		setName("commandThread");

	}

	/**
	 * The command as its arguments, so an argument with spaces stays one.
	 */
	public CommandThread(String[] args) {

		this(String.join(" ", args));

		this.args = args;

	}

	public static final void main(String[] args){

		new CommandThread("cmd /c d:/monitor/server/vtune/run.bat 3 3 3 d:\\monitor\\server\\vtune").start();

	}

	public CommandThread() {

		setName("commandThread");

	}

	public void run()  {

		//如果不为WIN则直接返回
		if(ServerEnv.getOStype().toUpperCase().indexOf("WIN") < 0){
			return;
		}

		exec(cmd);
	}

	public void exec(String cmd){

		System.out.println("###exec command:"+cmd);
		// Always true, so standard output is read here; the error stream goes to the center's own.
		boolean stdout=true;
		BufferedReader reader = null;

			try{
				// Without an array, the string is split on runs of whitespace, so a path
				// containing spaces becomes several arguments.
				Process p=new ProcessBuilder(args != null ? args : cmd.trim().split("\\s+"))
						.redirectError(ProcessBuilder.Redirect.INHERIT).start();
				reader=stdout? new BufferedReader(
								new InputStreamReader(p.getInputStream())):
									new BufferedReader(
											new InputStreamReader(p.getErrorStream())
									);
				String outLine=reader.readLine();
				System.out.println(outLine);
				while (outLine != null) {
					try {

						outLine=reader.readLine();

						// Echoing stops at the first line that starts with this marker.
						if(outLine.startsWith("got to timeline.c")){
							break;
						}
					} catch (Exception e) {
						//可能性读尾部会报错,在此直接终止
						break;
					}
					System.out.println(outLine);
				}

			}catch(Exception exp) {
				exp.printStackTrace();
			} finally {
				try {
					// reader stays null if the process fails to start, and that error is swallowed
					// here.
					reader.close();
				} catch (Exception e) {
				}
			}

		System.out.println("###end command:"+cmd);
	}

}
