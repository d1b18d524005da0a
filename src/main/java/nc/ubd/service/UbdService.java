/*
 * Stores, queries and deletes collected UBD records through DBUtil, and registers this node as a
 * service resource only when it is the service center. deleteUbdData first reads the ubd_remote
 * rows for a pk_summary, then deletes them in one batch together with the matching ubd_summary row
 * and the ubd_sql rows for their call ids. queryResultByCon builds every SELECT and post-processes
 * rows for ubd_sql, ubd_remote and ubd_summary. processFile writes uploaded files into the
 * temporary UBD directory, has the shared ServerFileHandler process them, then clears the handler
 * and deletes the directory, all inside one class-wide lock.
 */
package nc.ubd.service;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;
import nc.newpatchmanager.service.DBUtil;
import nc.newpatchmanager.service.Env;
import nc.newpatchmanager.service.FileVO;

public class UbdService implements IServer {

	
	/**
	 * Static and overwritten by every successful getServerResouce call, so it holds the last
	 * resource built by any instance.
	 */
	public static ServiceResource resource = null;

	/**
	 * 临时路径
	 */
	private static final String UBD = new StringBuilder("d:").append(File.separator).append("UBD").toString();

	/**
	 * The handler comes from getInstance, so instances may share it and its per-run settings;
	 * processFile sets them and clearData resets them.
	 */
	private ServerFileHandler handler = ServerFileHandler.getInstance();

	@Override
	public void startServer() {
		
	}

	@Override
	public void stopServer() {
		
	}

	@Override
	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		// Non-center nodes return null rather than an empty array, so callers must handle null.
		if (!ServerEnv.getInstance().isServiceCenter()) {
			return null;// 不是中心节点不注册服务
		}
		resource = new ServiceResource();
		resource.setDisplayName(ServerEnv.getHostName());
		resource.setHost(ServerEnv.getLocalAddr());
		resource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
		resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
		resource.setServiceName(serviceDesc.getServiceName());
		resource.setServiceDesc(serviceDesc);
		ServiceResource[] arr = new ServiceResource[] { resource };
		return arr;
	}

	@Override
	public void refreshEnv() {
		
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside its quoted SQL literal, e.g. O'Brien
		// becomes O''Brien; null passes through.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 删除一条ubd数据
	 * @param pk_summary
	 * @return
	 */
	public Object deleteUbdData(String pk_summary) throws RemoteException{

		try{
			//找到pk_summary 
			Map<String, String> map = new HashMap<String, String>();
			map.put("pk_summary", pk_summary);
			// The ubd_remote rows are read before anything is deleted, because their callid values
			// are needed to find the ubd_sql rows.
			HashVO[] vos = queryResultByCon("ubd_remote", map);
			
			List<String> sqllist = new ArrayList<String>();
			String sql = new StringBuilder("delete from ubd_summary where pk_summary='").append(escapeSql(pk_summary)).append("'")
					.toString();
			sqllist.add(sql);
			sql = new StringBuilder("delete from ubd_remote where pk_summary='").append(escapeSql(pk_summary)).append("'")
			.toString();
			sqllist.add(sql);
			
			 if (!Toolkit.isEmpty(vos)) {
				 String instr = "";
				 for (int i = 0 ; i < vos.length ; i++) {
					 String callid = vos[i].getStringValue("callid");
					 // Builds a quoted, comma-separated list, e.g. call ids a and b give 'a','b'.
					 // With no rows, the ubd_sql delete is left out of the batch.
					 instr = new StringBuilder(instr).append("'").append(escapeSql(callid)).append("'").toString();
					 //不是最后一个才加逗号
					 if(i != vos.length - 1){
						 instr = new StringBuilder(instr).append(",").toString();
					 }
				 }
				 sql = new StringBuilder("delete from ubd_sql where callid in(").append(instr).append(")").toString();
					sqllist.add(sql);
			 }
			// The two or three deletes run together in one execbatch call.
			DBUtil.getInstance().execbatch(sqllist.toArray(new String[0]));
		}catch(Exception e){
			// A SQLException reaching this catch gives the string "001" instead of throwing; other
			// exceptions become RemoteException. Success returns Boolean true, so callers must
			// check the type.
			if(e instanceof SQLException){
				e.printStackTrace();
				return "001";
			}
			throw new RemoteException(e.getMessage());
		}
		return true;
	}
	
	/**
	 * 通过条件查询
	 * 
	 * @param tablename
	 * @param conMap
	 * @return
	 */
	public HashVO[] queryResultByCon(String tablename, Map<String, String> conMap) throws RemoteException{
		if (Toolkit.isEmpty(tablename)) {
			return null;
		}
		StringBuilder sql = new StringBuilder(new StringBuilder("select * from ").append(tablename).toString());
		// Conditions are joined with " and " in HashMap key order. Example: {pk_summary=1} gives
		// select * from t  where pk_summary='1'. The key busiaction is matched by substring, e.g.
		// x gives busiaction like '%x%'.
		if (!Toolkit.isEmpty(conMap)) {
			sql.append("  where ");
			Set<String> keyset = conMap.keySet();
			String[] keys = keyset.toArray(new String[0]);
			for (int i = 0; i < keys.length; i++) {
				if(keys[i].equals("busiaction")){
					sql.append(new StringBuilder(keys[i]).append(" like '%").append(escapeSql(conMap.get(keys[i]))).append("%'")
							.toString());
				}else{
					sql.append(new StringBuilder(keys[i]).append("='").append(escapeSql(conMap.get(keys[i]))).append("'")
							.toString());
				}
				if (i != (keys.length - 1)) {
					sql.append(" and ");
				}
			}
		}
		try {
			HashVO[] vos = DBUtil.getInstance().queryVoBySql(sql.toString());
			// For ubd_sql, long statements are stored in pieces. When sql_text1 is non-empty,
			// sql_text and the non-empty pieces 1 to 5 are joined back into sql_text, and the
			// piece columns are set to null.
			if (tablename.equals("ubd_sql")) {
				for (HashVO vo : vos) {
					StringBuffer buf = new StringBuffer();
					String sql_text = vo.getStringValue("sql_text");
					buf.append(sql_text);
					String sql_text1 = vo.getStringValue("sql_text1");
					String sql_text2 = vo.getStringValue("sql_text2");
					String sql_text3 = vo.getStringValue("sql_text3");
					String sql_text4 = vo.getStringValue("sql_text4");
					String sql_text5 = vo.getStringValue("sql_text5");
					// 将分段存储的sql拼接回sql_text
					if (!Toolkit.isEmpty(sql_text1)) {
						if (!Toolkit.isEmpty(sql_text1)) {
							buf.append(sql_text1);
						}
						if (!Toolkit.isEmpty(sql_text2)) {
							buf.append(sql_text2);
						}
						if (!Toolkit.isEmpty(sql_text3)) {
							buf.append(sql_text3);
						}
						if (!Toolkit.isEmpty(sql_text4)) {
							buf.append(sql_text4);
						}
						if (!Toolkit.isEmpty(sql_text5)) {
							buf.append(sql_text5);
						}
						vo.setAttributeValue("sql_text", buf.toString());
						vo.setAttributeValue("sql_text1", null);
						vo.setAttributeValue("sql_text2", null);
						vo.setAttributeValue("sql_text3", null);
						vo.setAttributeValue("sql_text4", null);
						vo.setAttributeValue("sql_text5", null);
					}
				}
			}
			//如果是汇总表加收集信息需要做脱敏处理
			if(tablename.equals("ubd_remote") || tablename.equals("ubd_summary")){
				for (HashVO vo : vos) {
					String pk_summary = vo.getStringValue("pk_summary");
					vo.setHideAttributeValue("pk_summary",pk_summary);
				}
			}
			return vos;
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}
	
	public boolean isExistDataresource(){
		File file = new File(Env.PATCH_CONFIG_FILE);
		// True only when the file at Env.PATCH_CONFIG_FILE exists.
		if(file.exists()){
			return true;
		}
		return false;
	}
	
	/**
	 * 自定义上传的文件收集
	 * @param filelist
	 * @param machineparam
	 * @param appparam
	 * @param productversion
	 * @return
	 * @throws RemoteException 
	 */
	public Object processFile(List<FileVO> filelist,String machineparam,String appparam,String productversion) throws RemoteException{
		// The lock is on the class, so runs from any instance are serialized. They share the one
		// UBD directory and the handler.
		synchronized (UbdService.class) {
		// 1保存文件到服务器上
		saveTmpFileToNmc(filelist);
		try {
			// 2拿到文件进行收集
			handler.setMachineparam(machineparam);
			handler.setAppparam(appparam);
			handler.setProductvsersion(productversion);
			// The handler reads the machine, application and version values set just above.
			handler.process(UBD);
			return true;
		} catch (Exception e) {
			// A SQLException gives "0001"; any other exception is swallowed and the method falls
			// through to return false.
			if(e instanceof SQLException){
				e.printStackTrace();
				return "0001";
			}
		}finally{
			// 3把文件从服务器中删除
			clearData();
			deleteUbdFile();
		}
		return false;
		}
	}
	
	/**
	 * 保存上传的文件到临时路径下
	 * 
	 * @param filelist
	 */
	private void saveTmpFileToNmc(List<FileVO> filelist) {
		for (FileVO vo : filelist) {
			String filename = vo.getName();
			String filepath = new StringBuilder(UBD).append(File.separator).append(filename).toString();
			// Names that resolve outside UBD, such as ..\x.log, are skipped without notice.
			if (!isInsideDir(new File(UBD), new File(filepath))) {
				continue;
			}
			Toolkit.writeFile(filepath, vo.getContent());
		}
	}

	/**
	 * 判断文件是否位于指定目录之下
	 */
	private static boolean isInsideDir(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// The separator is appended so that a sibling such as d:\UBDx\a.log does not match
			// base d:\UBD, while d:\UBD\a.log does. An IOException counts as outside.
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 清空临时变量,释放内存
	 */
	private void clearData() {
		handler.clearData();
	}

	/**
	 * 删除上传的日志文件
	 */
	private void deleteUbdFile() {
		Toolkit.delDir(UBD);
	}

	public static void main(String[] args) {
		File fileparent = new File("d:/recordlog");
		try {
			if (fileparent.isDirectory()) {
				List<FileVO> list = new ArrayList<FileVO>();
				File files[] = fileparent.listFiles();
				for (File file : files) {
					// Only files whose names contain serverlog are collected.
					if (file.getName().indexOf("serverlog") != -1) {
						FileVO vo = new FileVO();
						vo.setContent(Toolkit.getFileBytes(file.getCanonicalPath()));
						vo.setName(file.getName());
						list.add(vo);
					}
				}
				if (!Toolkit.isEmpty(list)) {
					UbdService service = new UbdService();
					service.processFile(list, "内存是4G，双核", "堆大小为768M", "uap63");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
