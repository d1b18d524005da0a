/*
 * Exposes the vtune sampling service. It describes itself as one service resource, runs the
 * sampling script synchronously through a CommandThread, and logs each run in XML form. It also
 * serves back result files and the logged runs. All paths are relative to the working directory
 * under ./vtune, and one lazily created logger is shared by all instances.
 */
package nc.monitor.service.vtune;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Text2HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.loganalyze.LogXmlFormater;

/**
 * 与vtune功能直接对接的类 负责参数的收集，传递，调用，结果返回。
 * 负责运行vtune外部服务对象
 */
public class VTuneProxy implements IServer {
	//服务资源
	ServiceResource resource = null;
	//日志记录器
	private static Logger logger = null;

	public VTuneProxy() {
	}


	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {

		// The resource is built on the first call and reused afterwards, so its host, port and URL
		// reflect the environment at that moment.
		if(resource == null){
			resource = new ServiceResource();

			resource =  new ServiceResource();

			resource.setDisplayName(ServerEnv.getHostName());
			resource.setHost(ServerEnv.getLocalAddr());
			resource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
			resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
			resource.setServiceName(serviceDesc.getServiceName());
			resource.setServiceDesc(serviceDesc);

		}


		return new ServiceResource[] {resource};
	}

	public void startServer() {
	}

	public void stopServer() {
	}

	public void refreshEnv() {

	}

	/**
		运行vtune取样脚本并记录日志

		duration : int			<一次取样的时长
		sleep : int				<取样时间间隔
		times : int				<取样循环次数
	*/

	public void runVtune(int duration,int sleep,int times){
		String filepath = new File(".").getAbsolutePath();
		// cmdLine is only printed; the thread gets the same pieces as separate arguments.
		String cmdLine = filepath+"/vtune/run.bat "
							+duration +" "+ sleep+ " " +times;

		cmdLine = cmdLine +" " + filepath+"\\vtune";

		// The result name replaces spaces with underscores and colons with dashes in the current
		// time, so 10:30:05 becomes 10-30-05.
		String filename = Toolkit.getCurTime().replace(" ", "_").replace(":", "-")+".xls";

		cmdLine = cmdLine+" "+filename;

		System.out.println(cmdLine);
		// The paths go as whole arguments, so a working directory with spaces still works.
		Thread t = new CommandThread(new String[] { filepath + "/vtune/run.bat", "" + duration,
				"" + sleep, "" + times, filepath + "\\vtune", filename });

		String begintime = Toolkit.getCurTime();

		t.start();
		try {
			// Joining blocks the caller until the script ends, so the log entry follows the
			// sampling; an interrupt just skips ahead to logging.
			t.join();
		} catch (Exception e) {
		}

		//客户端请求的具体参数
		HashVO vo = new HashVO();

		vo.setAttributeValue("begintime", begintime);//记录开始时间
		vo.setAttributeValue("duration", duration+"s");//记录运行时长
		vo.setAttributeValue("sleep", sleep+"s");
		vo.setAttributeValue("times", times);
		vo.setAttributeValue("filename", filename);

		//记录日志
		getLogger().info(vo.toString0());
	}

	/**
	 * 得到分析文件
	 */
	public  byte[] getFile(String filename){
		String cFilename = "./vtune/log/"+filename;
		// A name such as ../x resolves outside the log directory and gets null.
		if(!isInLogDir(cFilename)){
			return null;
		}
		return Toolkit.getFileBytes(cFilename);
	}

	/**
	 * 判断文件是否位于日志目录之内
	 */
	private static boolean isInLogDir(String cFilename){
		try {
			String base = new File("./vtune/log/").getCanonicalPath();
			String target = new File(cFilename).getCanonicalPath();
			// Appending the separator stops a sibling such as ./vtune/logs from passing as inside
			// ./vtune/log. Any path error counts as outside.
			return target.startsWith(base + File.separator);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 得到日志记录
	 *
	 * @return HashVO[]
	 */
	public  HashVO[] queryLog(){

		//如果文件目录不存在，则直接返回
		File file = new File("./vtune/log/");
		if(!file.exists()){
			return null;
		}

		ArrayList<HashVO> al = new ArrayList<HashVO>();

		File[] files = file.listFiles();
		HashVO[] vos = null;
		for(int i = 0;i < files.length;i ++){
			//名称含lck的目录不读取
			if(files[i].isDirectory() && files[i].getName().indexOf("lck") > -1){
				continue;
			}

			// Only files whose name contains index.log are converted, and their records are merged
			// in listing order.
			if(files[i].getName().indexOf("index.log") >= 0){
				try {
					vos = new Text2HashVO().convertToVO(files[i].getCanonicalPath(),"$$");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if(!Toolkit.isEmpty(vos)){
					for(int j = 0;j < vos.length;j ++){
						al.add(vos[j]);
					}
				}
			}
		}

		// A directory with no parsable log gives an empty array, while a missing directory gives
		// null.
		return al.toArray(new HashVO[al.size()]);
	}


	public static final void main(String[] args){
		VTuneProxy proxy = new VTuneProxy();
		proxy.queryLog();
	}

	/**
	 * 得到日志类
	 * @return Logger
	 */
	public static Logger getLogger(){
		try{

			if(!new File("./vtune/log").exists()){
				new File("./vtune/log").mkdir();
			}

			if(logger == null){
				logger = Logger.getLogger("vtune");

				//清除所有句柄
				Handler[] handler = logger.getHandlers();
				if(handler != null){
					for(int i = 0;i < handler.length;i ++){
						logger.removeHandler(handler[i]);
					}
				}

				// A single index.log file is used (count 1, limit 2,048,000 bytes), and new
				// records are appended to existing content.
				FileHandler fileHandler = new FileHandler("./vtune/log/index.log", 2048000, 1, true);
				fileHandler.setFormatter(new LogXmlFormater());
				logger.addHandler(fileHandler);

				//全部不需要
				logger.setUseParentHandlers(false);

			}

		}catch (Exception e) {
			e.printStackTrace();
			// Any setup failure returns null instead of a logger.
			return null;
		}

		return logger;
	}

}
