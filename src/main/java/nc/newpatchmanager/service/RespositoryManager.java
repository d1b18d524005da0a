/*
 * Keeps a repository of uploaded patch zip archives: each archive is stored under a directory
 * named after its id, and its metadata, readme and SQL scripts are written to database tables.
 * Records can then be queried, downloaded and deleted. An upload writes a temporary file, then
 * getNewPatchInfo reads packmetadata.xml, rejects a duplicate id, stores the text and SQL chunks
 * and inserts the nmc_patch row. Next come the datasource update, the copy to getDestPath and the
 * removal of the temporary file. Database statements are scoped by the host-qualified home from
 * getNCHome and, when configured, by pk_project, with literals escaped through escapeSql and path
 * segments checked by checkFileName. The class also reads and rewrites XML patch index files with
 * a backup that is restored on failure, and parses operation log files.
 */
package nc.newpatchmanager.service;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.HashVO2XML;
import nc.monitor.pub.Text2HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.loganalyze.Filter;
import nc.monitor.service.loganalyze.TextQueryEngine;
import nc.ui.pub.lang.LangResUtil;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class RespositoryManager {

	/**
	 * Matched by exact entry name, so the metadata file must sit at the root of the archive;
	 * without it the upload fails with a format error.
	 */
	private static final String PATCH_INFO_FILE = "packmetadata.xml";

	public static final String INSTALL_INFO_FILE = "installpatch.xml";

	/**
	 * Like the metadata file, the readme is only picked up at the archive root; its text is stored
	 * with content type "text".
	 */
	private static final String README = "readme.txt";

	private static final String PATCH_INFO_ELEMENT = "packmetadata";

	private static final String PATCH_CLASS_SUFFIX = ".class";

	private static final String PATCH_EXTERNAL_FLAG = "external";

	public static final String PATCH_MODULE_FLAG = "modules/";

	public static final String PATCH_REPALACEMENT_FLAG = "replacement/";

	public static final String TRANS_BEGIN = "begin_write_patchindex";

	public static final String TRANS_END = "end_write_patchindex";

	static final String META_INF = "META-INF";

	public static String INDEX_FILE_PRE = "index";

	public static String PATCH_SQL_FLAG = "sql";

	// 用于区分文件补丁和sql补丁时压缩包中的路径标识。
	public static String PATCH_SOLSERVER_FLAG = PATCH_SQL_FLAG + "/sqlserver";

	public static String PATCH_DB2_FLAG = PATCH_SQL_FLAG + "/db2";

	public static String PATCH_ORACLE_FLAG = PATCH_SQL_FLAG + "/oracle";

	/**
	 * Lazily filled by getNCHome and then reused for every later call; it becomes the nchome
	 * column value that separates one installation's rows from another's.
	 */
	public static String NCHOME = null;

	/**
	 * Shared instance handed out by getInstance; it is created on the first call and reused
	 * afterwards.
	 */
	private static RespositoryManager instance = null;

	private RespositoryManager() {

	}

	public static RespositoryManager getInstance() {
		if (instance == null) {
			instance = new RespositoryManager();
		}
		return instance;
	}

	/**
	 * Builds the value as host name followed directly by the absolute path of Env.NC_HOME, with no
	 * separator between them. For example, host "srv1" and path "/opt/home" give "srv1/opt/home".
	 * The value is computed once and cached.
	 */
	public static String getNCHome() {
		if (NCHOME == null) {
			File file = new File(Env.NC_HOME);
			NCHOME = ServerEnv.getHostName() + file.getAbsolutePath();
		}
		return NCHOME;
	}

	/**
	 * 转义sql字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. it's
		// becomes it''s; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 校验文件名为单一路径段，不含目录分隔符及上级目录引用
	 */
	private static String checkFileName(String name) {
		// Only single path segments pass: "a.zip" is returned unchanged, while "..", "." and any
		// name containing / or \ throw. A null name is returned as null without a check.
		if (name != null
				&& (name.equals(".") || name.equals("..")
						|| name.indexOf('/') >= 0 || name.indexOf('\\') >= 0)) {
			throw new IllegalArgumentException("invalid file name: " + name);
		}
		return name;
	}
	
	
	public boolean upload(FileVO patch) throws Exception{
		// The temporary name is joined to PATCH_TEMP_DIR with no separator added, so that
		// directory value must end with one for the file to land inside it.
		if (!new File(Env.PATCH_TEMP_DIR).exists()) {
			new File(Env.PATCH_TEMP_DIR).mkdirs();
		}
		String tmpPatch =  Env.PATCH_TEMP_DIR+checkFileName(patch.getName());
		Toolkit.writeFile(tmpPatch, patch.getContent());
		HashVO patchInfo = null;
		// Reading the metadata also checks for a duplicate id and writes the nmc_patch and
		// nmc_patchsqltext rows, so the database already holds the patch before the archive is
		// copied into the repository.
		patchInfo = getNewPatchInfo(tmpPatch);
		updateDataSource( patchInfo.getStringValue("id"),patchInfo.getStringValue("pk_project"),
					patch.getDatasource());
			String destPath = getDestPath(patchInfo);
			// copyFile swallows I/O errors, so the copy is checked by comparing file lengths; a
			// failed copy removes the database rows, keeps the temporary file and throws.
			copyFile(tmpPatch, destPath);
			if (new File(destPath).length() != new File(tmpPatch).length()) {
				deletePatch(patchInfo.getStringValue("id"),
						patchInfo.getStringValue("pk_project"));
				throw new Exception("copy patch failed: " + destPath);
			}
			deleteTmpFile(tmpPatch);
			PatchManager.log("add a patch $$patchname=" +
					patchInfo.getAttributeValue("patchname") + " $$id=" +
					patchInfo.getAttributeValue("id"));
			return true;


	}
	
	private void updateDataSource(String id,String pk_project,String datasource) throws RemoteException{
		String sql=null;
		// Matches the row just inserted by getNewPatchInfo on nchome and id, plus pk_project when
		// one is configured.
		StringBuffer where=new StringBuffer( " nchome='"+escapeSql(getNCHome())+"' and id='"+escapeSql(id)+"'");
		if(!Toolkit.isEmpty(pk_project))
			where.append(" and pk_project='"+escapeSql(pk_project)+"'");
		// When the chosen datasource equals the localized label for the test system, the row is
		// also marked as synchronized; any other datasource only updates the datasource column.
		if((LangResUtil.getInstance().getRes("测试系统")).equals(datasource))
			sql="update nmc_patch set datasource='"+escapeSql(datasource)+"' ,issyn='true' where "+where.toString();
		else
			sql="update nmc_patch set datasource='"+escapeSql(datasource)+"' where "+where.toString();
		 try{
				DBUtil.getInstance().execUpdate(sql);
			}catch(Exception e){
				throw new RemoteException(e.getMessage());
			}
	}
	
	/**
	 * 下载补丁
	 * 
	 * @param id
	 * @param pk_project
	 * @return
	 */
	public FileVO downdload(String id,String pk_project) {

		// Looks the patch up in nmc_patch for this home and project, then reads the archive bytes
		// from the repository path built from its id and patchname.
		HashVO patchInfo = queryPatchByid(id,pk_project);
		if (!Toolkit.isEmpty(patchInfo)) {
			FileVO patch = new FileVO();
			patch.setContent(Toolkit.getFileBytes(getDestPath(patchInfo)));
			patch.setName( (String) patchInfo.getAttributeValue("patchname"));
			patch.setFileSize(patch.getContent().length);
			patch.setId((String) patchInfo.getAttributeValue("id"));
			return patch;
		}

		// With no matching row, an empty FileVO with no content or name is returned instead of
		// null.
		return new FileVO();
	}

	/**
	 * 删除补丁
	 * 
	 * @param id
	 * @param pk_project
	 * @return
	 * @throws Exception
	 */
	public boolean delPacth(String id,String pk_project) throws Exception {

		// Once the row is found, the database rows are removed first and the archive file after.
		HashVO patchInfo = queryPatchByFile(id,pk_project);
		if (!Toolkit.isEmpty(patchInfo)) {
			deletePatch(id,pk_project);
			String filePath = getDestPath(patchInfo);
			File patchFile = new File(filePath);
			// File.delete on the directory only succeeds once it is empty, so the per-id directory
			// goes away only after the archive inside it has been deleted. True is returned
			// whenever the row existed, even if the directory was already gone.
			if (patchFile.getParentFile().exists()) {
				patchFile.delete();
				patchFile.getParentFile().delete();
				PatchManager.log("delete a patch $$patchname=" +
						patchInfo.getAttributeValue("patchname") + " $$id=" +
						patchInfo.getAttributeValue("id"));
			}
			
			return true;

		}
		return false;
	}
	
	/**
	 * 删除补丁表数据以及补丁sql、增量拷贝信息
	 * @param id
	 * @param pk_project
	 * @throws Exception
	 */
	private void deletePatch(String id,String pk_project) throws Exception{
		//删除nmc_patch数据;
		String nchome = getNCHome();
		// The same where clause serves nmc_patch and nmc_patchsqltext because both carry id,
		// nchome and pk_project columns.
		StringBuffer where=new StringBuffer(" where id='"+escapeSql(id)+"' and nchome='"+escapeSql(nchome)+"'");
		if(!Toolkit.isEmpty(pk_project))
			where.append(" and pk_project='"+escapeSql(pk_project)+"'");
		try{
			String sql="delete from nmc_patch "+where.toString();
			DBUtil.getInstance().execUpdate(sql);
			sql="delete from nmc_patchsqltext "+where.toString();
			DBUtil.getInstance().execUpdate(sql);
			
			// 删除增量拷贝信息
			sql="delete from nmc_extpatch where id='"+escapeSql(id)+"'";
			DBUtil.getInstance().execUpdate(sql);
		}catch(Exception e){
			throw e;
		}
	}

	/**
	 * 根据补丁id查找补丁信息(存放在文件中)
	 * 
	 * @param id
	 * @return
	 */
	public HashVO queryPatchById(String id) {
		// Searches the XML index file rather than the database and returns the first record whose
		// id matches, or null when none does.
		Filter filter = new Filter("id", "=", id);
		Filter[] filters = { filter };
		HashVO[] vos = queryPatch(filters);

		if (!Toolkit.isEmpty(vos)) {
			return vos[0];
		}
		return null;
	}
	
	/**
	 * 过滤补丁信息
	 * @param filters
	 * @return
	 */
	public HashVO[] queryPatch(Filter[] filters) {
		// With no filters, every record from the default index file is returned, or null when that
		// file does not exist.
		if (Toolkit.isEmpty(filters)) {
			return queryRespFilePatch(null);
		}
		return new TextQueryEngine().filter(queryRespFilePatch(null), filters);
	}
	
	/**
	 * When filters are given, queryPatchByCount(1) is called because a count of 1 returns every
	 * row of this home. The filters then run over the full list, so count does not limit filtered
	 * results.
	 */
	public HashVO[] queryPatch(Filter[] filters,int count) throws Exception{
		if (Toolkit.isEmpty(filters)) {
			return queryPatchByCount(count);
		}
		return new TextQueryEngine().filter(queryPatchByCount(1), filters);
	}

	public HashVO[] queryOperLog(String beginTime, String endTime) {

		List<Filter> filters = new ArrayList<Filter>();

		// Each bound is added only when present, and both bounds are inclusive on the "ts" field;
		// with neither bound the unfiltered log list is returned.
		if (!Toolkit.isEmpty(beginTime)) {

			Filter filter = new Filter("ts", ">=", beginTime);
			filters.add(filter);
		}
		if (!Toolkit.isEmpty(endTime)) {
			Filter filter = new Filter("ts", "<=", endTime);
			filters.add(filter);
		}
		if (Toolkit.isEmpty(filters)) {
			return queryAllLog();
		}
		return new TextQueryEngine().filter(queryAllLog(), filters
				.toArray(new Filter[0]));
	}

	/**
	 * 加载用户自定义配置项
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public HashVO getConfigContent() throws RemoteException {
		try {
			// Reads the user configuration file and keeps only the first "patch" element; an empty
			// file or a read failure gives null.
			HashVO[] vos = Xml2HashVO.convertToVO(Env.PATCH_CONFIG_FILE,
					"patch");
			if (Toolkit.isEmpty(vos)) {
				return null;

			}
			return vos[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取上传的补丁信息
	 * 
	 * @param tempPatch
	 * @return
	 * @throws Exception
	 */
	private HashVO getNewPatchInfo(String tempPatch) throws Exception {
		HashVO[] patchInfos = null;

		InputStream patchinfoin = null;
		InputStream textinfoin = null;
		// Streams for the SQL Server, DB2 and Oracle scripts are collected while iterating the
		// entries and only read afterwards. The ZipFile must therefore stay open until the finally
		// block closes it last.
		List<InputStream> sqlinfoinlist = new ArrayList<InputStream>();
		List<InputStream> oralcleinlist = new ArrayList<InputStream>();
		List<InputStream> db2inlist = new ArrayList<InputStream>();
		ZipFile zipfile = null;

		File patchFile = new File(tempPatch);
		//获取用户配置的项目参数
		String pk_project = null;
		// The project key from the user configuration scopes the duplicate check and the stored
		// row; without a configuration it stays null.
		HashVO vo = getConfigContent();
		if (vo != null) {
			pk_project = vo.getStringValue("pk_project");
		}
		try {
			// Entry names are decoded as UTF-8 so that names outside ASCII compare correctly with
			// the constants below.
			zipfile = new ZipFile(patchFile,  "UTF-8");
			for (Enumeration<ZipEntry> entries = zipfile.getEntries(); entries
					.hasMoreElements();) {
				ZipEntry zipEntry = entries.nextElement();

				// 获取补丁zip包中packmetadata.xml文件
				if (zipEntry.getName().equals(PATCH_INFO_FILE)) {
					patchinfoin = zipfile.getInputStream(zipEntry);
				}

				if (zipEntry.getName().equals(README)) {
					textinfoin = zipfile.getInputStream(zipEntry);
				}
				// 获取补丁zip包中sql文件
				if (zipEntry.getName().startsWith(PATCH_SOLSERVER_FLAG)
						 && !zipEntry.isDirectory()) {
					sqlinfoinlist.add(zipfile.getInputStream(zipEntry));
				}
				if (zipEntry.getName().startsWith(PATCH_DB2_FLAG)) {
					if (!zipEntry.isDirectory()) {
						db2inlist.add(zipfile.getInputStream(zipEntry));
					}
				}
				if (zipEntry.getName().startsWith(PATCH_ORACLE_FLAG)) {
					if (!zipEntry.isDirectory()) {
						oralcleinlist.add(zipfile.getInputStream(zipEntry));
					}
				}
				
				
			}

			// The metadata file is required; an archive without it is rejected before anything is
			// written to the database.
			if (patchinfoin == null) {
				throw new Exception(LangResUtil.getInstance().getRes("补丁文件格式错误"));
			}
			try {
				// 对补丁zip包中packmetadata.xml文件中获取补丁升级信息。
				patchInfos = Xml2HashVO.convertToVO(patchinfoin,
						PATCH_INFO_ELEMENT);
			} catch (Exception e) {
				throw e;
			}

			try {
				//检查补丁id是否已经导入
				boolean isexsit = checkPatchIsExsit(
						patchInfos[0].getStringValue("id"),pk_project);
				if (isexsit)
					throw new Exception(LangResUtil.getInstance().getRes("id已经存在"));
			} catch (Exception e) {
				throw e;
			}

			// 读取readme内容存入nmc_patchsqltext中
			if (textinfoin != null) {
				try {
					// The readme is decoded as UTF-8 in getContentAndSave, while the SQL scripts
					// use the platform default charset.
					getContentAndSave(textinfoin, patchInfos[0]
							.getStringValue("id"), "text");
				} catch (Exception e) {

					throw e;
				}
			}

			// 获取sql文并存入nmc_patchsqltext中
			if (sqlinfoinlist.size() > 0) {
				try {
					for (InputStream in : sqlinfoinlist) {

						getContentAndSave(in, patchInfos[0]
								.getStringValue("id"), "sql");
					}
				} catch (Exception e) {

					throw e;
				}
			}
			
			//获取DB2sql文件
			if(db2inlist.size()>0){
				try {
					for (InputStream in : db2inlist) {

						getContentAndSave(in, patchInfos[0]
								.getStringValue("id"), "db2");
					}
				} catch (Exception e) {

					throw e;
				}
			}
			
			//获取oracle sql文件
			if(oralcleinlist.size()>0){
				try {
					for (InputStream in : oralcleinlist) {

						getContentAndSave(in, patchInfos[0]
								.getStringValue("id"), "oracle");
					}
				} catch (Exception e) {

					throw e;
				}
			}

		} catch (IOException e) {
			throw e;

		} finally {
			// getContentAndSave already closes each stream it reads; closing them here covers the
			// streams that were never read because an earlier step threw.
			try {
				if (patchinfoin != null) {
					patchinfoin.close();
				}

				if (textinfoin != null) {
					textinfoin.close();
				}

				if (sqlinfoinlist.size() > 0) {
					for (InputStream in : sqlinfoinlist) {
						if (in != null) {
							in.close();
						}
					}
				}
				if (db2inlist.size() > 0) {
					for (InputStream in : db2inlist) {
						if (in != null) {
							in.close();
						}
					}
				}
				if (oralcleinlist.size() > 0) {
					for (InputStream in : oralcleinlist) {
						if (in != null) {
							in.close();
						}
					}
				}

				if (zipfile != null) {
					zipfile.close();
					
				}
			} catch (IOException e) {
				throw e;

			}

		}

		if (patchInfos != null && patchInfos.length > 0) {
			HashVO patchInfo = patchInfos[0];
			// Defaults for a new patch: not verified, not applied, not backed up and not
			// synchronized, stamped with the current time, user, project and home.
			patchInfo.setAttributeValue("istest", LangResUtil.getInstance().getRes("未验证"));
			patchInfo.setAttributeValue("apply", "false");
			patchInfo.setAttributeValue("isbackup", "false");
			patchInfo.setAttributeValue("ts", Toolkit.getCurTime());
			patchInfo.setAttributeValue("pk_project", pk_project);		
			patchInfo.setAttributeValue("lastmodifier", ServerEnv.getInstance().getUserName());
			patchInfo.setAttributeValue("issyn", "false");
			patchInfo.setAttributeValue("nchome", getNCHome());
			//修改补丁中对应的信息类
			// 最大2000个字符，超出部分另行存储
			String modifiedclass = (String) patchInfo.getAttributeValue("modifiedJavaClasses");
			String overflow = null;
			if(!Toolkit.isEmpty(modifiedclass)){
				int length = modifiedclass.length();
				// The column holds at most 2000 characters. With a 2300-character list, the first
				// 2000 stay in the row and the remaining 300 go to getModifiedClassAndSave as
				// "patchext" chunks.
				if(length>2000){
					overflow=modifiedclass.substring(2000);
					String perstr=modifiedclass.substring(0, 2000);
					patchInfo.setAttributeValue("modifiedJavaClasses", perstr);
				}
			}
			//同样的，补丁描述最大也只能2000个字符，过长的字符串按照截取
			String description = (String) patchInfo.getAttributeValue("description");
			if(!Toolkit.isEmpty(description)){
				int length = description.length();
				// The description is cut to its first 2000 characters and the rest is dropped; it
				// is not stored anywhere else.
				if(length>2000){
					description=description.substring(0,2000);
					patchInfo.setAttributeValue("description",description);
				}
			}
			
			// 入库
			try{
				// The nmc_patch row is inserted first, and only then are the overflow chunks of
				// the class list added.
				DBUtil.getInstance().execUpdate(patchInfo.toSql("nmc_patch"));
				if(!Toolkit.isEmpty(overflow))
					getModifiedClassAndSave(overflow,patchInfo.getStringValue("id"),pk_project);
			}catch(Exception e){
				throw e;
			}			
			return patchInfos[0];
		}
		// Reached only when the metadata produced no records; the empty HashVO has no id, so later
		// lookups by id find nothing.
		return new HashVO();

	}
	
	/**
	 * 检查补丁id是否重复
	 * @param id
	 * @param pk_project
	 * @return
	 * @throws Exception
	 */
	private boolean checkPatchIsExsit(String id,String pk_project) throws Exception{
		String nchome = getNCHome();
		// Duplicates are checked within this home and, when set, this project, so the same id may
		// exist under another home or project.
		StringBuffer where=new StringBuffer(" where id='"+escapeSql(id)+"' and nchome='"+escapeSql(nchome)+"'");
		if(!Toolkit.isEmpty(pk_project))
			where.append(" and pk_project='"+escapeSql(pk_project)+"'");
		String sql="select id from nmc_patch  "+where.toString();
		try{
			HashVO[] vos=DBUtil.getInstance().queryVoBySql(sql);
			if(Toolkit.isEmpty(vos))
				return false;
			
			return true;
		}catch(Exception e){
			throw e;
		}
	}
	
	private void getModifiedClassAndSave(String modifiedclass,String id,String pk_project) throws Exception{
		// 按每500个字符分段存入nmc_patchsqltext
		int recylenum=modifiedclass.length()/500;
		String nchome = getNCHome();
		String sql="insert into nmc_patchsqltext(id,content,contenttype,showorder,pk_project,nchome)values(?,?,?,?,?,?)";
		List<List<?>> paralist=new ArrayList<List<?>>();
		for(int i=0;i<recylenum+1;i++){
			List<Object> param=new ArrayList<Object>();
			param.add(id);
			if(i!=recylenum) 
				param.add(modifiedclass.substring(i*500,(i+1)*500));
			else
				param.add(modifiedclass.substring(i*500,modifiedclass.length()));
			param.add("patchext");
			param.add(i);
			param.add(pk_project);
			param.add(nchome);
			paralist.add(param);
		}
		try {
			// All chunk rows go to the database in one batched execUpdate call with the parameter
			// lists built above.
			DBUtil.getInstance().execUpdate(sql,paralist);
		} catch (Exception e) {
			throw e;
		}
		
	}

	/**
	 * 读取流内容并分段存入nmc_patchsqltext
	 * 
	 * @param in
	 */
	private void getContentAndSave(InputStream in, String patchid,
			String contenttype) throws Exception {
		String curline = null;
		InputStreamReader input = null;
		LineNumberReader lineReader = null;
		try {

			if ("text".equals(contenttype)) {
				input = new InputStreamReader(new BufferedInputStream(in), "UTF-8");
			} else {
				// Non-text content such as the SQL scripts is decoded with the platform default
				// charset.
				input = new InputStreamReader(new BufferedInputStream(in));
			}
			lineReader = new LineNumberReader(input);

			StringBuffer sb = new StringBuffer();
			while ((curline = lineReader.readLine()) != null) {

				// 不做trim，保留行尾的分号
				sb.append(curline).append('\n');
			}

			String contentstr = sb.toString();
			// 分割文本内容，每500个字符存一条记录。
			int recylenum=contentstr.length()/500;
			// The project key is read from the patch configuration again, so chunks carry the same
			// pk_project that deletePatch later filters on.
			HashVO vo = new PatchManager().getPatchConfigFile();
			String pk_project = null;
			if (vo != null) {
				pk_project = vo.getStringValue("pk_project");
			} 
			String nchome = getNCHome();
			String sql="insert into nmc_patchsqltext(id,content,contenttype,showorder,pk_project,nchome)values(?,?,?,?,?,?)";
			List<List<?>> paralist=new ArrayList<List<?>>();
			for(int i=0;i<recylenum+1;i++){
				List<Object> param=new ArrayList<Object>();
				param.add(patchid);
				if(i!=recylenum) 
					param.add(contentstr.substring(i*500,(i+1)*500));
				else
					param.add(contentstr.substring(i*500,contentstr.length()));
				param.add(contenttype);
				param.add(i);
				param.add(pk_project);
				param.add(nchome);
				paralist.add(param);
			}
			try {
				DBUtil.getInstance().execUpdate(sql,paralist);
			} catch (Exception e) {
				throw e;
			}
		} finally {
			// 关闭输入流
			try {
				if (in != null) {
					in.close();
				}
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			try{
				lineReader.close();
			}
			catch(Exception e){
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * 将类名由旧格式转换成java类名格式
	 * 
	 * @param className
	 * @return
	 */
	public static String convertClassName(String className) {

		// Turns a slash path into the part after "classes." and drops the last six characters
		// before adding ".class" again. For example, "modules/m/classes/a/b/C.class" becomes
		// "a.b.C.class". Null is returned when there is no "classes." segment or the remaining
		// name is too short.
		String cn=null;
		cn = className.replace("/", ".");
		if(cn.indexOf("classes.")!=-1){
			int beginIndex = cn.indexOf("classes.");
			beginIndex+=8;
			int endIndex = cn.length()-6;
			if(beginIndex<=endIndex)
				return cn.substring(beginIndex,endIndex)+PATCH_CLASS_SUFFIX;
		}
		return null;
	}

	private String getModuleName(String className) {
		String moduleName;

		// For "modules/m1/classes/X.class" the name between the prefix and the next slash, "m1",
		// is returned; a slash must follow the module segment for substring to find an end index.
		// Paths starting with "external" map to "external", and any other path maps to "other".
		if (className.startsWith(PATCH_MODULE_FLAG)) {
			int beginIndex = PATCH_MODULE_FLAG.length();
			int endIndex = className.indexOf("/", beginIndex);
			moduleName = className.substring(beginIndex, endIndex);
		} else if (className.startsWith(PATCH_EXTERNAL_FLAG)) {
			moduleName = "external";
		} else {
			moduleName = "other";
		}

		return moduleName;
	}

	public String getDestPath(HashVO patchInfo) {
		// Both id and patchname must be single path segments, so the result always stays inside
		// the repository's "patch" folder.
		String patchID = checkFileName((String) patchInfo.getAttributeValue("id"));
		Object patchName = patchInfo.getAttributeValue("patchname");
		checkFileName(patchName == null ? null : String.valueOf(patchName));

		String destDir = Env.PATCH_REPOSITORY_DIR + "patch" + File.separator
				+ patchID;
		// Creates the per-id directory as a side effect, so downloads and deletions also create it
		// if it is missing.
		if (!new File(destDir).exists()) {
			new File(destDir).mkdirs();
		}
		return destDir
				+ File.separator + patchName;
	}

	/**
	 * 复制文件
	 * 
	 * @param fromPath
	 * @param toPath
	 *            目标文件绝对路径，包含文件名;
	 */
	public void copyFile(String fromPath, String toPath) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel fcin = null;
		 
		FileChannel fcout = null;

		try {
			fis = new FileInputStream(fromPath);
			// Opening the output stream creates or truncates the target, and transferTo then
			// copies the source's full size starting at offset 0.
			fos = new FileOutputStream(toPath);

			fcin = fis.getChannel();

			fcout = fos.getChannel();
			fcin.transferTo(0, fcin.size(), fcout);

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (fis != null) {
					fis.close();
				}
				if (fcout != null) {
					fcout.close();
				}
				if (fcin != null) {
					fcin.close();

				}
			} catch (IOException e) {
			}
		}

	}

	/**
	 * 删除临时zip文件
	 */
	private void deleteTmpFile(String fileName) {
		if (new File(fileName).exists()) {
			new File(fileName).delete();
		}
	}

	/**
	 * 检查补丁包唯一性
	 * 
	 * @param id
	 * @throws RemoteException
	 */
	private void checkPatchSame(String id) throws RemoteException {

		// Checks the current index file and every history index file, throwing as soon as any
		// record carries the same id.
		List<File> fileList = new ArrayList<File>();
		fileList.add(new File(Env.PATCH_INDEX_FILE));
		List<File> files = getHistoryFiles();
		if (!Toolkit.isEmpty(files)) {
			fileList.addAll(files);
		}
		for (File f : fileList) {
			HashVO[] vos = queryRespFilePatch(f);
			if (!Toolkit.isEmpty(vos)) {
				for (int i = 0; i < vos.length; i++) {
					if (vos[i].getAttributeValue("id").equals(id)) {
						throw new RemoteException("same id!");
					}
				}
			}
		}

	}

	/**
	 * 处理vos
	 * 
	 * @param vos
	 */
	public static void handleVos(HashVO[] vos) {

		if (!Toolkit.isEmpty(vos)) {
			// Each listed field is wrapped in a CDATA section so the values can be written to XML
			// as they are. For example, "a<b" becomes "<![CDATA[a<b]]>"; a value that already
			// starts with the CDATA marker is left alone, so calling this twice does not wrap
			// twice.
			String[] keys = { "department", "provider", "applyversion", "time",
					"description", "needdeploy", "needrecreatedloginjar",
					"modules", "patchname", "apply", "backup", "ts",
					"resource", "applytime", "lastmodifier" };

			for (int i = 0; i < vos.length; i++) {
				for (String key : keys) {
					String value = vos[i].getStringValue(key);

					if (!value.startsWith("<![CDATA[")) {
						value = "<![CDATA[" + value + "]]>";
					}
					vos[i].setAttributeValue(key, value);
				}
			}

		}
	}

	/**
	 * 获取已经上传补丁列表
	 * 
	 * @return
	 */
	public HashVO[] queryRespFilePatch(File file) {
		// A null or empty file argument means the default index file, and a file that does not
		// exist gives null.
		if (Toolkit.isEmpty(file)) {
			file = new File(Env.PATCH_INDEX_FILE);
		}
		if (!file.exists()) {
			return null;
		}
		HashVO[] vos = null;
		try {
			vos = Xml2HashVO
					.convertToVO(file.getCanonicalPath(), "patch");

			for (HashVO vo : vos) {

				// Each record is tagged with the file it came from so that callers can tell
				// records from the main index apart from those in history files.
				vo.setAttributeValue("filename", file.getPath());
			}

			return vos;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return vos;
	}

	/**
	 * 根据id查询补丁
	 * 
	 * @param id
	 * @param pk_project 
	 * @return
	 */
	public HashVO queryPatchByid(String id, String pk_project) {
		
		HashVO[] vos=null;
		StringBuffer sql=new StringBuffer();
		sql.append("select * from nmc_patch ");
		String nchome = getNCHome();
		// Conditions are added in the order nchome, id, pk_project, each one joined to the next by
		// "and".
		if(!Toolkit.isEmpty(id) || !Toolkit.isEmpty(pk_project) || !Toolkit.isEmpty(nchome)){
			sql.append(" where ");
			if(!Toolkit.isEmpty(nchome))
				sql.append("nchome='"+escapeSql(nchome)+"' and ");
			if(!Toolkit.isEmpty(id))
				sql.append(" id='"+escapeSql(id)+"'");
			if(!Toolkit.isEmpty(pk_project))
				sql.append(" and pk_project='"+escapeSql(pk_project)+"'");
		}
		try{
			vos=DBUtil.getInstance().queryVoBySql(sql.toString());
			if(Toolkit.isEmpty(vos))
				return null;
			String modifiedclass=vos[0].getStringValue("modifiedJavaClasses");
			// The class list is shortened for display: a 150-character value becomes its first 100
			// characters followed by "......".
			if(modifiedclass.length()>100)
				modifiedclass=modifiedclass.substring(0, 100)+"......";
			vos[0].setAttributeValue("modifiedJavaClasses", modifiedclass);
			return vos[0];
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		return null;
	}
	
	private HashVO queryPatchByFile(String id, String pk_project) throws RemoteException{
		HashVO[] vos=null;
		StringBuffer sql=new StringBuffer();
		sql.append("select * from nmc_patch ");
		String nchome = getNCHome();
		if(!Toolkit.isEmpty(id) || !Toolkit.isEmpty(pk_project) || !Toolkit.isEmpty(nchome)){
			sql.append(" where ");
			if(!Toolkit.isEmpty(nchome))
				sql.append(" nchome='"+escapeSql(nchome)+"' and ");
			if(!Toolkit.isEmpty(id))
				sql.append(" id='"+escapeSql(id)+"'");
			if(!Toolkit.isEmpty(pk_project))
				sql.append(" and pk_project='"+escapeSql(pk_project)+"'");
		}
		try{
			vos=DBUtil.getInstance().queryVoBySql(sql.toString());
			if(Toolkit.isEmpty(vos))
				return null;
			if(vos.length>0){
				String modifiedclass=vos[0].getStringValue("modifiedJavaClasses");
				if(modifiedclass.length()>100)
					modifiedclass=modifiedclass.substring(0, 100)+"......";
				vos[0].setAttributeValue("modifiedJavaClasses", modifiedclass);
				return vos[0];
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * 补丁索引文件存在时，从补丁表中查询补丁
	 * 
	 * @param id
	 * @param pk_project
	 * @return
	 */
	public HashVO queryPatchAllFileByid(String id,String pk_project) throws RemoteException {
		HashVO vo = null;
		File file = new File(Env.PATCH_INDEX_FILE);
		// The database is only consulted while the index file exists; without that file the result
		// is null even if a row is present.
		if (file.exists()) {
			vo = queryPatchByFile(id,pk_project);
			if(!Toolkit.isEmpty(vo))
				return vo;
		} 
		
		return null;
	}
	

	
	/**
	 *根据显示数量查询补丁 
	 */
	public HashVO[] queryPatchByCount(int count) throws Exception{
		// A count of -1 means the default of 300; any other value below 1 is rejected with a
		// localized error.
		if(count==-1)
			count=300;
		if(count<1)
			throw new RemoteException(LangResUtil.getInstance().getRes("查询数量应大于0"));
		//获取用户配置的项目参数
		HashVO configVo = new PatchManager().getPatchConfigFile();
		String pk_project=null;
		if(configVo!=null)
			pk_project=configVo.getStringValue("pk_project");
		//获取当前项目home目录名称
		String nchome = getNCHome();
		StringBuffer where=new StringBuffer(" where nchome= '"+escapeSql(nchome)+"'");
		if(!Toolkit.isEmpty(pk_project)){
			where.append(" and ");
			where.append("pk_project='"+escapeSql(pk_project)+"'");
		}
		where.append(" order by ts desc");
		String sql="select * from nmc_patch "+where.toString();
		HashVO[] vos=null;
		try {
			vos=DBUtil.getInstance().queryVoBySql(sql);
		//	检查查询出来的modifiedJavaClasses和description字段是否过长，如果是，则截取其部分为数据
			if(vos!=null && vos.length>0){
				for(HashVO vo:vos){
					String modifiedclass=(String) vo.getAttributeValue("modifiedJavaClasses");
					String discription=(String) vo.getAttributeValue("description");
					
					if(!Toolkit.isEmpty(modifiedclass) ){
						if(modifiedclass.length()>100)
							modifiedclass = modifiedclass.substring(0, 100)+"......";
					}
					if(!Toolkit.isEmpty(discription) ){
						if(discription.length()>100)
							discription=discription.substring(0, 100)+"......";
					}					
					vo.setAttributeValue("modifiedJavaClasses", modifiedclass);
					vo.setAttributeValue("description",discription);
				}
			}
			//检查结束		
		
		} catch (Exception e) {
			throw e;
		}
		// A count of 1 returns every row rather than one; queryPatch uses this to fetch the full
		// list before filtering.
		if(count==1)
			return vos;
		List<HashVO> retList=new ArrayList<HashVO>();
		if(!Toolkit.isEmpty(vos) && vos.length>0)
			for(HashVO vo:vos){
				retList.add(vo);
				if(retList.size()>=count)
					break;
			}
		// Both branches return the collected rows: asking for 5 with 3 rows gives those 3, and no
		// rows at all gives null.
		if(retList.size()>=count)
			return retList.toArray(new HashVO[retList.size()]);
		else
			if(retList.size()>0)
				return retList.toArray(new HashVO[retList.size()]);
			else
				return null;
		
	}

	/**
	 * 获取补丁索引文件备份文件
	 * 
	 * @return
	 */
	public List<File> getHistoryFiles() {

		File dir = new File(Env.PATCH_REPOSITORY_DIR);
		if (Toolkit.isEmpty(dir)) {
			return null;
		}
		File[] files = dir.listFiles();
		if (Toolkit.isEmpty(files)) {
			return null;
		}
		List<File> fileList = new ArrayList<File>();
		for (File f : files) {
			if (f.isDirectory()) {
				continue;
			}
			String name = f.getName();
			// Only plain files whose names start with "index" and end with ".xml" count as history
			// files; when there are none, null is returned instead of an empty list.
			if (name.startsWith(INDEX_FILE_PRE) && name.endsWith(".xml")) {
				fileList.add(f);
			}
		}
		if (Toolkit.isEmpty(fileList)) {
			return null;
		}
		return fileList;

	}

	/**
	 * 查询所有操作日志
	 * 
	 * @return
	 */
	public HashVO[] queryAllLog() {
		// The path is resolved against the process working directory, not against the home or
		// repository directories.
		File file = new File("./logs/patch/");
		if (!file.exists()) {
			return new HashVO[0];
		}
		ArrayList<HashVO> al = new ArrayList<HashVO>();
		File[] files = file.listFiles();
		HashVO[] vos = null;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				continue;
			}
			// Files whose names contain "lck" are skipped.
			if (files[i].getName().indexOf("lck") > -1) {
				continue;
			}

			try {
				// Each line is split on the "$$" marker, the same marker that upload and delPacth
				// put in their log messages, and each line becomes a record.
				vos = new Text2HashVO().convertToVO(
						files[i].getCanonicalPath(), "$$");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!Toolkit.isEmpty(vos)) {
				for (int j = 0; j < vos.length; j++) {
					al.add(vos[j]);
				}
			}

		}
		return al.toArray(new HashVO[0]);
	}

	/**
	 * 写补丁文件前先备份
	 * 
	 * @param vos
	 */
	public void writeToXmlPatchIdxWithBackup(HashVO[] vos) {
		// The backup is taken before the rewrite. After a successful write it is deleted; after a
		// failed write it is copied back over the index file.
		copyFile(Env.PATCH_INDEX_FILE, Env.PATCH_INDEX_FILE_BACKUP);
		try {
			writeToXmlFile(vos);
			new File(Env.PATCH_INDEX_FILE_BACKUP).delete();
		} catch (Exception e) {
			e.printStackTrace();
			copyFile(Env.PATCH_INDEX_FILE_BACKUP, Env.PATCH_INDEX_FILE);
		}
	}

	/**
	 * 写补丁备份文件前先备份
	 * 
	 * @param vos
	 * @param file
	 */
	public void writeToXmlPatchIdxWithBackup(HashVO[] vos, File file) {
		try {
			// Without a target file, the main index is written directly and no backup is made.
			if (Toolkit.isEmpty(file)) {
				writeToXmlFile(vos);
				return;
			}
			// The backup sits beside the target file with ".bak" appended to its name.
			copyFile(file.getPath(), file.getPath() + ".bak");
			writeToXmlFile(vos, file);
			new File(file.getPath() + ".bak").delete();
		} catch (Exception e) {
			e.printStackTrace();
			copyFile(file.getPath() + ".bak", file.getPath());
		}
	}

	/**
	 * 写入当前更新包信息主文件
	 * 
	 * @param vos
	 * @throws Exception
	 */
	private void writeToXmlFile(HashVO[] vos) throws Exception {
		DataOutputStream out = null;
		try {
			File file = new File(Env.PATCH_INDEX_FILE);
			if (!file.exists()) {
				file.createNewFile();
			}
			// The file is overwritten, not appended to, and the XML text is encoded with the
			// platform default charset by getBytes.
			out = new DataOutputStream(new FileOutputStream(file));
			out.write(HashVO2XML.getXml(vos, "patch").getBytes());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 写入补丁更新包信息备份文件
	 * 
	 * @param vos
	 * @param file
	 * @throws Exception
	 */
	private void writeToXmlFile(HashVO[] vos, File file) throws Exception {
		DataOutputStream out = null;
		try {
			// Unlike the main index, a history file must already exist. A missing file raises the
			// localized message asking the user to refresh, which leads the caller to restore from
			// the backup.
			if (!file.exists()) {
				throw new RemoteException(LangResUtil.getInstance().getRes(
						"补丁记录状态发生变化,请刷新"));

			}

			out = new DataOutputStream(new FileOutputStream(file));

			out.write(HashVO2XML.getXml(vos, "patch").getBytes());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

}
