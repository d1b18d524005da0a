/*
 * Finds the BPR module configuration XML files for a data source's product version and parses
 * them. confirmConfigPath queries the data source for the version and writes it into the parameter
 * VO. getNCVersion maps a leading 5. or 6. to a version token, getConfigPath maps that token to a
 * directory, and getBPRConfigXmls lists the .xml files there once, caching them in xmlFiles. The
 * name lookup and the module listing both read from that cache. The DBMonitor is fetched once per
 * class load and shared by all instances.
 */
package nc.bpr.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import nc.bpr.vo.BPRExecParaVO;
import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.db.DBMonitor;
import nc.ui.pub.lang.LangResUtil;

/**
 * BPR资源管理类
 * 主要管理一些与执行有关的信息
 * 比如插件,脚本等的名字和位置
 * 	
 */
public class BPRResourceManager {
	
	/**
	 * Resolved when the class initialises, from the service registered as "dbmonitor". The cast
	 * fails at class load if that service is another type.
	 */
	private static DBMonitor dbmonitor = (DBMonitor) ServiceHolder.getInstance().getServer("dbmonitor");
	
	//执行参数
	private BPRExecParaVO param = null;
	
	/**
	 * Holds the raw directory listing only briefly. After a successful call it holds just the .xml
	 * files.
	 */
	private File[] xmlFiles = null;
	
	public BPRResourceManager() {
	}
	
	/**
	 * The data source name in paraVO is the one queried for the product version.
	 */
	public BPRResourceManager(BPRExecParaVO paraVO) {
		this.param = paraVO;
	}
	
	public static DBMonitor getDBMonitor() {
		return dbmonitor;
	}
	
	public String getDataSource() {
		return param.getDataSrcName();
	}

	/**
	 * 得到环境对应的配置文件
	 * 
	 * @throws RemoteException 
	 */
	private File[] getBPRConfigXmls() throws RemoteException{
		// The cache is never reset, so an instance keeps its first file list even if param later
		// changes.
		if(Toolkit.isEmpty(xmlFiles)) {
			String msg = LangResUtil.getInstance().getRes("未找到BPR插件路径，路径设置错误或版本不兼容");
			String path = getConfigPath();
			if(Toolkit.isEmpty(path)) throw new RemoteException(msg);
			// listFiles returns null when the path is not a directory or cannot be read.
			xmlFiles = new File(path).listFiles();
			if(xmlFiles == null) throw new RemoteException(msg);
			List<File> retFiles = new ArrayList<File>();
			for(File f : xmlFiles) {
				if(f.getName().endsWith(".xml")){
					retFiles.add(f);
				}
			}
			if(Toolkit.isEmpty(retFiles)) throw new RemoteException(msg);
			// Replaces the raw listing with only the .xml files. This is the array that later
			// calls return.
			xmlFiles = retFiles.toArray(new File[retFiles.size()]);
		}
		return this.xmlFiles;
	}
	
	/**
	 * 根据名字得到指定的配置文件
	 * @param fileName
	 * @throws RemoteException 
	 */
	public File getBPRConfigXmls(String fileName) throws RemoteException{
		File retFile = null;
		// Matches the exact, case-sensitive file name, extension included, as given in the
		// "filename" attribute from getAllModulesInfo.
		for(File file : getBPRConfigXmls()){
			if(fileName.equals(file.getName())) {
				retFile = file;
				break;
			}
		}
		if(Toolkit.isEmpty(retFile)){
			throw new RemoteException(LangResUtil.getInstance().getRes("未找到指定的BPR配置文件")+fileName);
		}
		return retFile;
	}
	
	/**
	 * 将指定的xml文件转码为配置VO
	 * 
	 * @param file
	 * @return 参数为空或解析出错时返回null
	 * @throws RemoteException 
	 */
	public HashVO[] getConfigVOs(File file) throws RemoteException {
		// Returns null both for an empty argument and for a parse error, so callers must expect
		// null.
		if(Toolkit.isEmpty(file)) {
			System.out.println("nc.bpr.service.BPRResourceManager.getConfigVOs(File)"+LangResUtil.getInstance().getRes("传入参数为空"));
			return null;
		}
		try {
			HashVO[] vos = Xml2HashVO.convertToVO(file.getPath(), IBPRConst.BPR_CONFIG_XML_ITEM);
			return vos;
		} catch (Exception e) {
			System.out.println(new StringBuilder(LangResUtil.getInstance().getRes("解析文件")).append(file.getName()).append(LangResUtil.getInstance().getRes("时发生错误")).toString());
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 获取到参数VO,若为空，则设置并返回一个默认的
	 */
	private BPRExecParaVO getParamVO() {
		if(Toolkit.isEmpty(param)) {
			setDefaultParamVO();
		}
		return param;
	}
	
	private void setDefaultParamVO() {
		this.param = new BPRExecParaVO();
	}
	
	/**
	 * 得到对应的环境的路径
	 * 
	 * @return 版本无法识别时返回null
	 * @throws RemoteException 
	 */
	private String getConfigPath() throws RemoteException{
		// Each getNCVersion call runs the version query again, so a 6.x data source is queried
		// twice here.
		if(IBPRConst.BPR_NC_VERSION_5X.equals(getNCVersion())) {
			return IBPRConst.BPR_CONFIG_PATH_5X;
		}
		if(IBPRConst.BPR_NC_VERSION_6X.equals(getNCVersion())) {
			return IBPRConst.BPR_CONFIG_PATH_6X;
		}
		return null;
	}
	
	/**
	 * 得到NC版本
	 * 
	 * @return 版本无法识别时返回null
	 * @throws RemoteException 
	 */
	private String getNCVersion() throws RemoteException {
		confirmConfigPath();
		String version = getParamVO().getVersion();
		if(Toolkit.isEmpty(version)) throw new RemoteException("BPR"+LangResUtil.getInstance().getRes("分析版本未设置"));
		// For example, "5.02" maps to the 5.x token and "6.5" to the 6.x token. "7.0" yields null,
		// so getConfigPath returns null and getBPRConfigXmls throws.
		if(version.startsWith("5.")) return IBPRConst.BPR_NC_VERSION_5X;
		if(version.startsWith("6.")) return IBPRConst.BPR_NC_VERSION_6X;
		return null;
	}

	/**
	 * 获取所有的模块信息
	 * 
	 * @param dataSrcName
	 * @throws RemoteException 
	 */
	public HashVO[] getAllModulesInfo(String dataSrcName) throws RemoteException {
		// Replaces any existing parameters, so the version is read from the data source passed in.
		this.param = new BPRExecParaVO();
		this.param.setDataSrcName(dataSrcName);
		File[] files = getBPRConfigXmls();
		if(Toolkit.isEmpty(files))
			throw new RemoteException(LangResUtil.getInstance().getRes("未找到任何模块的配置文件"));
		List<HashVO> list = new ArrayList<HashVO>();
		HashVO vo = null;
		for (File f : files) {
			vo = new HashVO();
			HashVO[] vos = null;
			try {
				vos = Xml2HashVO.convertToVO(new FileInputStream(f), IBPRConst.BPR_CONFIG_XML_MODULE);
			} catch (FileNotFoundException e) {
				System.out.println(new StringBuilder(LangResUtil.getInstance().getRes("解析文件")).append(f.getName()).append(LangResUtil.getInstance().getRes("时发生异常，请检查格式")).toString());
				e.printStackTrace();
			} catch (Exception e){
				System.out.println(new StringBuilder(LangResUtil.getInstance().getRes("解析文件")).append(f.getName()).append(LangResUtil.getInstance().getRes("时发生未知异常")).toString());
				e.printStackTrace();
			}
			// A file with no module-summary entry is logged and left out of the result, because vo
			// is added to the list only in the else branch.
			if(Toolkit.isEmpty(vos)){
				System.out.println(new StringBuilder(LangResUtil.getInstance().getRes("文件")).append(f.getName()).append(LangResUtil.getInstance().getRes("没有指定模块名称")).toString());
				vo.setAttributeValue(IBPRConst.BPR_CONFIG_XML_MODULE, f.getName());
			}else{
				vo.setAttributeValue(IBPRConst.BPR_CONFIG_XML_MODULE, vos[0].getStringValue(IBPRConst.BPR_CONFIG_XML_NAME));
				// The "filename" value is what getBPRConfigXmls(String) later matches against.
				vo.setAttributeValue("filename", f.getName());
				list.add(vo);
			}
		}
		return list.toArray(new HashVO[list.size()]);
	}

	/**
	 * 从数据源查询NC产品版本并写入执行参数，查不到时默认为6.x
	 * 
	 * @throws RemoteException
	 */
	private void confirmConfigPath() throws RemoteException {
		//查找版本信息
		String sql = "select version from sm_product_version where productcode = '9801'";
		String msg = LangResUtil.getInstance().getRes("查找产品版本出错");
		try {
			// The query result is cast to HashVO[]. A failed cast is caught below like any other
			// error.
			HashVO[] vos = (HashVO[]) getDBMonitor().exec(getDataSource(), sql);
			// With no matching row, the version defaults to "6.", which getNCVersion maps to the
			// 6.x directory.
			if(Toolkit.isEmpty(vos)||Toolkit.isEmpty(vos[0])) {
				vos = new HashVO[1];
				vos[0] = new HashVO();
				vos[0].setAttributeValue("version", "6.");
			}
			this.param.setVersion(vos[0].getStringValue("version"));
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException(msg);
		}
	}
}
