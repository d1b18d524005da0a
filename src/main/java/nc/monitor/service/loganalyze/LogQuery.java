/*
 * Finds the log records that match a query string by choosing candidate log files and handing them
 * to worker threads. query parses the string with SampleParser into a root path, an optional
 * file-name pattern and filters. It then gathers candidates with getEffFile, pruned by name and,
 * when a ts lower bound is given, by last-modified time; narrows them by name; sorts them oldest
 * first; and lets QueryThreadManager search them, returning the result files as canonical paths.
 * downObject reads one serialized object back from a result file and delDir removes a result
 * directory, which is how DirectLogQuery consumes and cleans up those results. The lifecycle
 * methods and dump do nothing.
 */
package nc.monitor.service.loganalyze;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.StringTokenizer;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ISnapShot;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;

/**
 * 日志查询服务,返回该条件所筛选出来的文件
 * 
 * 语句格式：select record from systemmonitor where ts>= "." and ts<=".." and performancetime>=500;  分析时间吧
 * 
 *  方法：每次获得一行采用遍历方式获取，超过该值则直接去除
 */
public class LogQuery implements IServer,ISnapShot
{
	//排除这些文件，减少文件搜索的范围
	private  static String[] EXCLUDEFILE = new String[]{".lck",".zip",".rar",".tar",".jar"};
	
	/**
	 * 根据该语句返回相应的文件列表，如果为空则没有对应的文件查询
	 * 
	 * 系统根据配置查询日志  ，此方法直接分析出日志路径，过滤条件
	 * @param querystr
	 * @throws Exception 
	 */
	public String[] query(String querystr) throws Exception
	{
		// 解析nosql的语句
		ArrayList<Object> al = new SampleParser().parse(querystr) ;
		// The parser result is positional: index 0 is the root path to search, index 1 an optional
		// HashVO whose root name is a file-name pattern, and index 2 the filter array.
		File file = new File(al.get(0).toString());
		Filter[] filters = (Filter[])al.get(2);
		//分析时间条件
		ArrayList<File> effFile = getEffFile(file, filters,null);
		// No candidate files gives an empty array, while the later empty cases give null, so
		// callers must handle both.
		if(Toolkit.isEmpty(effFile)) return new String[0];
		if(al.get(1) != null)
		{
			// The name "record", as in "select record from ...", applies no name filter; only
			// other names narrow the list.
			String fileNamelike = ((HashVO)al.get(1)).getRootName();
			//过滤此条件过滤文件，额外而已
			if(!Toolkit.isEmpty(fileNamelike)&&!Toolkit.isEqual(fileNamelike, "record"))//过滤record
				filterFileByName(effFile,fileNamelike);
		}
		//排下序
		sortFile(effFile);
		if(Toolkit.isEmpty(effFile))
			return null;
		QueryThreadManager manager = new QueryThreadManager(effFile,filters);
		//启动查询
		File[] files = manager.startQuery();
		if(Toolkit.isEmpty(files)) return null;
		// Result files are put in order of last-modified time, oldest first, before their
		// canonical paths are returned.
		Toolkit.sort(files, new Defcomparator());
		String[] fileNames = new String[files.length];
		for(int i =0 ;i<fileNames.length;i++)
		{
			fileNames[i] = files[i].getCanonicalPath();
		}
		return fileNames;
	}
	
	/**
	 * 过滤不需要的文件
	 * @param files
	 * @param filenameLike
	 */
	private  void filterFileByName(ArrayList<File> files,String filenameLike)
	{
		if(Toolkit.isEmpty(files)||Toolkit.isEmpty(filenameLike))
			return;
		// Both the pattern and each path are lowercased, with backslashes turned into slashes, so
		// matching ignores case and separator style.
		filenameLike = filenameLike.toLowerCase().replace("\\", "/");
		boolean bKeyWord = filenameLike.equalsIgnoreCase("m");
		String filename = null;
		for(int i =0 ; i< files.size();i++)
		{
			try {
				filename = files.get(i).getCanonicalPath().toLowerCase().replace("\\", "/");
			} catch (Exception e) {
			}
			// A file is kept when its path contains the pattern or the second fixed substring
			// tested here. After a removal, stepping i back keeps the loop on the element that
			// shifted into slot i.
			if(filename.indexOf(filenameLike) < 0&&filename.indexOf("nc-log") < 0)
			{
				files.remove(i);
				i--;
			}else if(bKeyWord&&filename.indexOf("mwsummary") < 0&&filename.indexOf("msql") < 0&&filename.indexOf("nc-log") < 0
					)
			{//if file name is like m;
				files.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * 递归收集需要查询的日志文件
	 * 有开始时间条件时，只保留最后修改时间不早于该时间的文件
	 * @param file
	 */
	private ArrayList<File> getEffFile(File file,Filter[] filters,ArrayList<File> al)
	{
		// al collects results across the recursion; the top call passes null and gets a fresh
		// list.
		if(file == null) return null;
		if(al == null)
			al = new ArrayList<File>();
		if(Toolkit.isEmpty(filters))
			return getAllListFiles(file,al);
		//分析时间条件
		String querytime = null;
		// Only the first ts filter with >= or > is used, as a lower bound; upper bounds are not
		// applied to files here.
		for(int i = 0 ; i < filters.length;i++)
		{
			if(filters[i].getFld().equals("ts")
					&&(filters[i].getOper().equals(">=")||filters[i].getOper().equals(">")))
			{
				querytime = filters[i].getValue();
				break;
			}
		}
		//如果没有开始时间最不济也要循环所有的wrong吧
		if(querytime == null) 
			return getAllListFiles(file,al);
		File[] files = file.listFiles();
		// An empty or unreadable directory returns null; recursive calls ignore the return value,
		// so this reaches the caller only at the top level.
		if(Toolkit.isEmpty(files)) return null;
		long lastModifiedtime ;
		for(int i = 0; i< files.length;i++)
		{
			if(files[i].isDirectory())
				getEffFile(files[i],filters,al);
			else if(!isExcludeFile(files[i].getName()))
			{
				//分析时间
				lastModifiedtime = files[i].lastModified();
				String strDate  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastModifiedtime));
				// Both sides use the same fixed-width pattern, so text comparison orders them in
				// time; a file modified at or after the lower bound is kept.
				if(querytime.compareTo(strDate)<=0)
				{
					al.add(files[i]);
				}else 
				{
					//假如文件的的最后修改时间小于所要查询的时间就必须检查一下，文件是否被强制更新ts时间
					if(checkFileTsError(files[i])){
						System.out.println(files[i].getAbsolutePath() + " file's timestap is not updated!");
						al.add(files[i]);
					}
				}
			}
		}
		return al;
	}
	
	/**
	 * 打开每个文件，取得最后一行
	 * <br>如果最后一行的ts时间戳大于文件的实际修改时间
	 * <br>则判定为出现问题，这时把该文件拿出去单独处理
	 * <br>!!只针对log文件,其他文件没有相应的ts时间戳
	 * <br>!!针对于windows平台只 有,liunx平台可根据参数来设定
	 * 
	 */
	private boolean checkFileTsError(File file)
	{
		
		if(file == null) return false;
		// When this property is "true", the check runs only on Windows, and on other systems every
		// file counts as correct.
		String onlyforwin = ServerEnv.getInstance().getProperty("CHECKFILE_TS_ERROR_ONLYFORWINDOWS");
		if(ServerEnv.getOStype().toLowerCase().indexOf("win")<0&&Toolkit.isEqual(onlyforwin,"true"))
			return false;
		String filename = file.getName();
		// Only names ending in "log" are checked, since other files carry no ts records.
		if(!filename.endsWith("log"))
			return false;
		//取得文件最后修改时间，规格化处理
		String filets = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()));
		String curline = null;
		LineNumberReader lineReader = null;
		boolean z = false;
		try {
			lineReader = new LineNumberReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(file))));
			String lastline = null;
			//取出最后一行
			while(true){
				curline = lineReader.readLine();
				if(curline == null) break;
				lastline = curline;
			}
			if(Toolkit.isEmpty(lastline)) return false;
			lastline = lastline.trim();
			if(!lastline.startsWith("$$")) return false;
			// StringTokenizer treats each character of "$$" as a delimiter, so a line such as
			// "$$ts=T$$lvl=x" splits into "ts=T" and "lvl=x", and each piece is then split at "=".
			StringTokenizer st = new StringTokenizer(lastline,"$$",false);
			StringTokenizer stEle = null;
			while(st.hasMoreTokens()){
				String ele = st.nextToken();
				stEle = new StringTokenizer(ele,"=");
				if(stEle.hasMoreTokens()&&(Toolkit.isEqual(stEle.nextToken(),"ts"))){
					if(stEle.hasMoreTokens()){
						//正常格式，拿该时间和文件修改时间对比
						String ts = stEle.nextToken();
						// Returns true only when the ts value sorts after the formatted
						// modification time. A "ts" key with no value gives false, and a read
						// error leaves z false.
						z = ts.compareTo(filets)>0?true:false;
						return z;
					}
					return false;
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		} finally{
			try {
				lineReader.close();
			} catch (Exception e2) {
			}
		}
		return z;
	}
	
	/**
	 * 是否为排除的文件
	 * @param filename
	 * @return
	 */
	private boolean isExcludeFile(String filename)
	{
		for(int i = 0 ; i<EXCLUDEFILE.length;i++)
		{
			// Matching is by substring, not suffix: "app.log.zip" is excluded because it contains
			// ".zip", and any name without "log", such as "readme.txt", is excluded too.
			if(filename.indexOf(EXCLUDEFILE[i])>-1)
				return true;
		}
		if(filename.indexOf("log")<0)
			return true;
		return false;
	}
	
	/**
	 * 递归循环取得所有的文件
	 * @param file
	 * @return
	 */
	private ArrayList<File> getAllListFiles(File file,ArrayList<File> al)
	{
		// Unlike getEffFile, this applies no time test: every non-excluded file in the tree is
		// collected, and an unreadable directory is skipped.
		File[] files = file.listFiles();
		if(al == null)
			al = new ArrayList<File>();
		if(files == null) return al;
		for(int i = 0; i< files.length;i++)
		{
			if(files[i].isDirectory())
				getAllListFiles(files[i],al);
			else if(!isExcludeFile(files[i].getName()))
			{
				al.add(files[i]);
			}
		}
		return al;
	}
	
	@Override
    public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		// Describes one resource for this host under the requested service name: the host name as
		// both display name and host, the local socket's port, and the local URL.
		ServiceResource resource = new ServiceResource();
		resource = new ServiceResource();
		resource.setDisplayName(ServerEnv.getHostName());
		resource.setHost(ServerEnv.getHostName());
		resource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
		resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
		resource.setServiceName(serviceDesc.getServiceName());
		resource.setServiceDesc(serviceDesc);
		return new ServiceResource[]{resource};
	}

	@Override
    public void refreshEnv() {
		
	}

	@Override
    public void startServer() {
	}

	@Override
    public void stopServer() {
	}

	/**
	 * 不再传送文件，直接传输所需要的记录即可，按照实时的查询进行结果传送,但对于文件过老需要修改下
	 * @param fileName
	 * @return
	 */
	public Object downObject(String fileName)
	{
		if(fileName == null)
			return null;
		ObjectInputStream ois = null ;
		
		try {
			//读出文件中序列化的对象
			ois = new ObjectInputStream(new FileInputStream(fileName));
			Object o = ois.readObject();	
			return o;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(ois !=null)
				try {
					ois.close();
				} catch (Exception e2) {
				}
		}
		
		return null;
	}
	
	/**
	 * 删除这个目录,带上路径
	 * @param dir
	 */
	public void delDir(String dir)
	{	
		if(dir == null)	return ;
		if(!new File(dir).exists())
			return ;
		File fdir = new File(dir);
		// Only direct children are deleted before the directory itself, and the printed flag shows
		// whether the directory was removed.
		File[] files = fdir.listFiles();
		for(int i=0;i<files.length;i++)
		{
			files[i].delete();
		}
		boolean b = new File(dir).delete();
		System.out.println("delete the file "+dir + " "+b);
	}
	
	class Defcomparator implements Comparator
	{
		public int compare(Object o1, Object o2) {
			File file1 = (File) o1;
			File file2 = (File) o2;
			
			// Orders by last-modified time ascending; equal times also return -1.
			return file1.lastModified() > file2.lastModified()?1:-1;
		}
	}
	
	private void sortFile(ArrayList<File> effFile)
	{
		Toolkit.sort(effFile, new Defcomparator());
	}
	
	@Override
    public Object dump(ServiceResource dumpResource)
	{
	
		return null;
	}
	
	/**
	 * 获得当前的时间戳
	 * @return
	 */
	public long getCurTs()
	{
		return System.currentTimeMillis();
	}
	
	/**
	 * Runs one sample time-range query against the local configuration and discards the result.
	 */
	public static final void main(String[] args)
	{
		LogQuery query = new LogQuery();
		query.startServer();
		try {
			query.query("select record from systemmonitor where ts>=\"2014-08-31 09:03:38\" and ts<=\"2014-09-02 09:03:38\"");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
