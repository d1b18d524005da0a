package nc.bpr.itf;

import java.io.File;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.npr.vo.XPRPluginResult;

/**
 * Contract for a plugin that is fed converted files one at a time through process and then asked
 * once for the results gathered so far.
 */
public interface IBPRPluginItf {
	/**
	 * 插件主处理逻辑实现
	 * @param file  当前待处理的文件
	 * @param vos 当前待处理的文件经转换后生成的VO对象
	 * @throws RemoteException
	 */
	public void process(File file,HashVO vos[])throws RemoteException;
	/**
	 * 获得最终处理结果
	 * @return
	 * @throws RemoteException
	 */
	public XPRPluginResult[] getResults()throws RemoteException;
}
