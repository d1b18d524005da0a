/*
 * Lets a remote caller browse this host's file system and download files through the servlet
 * adapter. invoke picks a handler by method name, and the listing handlers (getFile, getRoot) turn
 * java.io.File arrays into FileInfo records through getfileInfo. getDownFileInfo expands the
 * entries a user selected into plain files, each tagged with its folder path relative to the
 * selection. downloadFile then streams one file's name, length and bytes straight into the
 * response. The lifecycle methods are empty and the class keeps no state between calls.
 */
package nc.monitor.service.filetransfer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.EmptyObject;
import nc.monitor.servlet.IHttpServletAdapt;
import nc.monitor.servlet.RequestInfo;

/**
 * 文件下载器
 */


public class FileTransfer implements IHttpServletAdapt, IServer{
	/**
	 * Position codes passed as the second getFile parameter: CURDIR and CHILDDIR both list the
	 * given path itself, while FATHERDIR lists the directory that contains it.
	 */
	private static final int CURDIR = 0;
	private static final int FATHERDIR = 1;
	private static final int CHILDDIR = 2;

	public Object invoke(RequestInfo request, OutputStream resp) {
		try {
			if (request.getMethodName().equals("getFile")) {
				// Parameters are positional: [0] is a path or null, and [1] must be an Integer
				// position code, or the cast throws and the catch below returns null.
				return getFile(request.getParameter()[0] == null ? null : request.getParameter()[0].toString(),(Integer)request.getParameter()[1]);
			}if (request.getMethodName().equals("downloadFile")) {
				// The file bytes go straight into resp, so an EmptyObject is returned instead of a
				// value to serialize.
				downloadFile(request.getParameter()[0] == null ? null : request.getParameter()[0].toString(),resp);
				return new EmptyObject();
			}if(request.getMethodName().equals("getParentFile")){
				return getParentFile(request.getParameter()[0] == null ? null : request.getParameter()[0].toString());
			}
			//access the root of the file system!
			if(request.getMethodName().equals("getRoot")){
				return getRoot();
			}if(request.getMethodName().equals("getDownFileInfo")){
				return getDownFileInfo(request.getParameter()[0] == null ? null : (FileInfo[])request.getParameter()[0]);
			}
		} catch (Exception e) {
			// Any exception is printed and turned into a null result, including a failed cast or a
			// missing parent in getFile; method names that match no branch also return null.
			e.printStackTrace();
			return null;
		}
		return null;
	}

	public FileInfo[] getFile(String filename,int DIRPOS){
		//如果kong则默认为当前工作目录 
		if(Toolkit.isEmpty(filename)){
			 // An empty or null path falls back to the process working directory.
			 filename = "."; 
		}
		File file = new File(filename);
		File[] filesList = null ;
		if(DIRPOS == CURDIR){
			filesList = file.listFiles();
		}
		else if(DIRPOS == FATHERDIR){
			// For a path with no parent, getParentFile returns null and this call throws, which
			// invoke turns into a null result.
			filesList = file.getParentFile().listFiles();
		}
		else if(DIRPOS == CHILDDIR){
			filesList = file.listFiles();
		}
		// When Toolkit.isEmpty reports the listing as empty, null is returned instead of an array.
		// This also happens when listFiles gives null for a non-directory, or when the position
		// code is none of the three handled.
		if(Toolkit.isEmpty(filesList)){
			return null;
		}
		return getfileInfo(filesList);
	}

	/**
	 * 将当前文件目录里面的文件创建出fileinfo数组，并返回
	 * @param filesList
	 * @return
	 */
	public FileInfo[] getfileInfo(File[] filesList) {
		FileInfo[] fileinfos = new FileInfo[filesList.length];
		for(int i=0;i<fileinfos.length;i++){
			fileinfos[i] = new FileInfo();
			fileinfos[i].setAbsFilePath(filesList[i].getAbsolutePath());
			// Entries from File.listRoots have an empty name, such as the root "C:\" on Windows,
			// so the absolute path is shown instead.
			fileinfos[i].setFilename(Toolkit.isEmpty(filesList[i].getName())?filesList[i].getAbsolutePath():filesList[i].getName());
			fileinfos[i].setFilesize(filesList[i].length());
			//相应的时间格式化下
			String strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(filesList[i].lastModified()));
			fileinfos[i].setLast_modify(strDate);
			fileinfos[i].setDIR(filesList[i].isDirectory());
		}
		return fileinfos;
	}
	
	//get all files need to be downloaded,根据前台输入的文件列表，得到所有的需要下载的文件列表
	// 包含相对路径等信息。相对路径是基于相对路径下就是简单的文件名
	// 其他则是带目录了。。。
	 public FileInfo[] getDownFileInfo(FileInfo[] fileinfos){
		 ArrayList<FileInfo> al = new ArrayList<FileInfo>();
		 // Top-level selections get the relative path ".", so a selected plain file lands directly
		 // in the download root.
		 String relativePathBase = ".";
		 for(int i=0;i<fileinfos.length;i++){
			 getAllFile(fileinfos[i],relativePathBase,al);
		 }
		 return al.toArray(new FileInfo[al.size()]);
	 }
	
	 //get all the files by traversing the files
	public void  getAllFile(FileInfo fileinfo,String relativePath, ArrayList<FileInfo> al){
		//这里有个递归的出口
		if(!fileinfo.isDIR()){
			// Plain files end the recursion, and the path recorded is the folder chain from the
			// selection down to the file's parent.
			al.add(fileinfo);
			fileinfo.setRelativePath(relativePath);
			return ;
		}
		// Example: selecting directory "logs" that holds "sub/b.txt" gives "./logs" at this level
		// and "./logs/sub" for b.txt.
		relativePath = relativePath +"/"+fileinfo.getFilename();
		File file = new File(fileinfo.getAbsFilePath());
		File[] cFiles=  file.listFiles();
		// listFiles returns null for an unreadable directory, which is then skipped without adding
		// anything.
		if(cFiles == null){
			return ;
		}
		FileInfo[] cfileInfos = getfileInfo(cFiles);
		for(int i =0;i<cfileInfos.length;i++){
			getAllFile(cfileInfos[i], relativePath,al);
		}
	}

	public String getParentFile(String filename){
		if(filename == null){
			// The relative path "." has no separator, so getParentFile returns null here, and the
			// working directory's absolute path is what comes back.
			File parent = new File(".").getParentFile();
			if(parent == null){
				return new File(".").getAbsolutePath();
			}
			return parent.getAbsolutePath();
		}
		File file = new File(filename);
		// A nonexistent path gives null, and so does a root, which has no parent.
		if(!file.exists()){
			return null;
		}
		File parent = file.getParentFile();
		return parent == null?null:parent.getAbsolutePath();
	}
	
	public FileInfo[] getRoot(){
		return getfileInfo(File.listRoots());
	}

	public void downloadFile(String filename, OutputStream out) {
		DataOutputStream ps = new DataOutputStream(out);
		File fi = new File(filename);
		DataInputStream fis = null;
		// Exceptions in this block are swallowed, so if the file cannot be opened the caller gets
		// an empty response with no name or length.
		try {
			// The client must read in this order: a writeUTF name (two-byte length, then modified
			// UTF-8), a writeLong length (eight bytes, big-endian), then the raw bytes copied in
			// 8192-byte chunks.
			fis = new DataInputStream(new BufferedInputStream(new FileInputStream(fi)));
			// 先写文件名
			ps.writeUTF(fi.getName());
			ps.flush();
			// 再写文件长度
			ps.writeLong(fi.length());
			ps.flush();

			int bufferSize = 8192;
			byte[] buf = new byte[bufferSize];
			// 写文件内容
			for (;;) {
				int read = 0;
				if (fis != null) {
					read = fis.read(buf);
				}
				if (read == -1)
					break;
				ps.write(buf, 0, read);
			}
			ps.flush();
		} catch (Exception e) {
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Manual check: expands every entry of a fixed local directory as if all were selected, then
	 * prints each resulting file's name, relative path and directory flag.
	 */
	public static final void main(String[] args) {
		FileTransfer filetool = new FileTransfer();
		//放到路径下面在试验
		File file = new File("d:/dumpfile");
		FileInfo[] files = filetool.getDownFileInfo(filetool.getfileInfo(file.listFiles()));
		for(int i =0;i<files.length;i++){
			System.out.println(files[i].getFilename());
			System.out.println(files[i].getRelativePath());
			System.out.println(files[i].isDIR());
			System.out.println("=====");
		}
	}

	public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		return null;
	}

	public void startServer() {
	}

	public void stopServer() {
	}

	public void refreshEnv() {
		
	}

}
