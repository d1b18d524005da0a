/*
 * Command-line entry that runs the network test without the dialog, reading each setting from
 * standard input. The address and port prompts repeat until the input is non-empty. The four
 * traffic and timing prompts fall back to defaults when left empty. The values are packed into a
 * HashVO under the INetworkConst keys and handed to PerfTestEventHandler.testFromCmd, which starts
 * the test thread. Any exception is printed and ends main, such as Integer.valueOf rejecting
 * non-numeric text, or readLine returning null at end of input and trim failing on it.
 */
package nc.perf.test.network;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;
import nc.perf.test.network.ui.PerfTestEventHandler;
import nc.perf.test.network.vo.INetworkConst;
import nc.ui.pub.lang.LangResUtil;

/**
 * 做网络测试
 *
 */
public class NetworkTest {

	public static void main(String[] args){
		IConfigConst.init();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		HashVO vo = new HashVO();
		try {
			String ip = null;
			while(Toolkit.isEmpty(ip)){
				System.out.print(LangResUtil.getInstance().getRes("NMC服务的IP地址:"));
				System.out.flush();
				ip = in.readLine().trim();
			}
			String port = null;
			while(Toolkit.isEmpty(port)){
				System.out.print(LangResUtil.getInstance().getRes("端口:"));
				System.out.flush();
				port = in.readLine().trim();
			}
			vo.setAttributeValue("url", new StringBuilder("http://").append(ip).append(":").append(port).append("/remotecall").toString());

			System.out.print(LangResUtil.getInstance().getRes("上行流量（默认0bytes）:"));
			System.out.flush();
			String upload = in.readLine().trim();
			if (Toolkit.isEmpty(upload)) {
				// Empty input means 0 bytes uploaded; the same pattern gives 0 download, 1 call
				// and a 0 ms interval below.
				upload = "0";
			}
			vo.setAttributeValue(INetworkConst.UPLOAD_NAME, Integer.valueOf(upload));
			System.out.print(LangResUtil.getInstance().getRes("下行流量（默认0bytes）:"));
			System.out.flush();
			String download = in.readLine().trim();
			if (Toolkit.isEmpty(download)) {
				download = "0";
			}
			vo.setAttributeValue(INetworkConst.DOWNLOAD_NAME, Integer.valueOf(download));
			System.out.print(LangResUtil.getInstance().getRes("调用次数(默认1次):"));
			System.out.flush();
			String calltimes = in.readLine().trim();
			if (Toolkit.isEmpty(calltimes)) {
				calltimes = "1";
			}
			vo.setAttributeValue(INetworkConst.REMOTECALL_TIMES_NAME, Integer.valueOf(calltimes));
			System.out.print(LangResUtil.getInstance().getRes("间隔时间（默认0ms）"));
			System.out.flush();
			String interval = in.readLine().trim();
			if (Toolkit.isEmpty(interval)) {
				interval = "0";
			}
			vo.setAttributeValue(INetworkConst.TIME_INTERVAL_NAME, Integer.valueOf(interval));
			
			// The entered address becomes the handler's domain. testFromCmd starts a thread and
			// returns, so main ends right after this call.
			PerfTestEventHandler handler = new PerfTestEventHandler(ip);
			handler.testFromCmd(vo);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
