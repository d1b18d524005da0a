/*
 * Keeps a disk-based repository of patch archives and XML index files that record each patch.
 * Upload stages the archive in a temp directory and reads its META-INF/packmetadata.xml and entry
 * list into a HashVO. It then copies the archive to repository/patch/<id>/ and appends the record
 * to the current index. Queries read the current index and, when needed, the history index files
 * named index*.xml in the repository directory, filtering with TextQueryEngine. Every rewrite of
 * an index first copies it to a backup and restores that copy if the write throws. The class holds
 * no per-instance data, so all shared state lives in these files.
 */
package nc.patchmanager.service;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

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

/**
 * Callers share one instance from getInstance; the constructor is private.
 */
public class RespositoryManager {

	/**
	 * Compared by exact string equality with each jar entry name, so the path must match case and
	 * separators.
	 */
	private static final String PATCH_INFO_FILE = "META-INF/" + "packmetadata.xml";
	private static final String PATCH_INFO_ELEMENT = "packmetadata";
	private static final String PATCH_CLASS_SUFFIX = ".class";
	/**
	 * Entry-name prefixes that getModuleName uses to classify the patch's first content entry.
	 */
	private static final String PATCH_EXTERNAL_FLAG = "external";
	private static final String PATCH_MODULE_FLAG = "modules/";

	public static final String TRANS_BEGIN = "begin_write_patchindex";
	public static final String TRANS_END = "end_write_patchindex";
	final static String META_INF = "META-INF";
	/**
	 * Together with an .xml suffix, this prefix selects history index files in getHistoryFiles.
	 */
	public static String INDEX_FILE_PRE = "index";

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
	 * 补丁上载
	 * @param patch
	 * @return
	 * @throws RemoteException
	 */
	public boolean upload(FileVO patch) throws RemoteException {
		// 1.获得补丁信息
		if (!new File(Env.PATCH_TEMP_DIR).exists()) {
			new File(Env.PATCH_TEMP_DIR).mkdirs();
		}
		// Only the last path component of the uploaded name is kept, so "a/b/p.jar" is staged as
		// PATCH_TEMP_DIR + "p.jar".
		String tmpPatch = Env.PATCH_TEMP_DIR + new File(patch.getName()).getName();
		Toolkit.writeFile(tmpPatch, patch.getContent());
		// getPatchInfo returns an empty HashVO when the archive has no readable metadata, which is
		// why a missing id means the file is rejected.
		HashVO patchInfo = getPatchInfo(tmpPatch);
		if (patchInfo.getStringValue("id") == null) {
			deleteTmpFile(tmpPatch);
			throw new RemoteException("invalid patch file!");
		}
		// Throws if the id already appears in the current index or in any history index, before
		// anything is written to the repository.
		checkPatchSame(patchInfo.getStringValue("id"));
		//2.destpath
		String destPath = getDestPath(patchInfo);
		// 3.复制包到仓库
		copyFile(tmpPatch, destPath);
		// copyFile swallows its own I/O errors, so comparing the two lengths is the only way to
		// tell the copy failed.
		if (new File(destPath).length() != new File(tmpPatch).length()) {
			deleteTmpFile(tmpPatch);
			throw new RemoteException("copy patch failed!");
		}
		// The temp file is deleted only after the comparison, because its length is read there.
		deleteTmpFile(tmpPatch);
		// 4.更新补丁信息到索引文件
		appendIndex(patchInfo);

		PatchManager.log("add a patch $$patchname="
				+ patchInfo.getAttributeValue("patchname") + " $$id="
				+ patchInfo.getAttributeValue("id"));
		return true;
	}

	/**
	 * 补丁下载
	 * @param id
	 * @param filepath
	 * @return
	 */
	public FileVO downdload(String id,String filepath) {
		//1.查找补丁路径
		HashVO patchInfo = queryPatchByid(id,filepath);
		// With an empty or missing filepath, queryPatchByid searches the current index and then
		// every history index.
		if (!Toolkit.isEmpty(patchInfo)) {
			FileVO patch = new FileVO();
			//2.读取文件
			patch.setContent(Toolkit.getFileBytes(getDestPath(patchInfo)));
			patch.setName((String) patchInfo.getAttributeValue("patchname"));
			patch.setFileSize(patch.getContent().length);
			patch.setId((String) patchInfo.getAttributeValue("id"));
			return patch;
		}

		// Returns an empty FileVO rather than null when no record matches.
		return new FileVO();
	}

	/**
	 * 补丁 删除
	 * @param id
	 * @param filepath
	 * @return
	 * @throws RemoteException
	 */
	public boolean delPacth(String id,String filepath) throws RemoteException {
		//1.查找补丁路径
		HashVO patchInfo = queryPatchByFile(id,filepath);
		// queryPatchByFile catches its own exceptions and returns null, so an unreadable or absent
		// index file leads to false here.
		if (!Toolkit.isEmpty(patchInfo)) {
			//2.删除仓库
			String filePath = getDestPath(patchInfo);
			File patchFile = new File(filePath);

			// getDestPath has just created the id directory if it was absent. Deleting the
			// directory succeeds only once it is empty, so the file is removed first.
			if (patchFile.getParentFile().exists()) {
				patchFile.delete();
				patchFile.getParentFile().delete();

				//3.删除索引
				deleteIndex(patchInfo,filepath);
				PatchManager.log("delete a patch $$patchname="
						+ patchInfo.getAttributeValue("patchname") + " $$id="
						+ patchInfo.getAttributeValue("id"));
			}
			// True means a record was found; the results of the file and directory deletes are not
			// checked.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only the current index is searched, through queryPatch, and the first match wins.
	 */
	public HashVO queryPatchById(String id) {

		Filter filter = new Filter("id", "=", id);
		Filter[] filters = { filter };
		HashVO[] vos = queryPatch(filters);

		if (!Toolkit.isEmpty(vos)) {
			return vos[0];
		}
		return null;
	}

	/**
	 * 查询补丁
	 * @param filters
	 * @return
	 */
	public HashVO[] queryPatch(Filter[] filters) {
		// Without filters every record in the current index is returned, or null if that file does
		// not exist.
		if (Toolkit.isEmpty(filters)) {
			return queryRespFilePatch(null);
		}

		return new TextQueryEngine().filter(queryRespFilePatch(null), filters);
	}

	/**
	 * 查询一定条数内的补丁
	 *
	 * @param filters
	 *            过滤器
	 * @param count
	 *            能查询的数量
	 * @return
	 */
	public HashVO[] queryPatch(Filter[] filters, int count) throws Exception {
		// The filters run after the list is cut to count, so with count 500 only matches among
		// those first 500 records are returned.
		if (Toolkit.isEmpty(filters)) {
			return queryPatchByCount(count);
		}

		return new TextQueryEngine().filter(queryPatchByCount(count), filters);
	}

	/**
	 * 查询操作日志
	 *
	 * @param beginTime
	 *            起始日期
	 * @param endTime
	 *            结束日期
	 * @return
	 */
	public HashVO[] queryOperLog(String beginTime, String endTime) {
		// Each non-empty bound adds a "ts" filter, so giving only beginTime returns every entry
		// from that time on.
		List<Filter> filters = new ArrayList<>();
		if (!Toolkit.isEmpty(beginTime)) {
			filters.add(new Filter("ts", ">=", beginTime));
		}
		if (!Toolkit.isEmpty(endTime)) {
			filters.add(new Filter("ts", "<=", endTime));
		}

		if (Toolkit.isEmpty(filters)) {
			return queryAllLog();
		}

		return new TextQueryEngine().filter(queryAllLog(), filters.toArray(new Filter[0]));
	}

	/**
	 * 获取补丁中的相关信息
	 *
	 */
	private HashVO getPatchInfo(String patchName) {
		// Makes two passes over the jar: one to find and parse the metadata entry, and one to list
		// content entries and detect the module.
		HashVO[] patchInfos = null;
		StringBuffer sb = new StringBuffer();
		InputStream in = null;
		String moduleName = null;
		JarFile jarFile = null;
		File patchFile = new File(patchName);
		try {
			jarFile = new JarFile(patchFile);
			Enumeration<JarEntry> en = jarFile.entries();
			while (en.hasMoreElements()) {
				JarEntry jarEntry = en.nextElement();
				if (jarEntry.getName().equals(PATCH_INFO_FILE)) {
					in = jarFile.getInputStream(jarEntry);
					break;
				}
			}

			// The stream is parsed after the loop and before the finally block closes the jar,
			// which it depends on.
			if (in != null) {
				try {
					// A parse failure is only printed and leaves patchInfos null, which produces
					// the empty HashVO below.
					patchInfos = Xml2HashVO.convertToVO(in, PATCH_INFO_ELEMENT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// entries() is called again because the first Enumeration may already be used up by
			// the metadata search.
			en = jarFile.entries();
			List<String> resources = new ArrayList<String>();
			while (en.hasMoreElements()) {
				JarEntry jarEntry = en.nextElement();
				String entryName = jarEntry.getName();
				// 跳过META-INF下的条目及空条目
				if ((entryName).startsWith(META_INF)
						|| jarEntry.getSize() == 0L) {
					continue;
				}

				if (entryName.endsWith(PATCH_CLASS_SUFFIX)) {
					// Class entries become dotted names. convertClassName returns null without a
					// "classes/" segment, and the StringBuffer then appends the text "null".
					resources.add(convertClassName(entryName));
				} else {
					resources.add(entryName);
				}

				// The module is taken from the first listed entry only.
				if (moduleName == null) {
					moduleName = getModuleName(jarEntry.getName());
				}

			}

			// Entries are joined with ";" and the trailing separator is removed, so ["a", "b"]
			// becomes "a;b".
			if (resources.size() > 0) {
				for (Iterator iterator = resources.iterator(); iterator
						.hasNext();) {
					String resource = (String) iterator.next();
					sb.append(resource).append(";");
				}
				// 去掉最后一个";"
				sb.delete(sb.length() - 1, sb.length());
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (jarFile != null) {
					jarFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (patchInfos == null || patchInfos.length <= 0) {
			return new HashVO();
		}
		HashVO patchInfo = patchInfos[0];
		// Adds derived fields to the parsed metadata: the module, the staged file name, unapplied
		// and unbacked state, the current time and the resource list.
		patchInfo.setAttributeValue("modules", moduleName);
		patchInfo.setAttributeValue("patchname", patchFile.getName());
		patchInfo.setAttributeValue("apply", "false");
		patchInfo.setAttributeValue("backup", "false");
		patchInfo.setAttributeValue("ts", Toolkit.getCurTime());
		patchInfo.setAttributeValue("resource", sb.toString());
		patchInfo.setAttributeValue("applytime", "0");
		return patchInfos[0];
	}

	/**
	 * The first "classes." marks where the class name starts. For example,
	 * "modules/uap/classes/nc/a/B.class" becomes "nc.a.B.class". The index check returns null for
	 * names too short to hold both markers.
	 */
	public static String convertClassName(String className) {
		String cn = null;
		cn = className.replace("/", ".");
		if (cn.indexOf("classes.") != -1) {
			int beginIndex = cn.indexOf("classes.") + "classes.".length();
			int endIndex = cn.length() - ".class".length();
			if (beginIndex <= endIndex) {
				return cn.substring(beginIndex, endIndex) + ".class";
			}
		}

		return null;
	}

	/**
	 * For example, "modules/uap/classes/X.class" gives "uap". "modules/x" has no later "/", so
	 * substring throws and the text "null" is returned. Names starting with "external" give
	 * "external", and all others give "other".
	 */
	private String getModuleName(String className) {
		if (className.startsWith(PATCH_MODULE_FLAG)) {
			int beginIndex = PATCH_MODULE_FLAG.length();
			int endIndex = className.indexOf("/", beginIndex);
			try{
				return className.substring(beginIndex, endIndex);
			} catch(Exception e){
				System.out.println("ERROR className="+className);
				e.printStackTrace();
				return "null";
			}
		} else if (className.startsWith(PATCH_EXTERNAL_FLAG)) {
			return PATCH_EXTERNAL_FLAG;
		} else {
			return "other";
		}
	}

	/**
	 * 获得补丁保存路径
	 */
	public String getDestPath(HashVO patchInfo) {
		// 如果不存在补丁目录，则新建，如/respository/patch/id/*.zip
		String patchID = (String) patchInfo.getAttributeValue("id");
		// For example, id "p1" maps to PATCH_REPOSITORY_DIR + "patch" + separator + "p1".
		String destDir = Env.PATCH_REPOSITORY_DIR + "patch" + File.separator
				+ patchID;
		Path baseDir = Paths.get(Env.PATCH_REPOSITORY_DIR + "patch")
				.toAbsolutePath().normalize();
		Path destDirPath = Paths.get(destDir).toAbsolutePath().normalize();
		// The normalized directory must lie strictly inside the patch base directory. Ids such as
		// "../x", or an empty id that normalizes to the base itself, are rejected.
		if (!destDirPath.startsWith(baseDir) || destDirPath.equals(baseDir)) {
			throw new IllegalArgumentException("invalid patch id: " + patchID);
		}
		// Creating the directory is a side effect for every caller, including download and delete.
		if (!new File(destDir).exists()) {
			new File(destDir).mkdirs();
		}
		// Only the last component of patchname is used, so a stored name cannot point outside the
		// id directory.
		String patchName = new File(String.valueOf(patchInfo
				.getAttributeValue("patchname"))).getName();
		return destDir + File.separator + patchName;
	}

	/**
	 * 复制文件
	 */
	public void copyFile(String fromPath, String toPath) {
		// Any FileNotFoundException or IOException is ignored, so a failed copy is silent.
		// FileOutputStream creates or truncates the target before the transfer.
		FileInputStream fis = null;
		FileOutputStream fos = null;

		FileChannel fcin = null;
		FileChannel fcout = null;
		try {
			fis = new FileInputStream(fromPath);
			fos = new FileOutputStream(toPath);

			fcin = fis.getChannel();
			fcout = fos.getChannel();

			// The whole source is copied in one transferTo call, from position 0 to the source
			// size.
			fcin.transferTo(0, fcin.size(), fcout);

			return;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (fis != null)
					fis.close();
				if (fcout != null)
					fcout.close();
				if (fcin != null)
					fcin.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 删除临时文件
	 */
	private void deleteTmpFile(String fileName) {
		if (new File(fileName).exists()) {
			new File(fileName).delete();
		}
	}

	/**
	 * 校验补丁是否重复
	 */
	private void checkPatchSame(String id) throws RemoteException {
		// Checks the current index first, then every history index.
		ArrayList<File> fileList = new ArrayList<File>();
		fileList.add(new File(Env.PATCH_INDEX_FILE));
		List<File> files = getHistoryFiles();
		if (!Toolkit.isEmpty(files)) {
			fileList.addAll(files);
		}

		for (File f : fileList) {
			HashVO[] vos = queryRespFilePatch(f);
			if (Toolkit.isEmpty(vos)) {
				continue;
			}

			for (int i = 0; i < vos.length; i++) {
				if (vos[i].getAttributeValue("id").equals(id)) {
					throw new RemoteException("same id!");
				}
			}

		}

	}

	/**
	 * 添加补丁信息至索引文件
	 */
	private void appendIndex(HashVO patchInfo) throws RemoteException {
		// 1.获得索引中已存在的Patch信息。
		HashVO[] vos = null;

		// Returns null when the current index does not exist, and the record then becomes the only
		// entry.
		vos = queryRespFilePatch(null);

		HashVO[] newVOs = null;
		if (!Toolkit.isEmpty(vos)) {
			newVOs = new HashVO[vos.length + 1];
			for (int i = 0; i < vos.length; i++) {
				newVOs[i] = vos[i];
			}
			newVOs[vos.length] = patchInfo;
		} else {
			newVOs = new HashVO[] { patchInfo };
		}
		// 2.追加补丁信息到索引。
		handleVos(newVOs);
		writeToXmlPatchIdxWithBackup(newVOs);
	}

	public static void handleVos(HashVO[] vos) {
		if (Toolkit.isEmpty(vos)) {
			return;
		} else {

			// Only these keys are wrapped, and "id" is not among them. The prefix check keeps
			// already wrapped values from being wrapped twice. For example, "a<b" becomes
			// "<![CDATA[a<b]]>".
			String[] keys = { "department", "provider", "applyversion", "time",
					"description", "needdeploy", "needrecreatedloginjar",
					"modules", "patchname", "apply", "backup", "ts",
					"resource", "applytime", "lastmodifier" };

			for (int i = 0; i < vos.length; i++) {
				for (String key : keys) {
					String value = vos[i].getStringValue(key);
					if (value != null && !value.startsWith("<![CDATA[")) {
						value = "<![CDATA[" + value + "]]>";
					}
					vos[i].setAttributeValue(key, value);

				}
			}
		}
	}

	/**
	 * 从索引文件中删除补丁信息
	 */
	private void deleteIndex(HashVO patchInfo, String filepath) {

		// Reads the index named by filepath, or the current index when filepath is empty. Read
		// errors leave vos null, and nothing changes.
		HashVO[] vos = null;
		try {
			if (Toolkit.isEmpty(filepath)) {
				vos = queryRespFilePatch(null);
			} else {
				vos = queryRespFilePatch(new File(filepath));
			}
		} catch (Exception e) {
		}

		if (!Toolkit.isEmpty(vos)) {
			// Sized for one removal. It is filled only if the id is found, and otherwise nothing
			// is written.
			HashVO[] newVOs = new HashVO[vos.length - 1];
			String id = (String) patchInfo.getAttributeValue("id");

			int deleIndex = -1;
			for (int i = 0; i < vos.length; i++) {
				if (id.equals(vos[i].getAttributeValue("id"))) {
					deleIndex = i;
					break;
				}
			}

			if (deleIndex >= 0) {
				int j = 0;
				for (int i = 0; i < vos.length; i++) {
					if (i != deleIndex) {
						newVOs[j++] = vos[i];
					}
				}
				// If the removed record was the last one, the index file itself is deleted instead
				// of being rewritten empty.
				if (Toolkit.isEmpty(newVOs)) {
					if (Toolkit.isEmpty(filepath)) {
						new File(Env.PATCH_INDEX_FILE).delete();
					} else {
						new File(filepath).delete();
					}
					return;
				}

				handleVos(newVOs);
				writeToXmlPatchIdxWithBackup(newVOs, new File(filepath));
			}

		}
	}

	/**
	 * 从索引文件中查询补丁信息
	 */
	public HashVO[] queryRespFilePatch(File file) {
		// A null file means the current index. A file that does not exist yields null.
		if (Toolkit.isEmpty(file)) {
			file = new File(Env.PATCH_INDEX_FILE);
		}

		if (!file.exists()) {
			return null;
		}

		HashVO[] vos = null;
		try {
			vos = Xml2HashVO.convertToVO(file.getCanonicalPath(), "patch");

			for (HashVO vo : vos) {
				// Each record is tagged with the index path it came from, so callers can pass that
				// path back to download or delete.
				vo.setAttributeValue("filename", file.getPath());
			}
			return vos;
		} catch (Exception e) {
			// Parse failures are printed and the method returns whatever vos held, normally null.
			e.printStackTrace();
		}

		return vos;

	}

	/**
	 * 从索引文件中,根据id和fileName查询补丁信息
	 */
	public HashVO queryPatchByid(String id, String fileName) {
		// An empty or nonexistent fileName falls back to searching all index files.
		if (Toolkit.isEmpty(fileName)) {
			return queryPatchAllFileByid(id);
		}
		File file = new File(fileName);
		if (!file.exists()) {
			return queryPatchAllFileByid(id);
		}
		return queryPatchByFile(id, fileName);

	}

	/**
	 * 从索引文件中,根据id查询补丁信息
	 */
	private HashVO queryPatchByFile(String id, String fileName) {
		// Returns the first record with a matching id in that one file. Any exception, including a
		// missing file, gives null, and the record gets no "filename" tag.
		HashVO[] vos = null;
		try {
			vos = Xml2HashVO.convertToVO(fileName, "patch");
			Filter filter = new Filter("id", "=", id);
			Filter[] filters = { filter };

			vos = new TextQueryEngine().filter(vos, filters);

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
	 * 从所有索引文件中,根据id查询补丁信息
	 */
	public HashVO queryPatchAllFileByid(String id) {
		// The current index wins; history files are then tried in PatchIndexFileComparator order,
		// and the first hit is returned.
		File file = new File(Env.PATCH_INDEX_FILE);
		if (file.exists()) {
			HashVO vo = queryPatchByFile(id, Env.PATCH_INDEX_FILE);
			if (!Toolkit.isEmpty(vo)) {
				return vo;
			}
		}

		List<File> files = getHistoryFiles();
		if (Toolkit.isEmpty(files)) {
			return null;
		}

		for (File f : files) {
			HashVO vo = queryPatchByFile(id, f.getPath());
			if (!Toolkit.isEmpty(vo)) {
				return vo;
			}
		}
		return null;

	}

	/**
	 * 从所有索引文件中,根据res查询补丁信息
	 *
	 */
	public HashVO queryPatchAllFileByRes(String id, ArrayList<String> alRes)
			throws Exception {
		//01. 参数判断
		if (id == null) {
			return null;
		}

		if (Toolkit.isEmpty(alRes)) {
			return null;
		}
		//02. 准备查询数据
		String pos = null;
		ArrayList<String> alResTemp = new ArrayList<String>();
		for (int i = 0; i < alRes.size(); i++) {
			// Entries equal to "null" are skipped. Others keep the text 8 characters past
			// "classes", with slashes turned into dots. For example, "x/classes/nc/a/B.class"
			// becomes "nc.a.B.class", the same form getPatchInfo stores.
			if (!alRes.get(i).equals("null")) {
				pos = "classes";
				int pl = alRes.get(i).indexOf(pos);
				alResTemp.add(alRes.get(i).substring(pl + 8).replace("/", "."));
			}
		}
		String res[] = alResTemp.toArray(new String[0]);
		//03. 查询处理
		File file = new File(Env.PATCH_INDEX_FILE);
		HashVO[] vos = null;
		if (file.exists()) {
			// 1.从索引文件中读取补丁信息
			vos = Xml2HashVO.convertToVO(file.getPath(), "patch");
			//2.与资源信息对比
			HashVO voconfic = compareConfRes(vos, res, id);
			if (voconfic != null) {
				return voconfic;
			}

		}

		List<File> files = getHistoryFiles();
		if (Toolkit.isEmpty(files)) {
			return null;
		}
		//3.在历史文件中读取,补丁并对比
		for (File f : files) {
			vos = Xml2HashVO.convertToVO(f.getPath(), "patch");
			HashVO voconfic = compareConfRes(vos, res, id);
			if (voconfic != null) {
				return voconfic;
			}
		}

		return null;
	}

	/**
	 * 补丁比较函数
	 */
	public HashVO compareConfRes(HashVO[] vos, String[] res, String id) {
		if (Toolkit.isEmpty(vos)) {
			return null;
		}

		if (Toolkit.isEmpty(res)) {
			return null;
		}

		if (id == null) {
			return null;
		}
		String strRes = null;
		String[] arRes = null;
		for (int i = 0; i < vos.length; i++) {
			// The patch's own record is skipped so it is not reported as conflicting with itself.
			if (id.equals(vos[i].getStringValue("id"))) {
				continue;
			}
			strRes = vos[i].getStringValue("resource");
			arRes = strRes.split(";");
			for (int j = 0; j < arRes.length; j++) {
				for (int k = 0; k < res.length; k++) {
					if (arRes[j].equalsIgnoreCase(res[k])) {
						return vos[i];
					}
				}
			}
		}

		return null;
	}

	/**
	 * 查询一定条数内的补丁
	 *
	 * @param count
	 *            能查询的数量
	 * @return
	 */
	public HashVO[] queryPatchByCount(int count) throws Exception {
		// A count of -1 means the FILE_PATCH_LIMIT server property, or 500 if it is unset. A
		// non-numeric property makes Integer.valueOf throw.
		if (count == -1) {
			String definecount = ServerEnv.getInstance().getProperty(
					"FILE_PATCH_LIMIT");
			if (Toolkit.isEmpty(definecount)) {
				count = 500;
			} else {
				count = Integer.valueOf(definecount);
			}
		}

		// Any other count below 1 is rejected with a localized message.
		if (count < 1) {
			throw new RemoteException(LangResUtil.getInstance().getRes(
					"查询数量应大于0"));
		}
		// The current index is filled first, and history files top up the rest. For example, with
		// count 500 and 320 current records, up to 180 come from history files in sorted order.
		HashVO[] vos = RespositoryManager.getInstance().queryRespFilePatch(null);
		List<HashVO> retList = new ArrayList<>();
		if (!Toolkit.isEmpty(vos) && vos.length > 0) {
			for (HashVO vo : vos) {
				retList.add(vo);
				if (retList.size() >= count) {
					break;
				}
			}
		}

		if (retList.size() >= count) {
			return retList.toArray(new HashVO[retList.size()]);
		}

		List<File> fileList = getHistoryFiles();

		if (Toolkit.isEmpty(fileList)) {
			return retList.toArray(new HashVO[retList.size()]);
		}

		for (File file : fileList) {

			HashVO[] hsvos = Xml2HashVO.convertToVO(file.getCanonicalPath(),
					"patch");

			for (HashVO vo : hsvos) {
				// History records get the same "filename" tag that queryRespFilePatch gives
				// current ones.
				vo.setAttributeValue("filename", file.getPath());
				retList.add(vo);
				if (retList.size() >= count) {
					break;
				}
			}

			if (retList.size() >= count) {
				break;
			}

		}

		if (retList.size() > 0) {
			return retList.toArray(new HashVO[retList.size()]);
		}

		// Returns null rather than an empty array when nothing is found.
		return null;
	}

	/**
	 * 从仓库目录中获得历史补丁索引文件列表
	 *
	 */
	public List<File> getHistoryFiles() {
		// Only plain files directly in the repository directory whose names start with
		// INDEX_FILE_PRE and end with ".xml" are collected. The method returns null rather than an
		// empty list.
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
			if (name.startsWith(INDEX_FILE_PRE) && name.endsWith(".xml"))
				fileList.add(f);
		}

		if (Toolkit.isEmpty(fileList)) {
			return null;
		}
		// This order decides which history file is searched first in every lookup above.
		Toolkit.sort(fileList, new PatchIndexFileComparator());
		return fileList;
	}

	/**
	 * 日志查询
	 *
	 * @return
	 */
	public HashVO[] queryAllLog() {

		// The path is relative to the process working directory. Names containing "lck" are
		// skipped.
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
			if (files[i].getName().indexOf("lck") > -1) {
				continue;
			}

			try {
				// Each line is split on "$$", the same key marker used in the messages written by
				// upload and delPacth.
				vos = new Text2HashVO().convertToVO(files[i].getCanonicalPath(),
						"$$");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (Toolkit.isEmpty(vos)) {
				continue;
			}

			for (int j = 0; j < vos.length; j++) {
				al.add(vos[j]);
			}
		}

		return al.toArray(new HashVO[0]);
	}

	/**
	 * 更新补丁索引，更新前原索引文件将会备份，更新失败时会恢复原索引
	 *
	 * @param vos
	 */
	public void writeToXmlPatchIdxWithBackup(HashVO[] vos) {
		// The order is back up, write, drop the backup. If the write throws, the backup is copied
		// back. When no index exists yet, copyFile silently makes no backup.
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
	 * 更新补丁索引，更新前原索引文件将会备份，更新失败时会恢复原索引
	 *
	 * @param vos
	 * @param file
	 */
	public void writeToXmlPatchIdxWithBackup(HashVO[] vos, File file) {
		try {
			// An empty file makes this the plain rewrite of the current index, with no backup.
			if (Toolkit.isEmpty(file)) {
				writeToXmlFile(vos);
				return;
			}

			// The backup sits next to the target with a ".bak" suffix and is removed only after a
			// successful write.
			copyFile(file.getPath(), file.getPath() + ".bak");
			writeToXmlFile(vos, file);
			new File(file.getPath() + ".bak").delete();
		} catch (Exception e) {
			e.printStackTrace();
			copyFile(file.getPath() + ".bak", file.getPath());
		}

	}

	/**
	 * 把补丁信息写到当前索引文件中
	 *
	 */
	private void writeToXmlFile(HashVO[] vos) throws Exception {
		DataOutputStream out = null;
		try {
			File file = new File(Env.PATCH_INDEX_FILE);
			// The current index is created if missing. FileOutputStream truncates it, so vos must
			// hold every record, not just new ones.
			if (!file.exists()) {
				file.createNewFile();
			}
			out = new DataOutputStream(new FileOutputStream(file));
			// getBytes uses the platform default charset.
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
	 * 把补丁信息写到指定索引文件中，文件不存在时报错
	 *
	 */
	private void writeToXmlFile(HashVO[] vos, File file) throws Exception {
		DataOutputStream out = null;
		try {

			// A vanished target raises a localized RemoteException, which the caller's catch
			// handles by copying the ".bak" file back.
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
