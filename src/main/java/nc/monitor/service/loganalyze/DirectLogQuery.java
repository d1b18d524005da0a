/*
 * Streams log query results to the caller over one object stream instead of returning them. query
 * asks the local "loganalyze" LogQuery service for result files. When it finds nothing and this
 * host is the service center, it asks each registered remote host in turn through that host's
 * remotecall URL. Each result file's records are fetched and written as one newline-joined string,
 * and the stream ends with the "0x99" marker; afterwards the result directory is deleted on the
 * host where it was found. An empty outcome is written as a count of 0 followed by the same
 * marker.
 */
package nc.monitor.service.loganalyze;

import java.io.OutputStream;

import nc.bs.framework.comn.NetObjectOutputStream;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceHolder;
import nc.monitor.service.center.ServiceRegister;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.servlet.EmptyObject;
import nc.monitor.servlet.IHttpServletAdapt;
import nc.monitor.servlet.RequestInfo;
import nc.monitor.servlet.URLCommuniatcor;

/**
 * 直连查询服务,主要目的是为了用流来写出结果
 *
 */
public class DirectLogQuery implements IHttpServletAdapt,IServer
{

	@Override
    public Object invoke(RequestInfo request, OutputStream resp) throws Exception 
	{		
		// Only "query" writes to the response; any other method name returns an EmptyObject and
		// leaves resp untouched.
		if(request.getMethodName().equals("query"))
		{
			NetObjectOutputStream out = new NetObjectOutputStream(resp,true);
			if(Toolkit.isEmpty(request.getParameter()))
			{
				writeNull(out);
				return new EmptyObject();
			}
			//分析哪些文件是该被分析的	
			String querystr = (String)request.getParameter()[0];
			query(querystr, out);
		}		
		return new EmptyObject();
	}
	/**
	 * Writes the empty reply (count 0, then the end marker) and swallows any write error.
	 */
	private void writeNull(NetObjectOutputStream out)
	{
		try {
			out.writeLong(0);
			out.writeObject("0x99");
			out.flush();
			out.finish();		
		} catch (Exception e) {
		}
	}
	
	/**
	 * 找到每个文件进行顺序遍历分析,分析完直接写回调用端,不传文件路径名
	 * 
	 * @throws Exception 
	 */
	public void query(String querycon,NetObjectOutputStream out) throws Exception
	{
		//优先查找本地EMP的日志
		String targeturl = null;
		
		// Without a registered "loganalyze" service there is nothing to search, so the empty reply
		// is sent.
		LogQuery logquery = (LogQuery)ServiceHolder.getInstance().getServer("loganalyze");
		if(logquery == null )
		{
			writeNull(out);
			return;
		}
		//日志服务出的异常则直接直接返回吧，不再直接走到查询其他机器的日志中。
		String[] files = logquery.query(querycon);
		try {
			//本地没有查询到，则从别的机器查找日志,这里执行的机器要与另外的服务进行通信 ，不需要加锁，因为每次都不一样
			if(Toolkit.isEmpty(files))
			{
				// Only the service-center host fans out to remote hosts; any other host replies
				// empty.
				if(!ServerEnv.getInstance().isServiceCenter())
				{
					writeNull(out);
					return;
				}
				ServiceRegister sg   = (ServiceRegister)ServiceHolder.getInstance().getServer("serviceregister");
				String[] remotes = sg.getRemoteHost();
				if(!Toolkit.isEmpty(remotes))
				{
					for(int i = 0 ; i < remotes.length ; i++)
					{
						// targeturl keeps the last host tried. Because the loop breaks on the
						// first non-empty answer, that is the host that returned files, and a
						// non-null targeturl later selects remote download and remote delete.
						targeturl = "http://"+remotes[i]+"/remotecall";
						files = queryRemoteLog(targeturl,querycon);
						if(!Toolkit.isEmpty(files))
							break;
					}
				}
			}
			if(Toolkit.isEmpty(files))
			{
				writeNull(out);
				return;
			}
			// The count is the number of result files, but a file whose records come back empty
			// writes no string, so a reader should stop at the "0x99" marker rather than rely on
			// the count.
			out.writeLong(files.length);
			HashVO[] vos = null;
			for(int i =0 ; i < files.length;i++)
			{
				String logentry = null;
				StringBuffer sb = new StringBuffer();
				if(Toolkit.isEmpty(targeturl))
				{
					vos = (HashVO[])logquery.downObject(files[i]);					
				}else
				{
					vos = downObjectRemote(targeturl,files[i]);
				}
				if(!Toolkit.isEmpty(vos))
				{
					for(int j = 0 ; j < vos.length;j++)
					{
						// Each record becomes one line via HashVO.toString0, so one string holds
						// all the records of one result file.
						logentry = vos[j].toString0();
						sb.append(logentry).append("\n");
					}
					//写对象转换一下,省掉不必要的锁定
					out.writeObject(sb.toString());
					out.reset();
				}
			}
			out.writeObject(new String("0x99"));
			out.flush();
			out.finish();	
		} finally{
			// Runs after streaming, after a failure during it, and after the early empty returns;
			// in the empty case files is empty and nothing is deleted.
			if(Toolkit.isEmpty(files)) return ;
			// The directory comes from the first file alone. For example, "C:\tmp\q1\r1.dat"
			// becomes "C:/tmp/q1", and a name without any slash is used whole.
			String filename = files[0].replace("\\", "/");
			// 取文件所在的目录
			String dir = filename.lastIndexOf("/") > -1?
					filename.substring(0, filename.lastIndexOf("/"))
					:filename;
			if(Toolkit.isEmpty(targeturl))	
			{		
				logquery.delDir(dir);
			}else
			{//远程删除这个文件
				delRemoteFile(targeturl,dir);
			}
		}
	}
	
	/**
	 * 删除远端的一个目录
	 */
	public void delRemoteFile(String targeturl,String dirName)
	{
		// Asks the remote "loganalyze" service to run delDir on the given directory; the call's
		// result is not used.
		RequestInfo info = new RequestInfo();
		info.setMethodName("delDir");		
		info.setServiceName("loganalyze");
		info.setParameter(new String[]{dirName});
		info.setParametertypes(new Class<?>[]{String.class});
		URLCommuniatcor.remoteCall(info, targeturl);
	}
	
	/**
	 * 远程根据文件下载文件
	 * @param targeturl
	 * @param fileName
	 * @return
	 */
	private HashVO[] downObjectRemote(String targeturl,String fileName)
	{
		RequestInfo info = new RequestInfo();
		info.setMethodName("downObject");		
		info.setServiceName("loganalyze");
		info.setParameter(new String[]{fileName});
		info.setParametertypes(new Class<?>[]{String.class});
		Object res = URLCommuniatcor.remoteCall(info, targeturl);
		// A null remote answer becomes an empty array, so the caller's emptiness check treats it
		// as no records.
		if(res == null)
			return new HashVO[0];
		return (HashVO[])res;
	}
	
	/**
	 * 远程的查询
	 * @return
	 */
	private String[] queryRemoteLog(String targeturl,String sql)
	{
		//调用远程
		RequestInfo info = new RequestInfo();
		info.setMethodName("query");		
		info.setServiceName("loganalyze");
		info.setParameter(new String[]{sql});
		info.setParametertypes(new Class<?>[]{String.class});
		Object res = URLCommuniatcor.remoteCall(info, targeturl);
		// A null remote answer becomes an empty array, so the host loop in query moves on to the
		// next host.
		if(res == null)
			return new String[0];
		return (String[]) res;
	}
	
	@Override
    public ServiceResource[] getServerResouce(ServiceDesc serviceDesc) {
		return null;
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

}
