/*
 * Splits a client log file into records, one HashVO per line containing callid=, with the lines
 * that follow appended to that record's message. convertToVO reads the file line by line through
 * processLine. When a new callid line appears, processLine closes the previous record and fires an
 * add event to every registered listener. After the last line the pending record, if any, is
 * closed the same way and an end event follows. Records are kept for the returned array only when
 * no listener was registered at the moment the record began. The parsing state lives in fields, so
 * one instance parses one file at a time.
 */
package nc.monitor.ui.logdb;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

import nc.monitor.pub.DataloaderEvent;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.IDataLoaderListener;
import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.ExceptionHandler;

/**
 * 根据客户端文件中保存的log，解析其中的HashVO对象
 * 以及解析成功后的回调listener方法
 */
public class ClientLog2HashVO {
	//读取客户端文件的reader
	private LineNumberReader lineReader =null;
	
	/**
	 * Marks the start of a record; everything after its first occurrence up to the end of the line
	 * becomes the callid, so "####callid=test" gives "test".
	 */
	private String KEYWORDS ="callid=";
	
	private ArrayList<HashVO> alRes =new ArrayList ();
	
	private HashVO curWorkVO=null;
	
	private StringBuffer curMsg=new StringBuffer();
	
	private String curCallid=null;
	
	private ArrayList<IDataLoaderListener> al =new ArrayList<IDataLoaderListener> ();
	
	private String filename =null;
	
	public HashVO[] loadData(File file)
	{
		return convertToVO(file);
	}
	
	public HashVO[] loadData(String filename)
	{
		return convertToVO(new File(filename));
	}
	
	public HashVO[] convertToVO(File file)
	{
		if (file==null) return null;
		InputStreamReader input = null;
		
		try {
			
		    input =
		    	new InputStreamReader(new BufferedInputStream(
		        new FileInputStream(file)));
		    
		    lineReader =new LineNumberReader(input);
		    String curline =null;
		    while((curline=lineReader.readLine())!=null)
		    {
		    	processLine(curline);
		    }
		    
		    // The final record has no later callid line to close it, so it is closed here; the end
		    // event is sent only if at least one record was started.
		    if (curWorkVO!=null)
		    {
		    	curWorkVO.setAttributeValue("msg",getMsg(curMsg));
		    	curWorkVO.setAttributeValue("callid", curCallid);
		    	firedListener(curWorkVO, "add");
		    	firedListener(null, "end");
		    }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try {
				if (input!=null) input.close();
				if (lineReader !=null) lineReader.close();
			}
			catch (Exception e1)
			{
				
			}
		}
		// When listeners were registered, this array holds only the records that began while none
		// were registered.
		return alRes.toArray(new HashVO[alRes.size()]);
	}
	
	private void processLine(String curline)
	{
		if (curline==null) return;
		curline =curline.trim();
		if (curline.indexOf(KEYWORDS)<0)//代表这行中没有callid=，那就是上一个call的msg
		{
			if (curMsg==null) return;
			// Lines before the first callid line go into the initial buffer, which the first
			// header line then replaces, so those lines are dropped.
			curMsg.append("\n").append(curline);
		}
		else//这行是包含callid=，代表新的开始
		{
			//先把之前的输出
			if (curWorkVO!=null)
			{
				curWorkVO.setAttributeValue("msg",getMsg(curMsg));
		    	curWorkVO.setAttributeValue("callid", curCallid);
		    	firedListener(curWorkVO, "add");
			}
			//重置
			curWorkVO =new HashVO();
			// The stored message begins with the whole header line, callid text included.
			curMsg =new StringBuffer(curline);
			curCallid =curline.substring(curline.indexOf(KEYWORDS)+KEYWORDS.length(), curline.length());
			//把HashVO加到结果列表中
			if (Toolkit.isEmpty(al))//如果没有listener的话，可以临时保存在list中
			{
				alRes.add(curWorkVO);
			}
		}
	}
	
	public static final void main(String[] args)
	{
		String s ="####callid=test";
		System.out.println(s.substring(s.indexOf("callid=")+7, s.length()));
	}
	
	public String getMsg(StringBuffer msg)
	{
		if (msg!=null)
		{
			if (msg.length()>=50000)
			{
				// Truncates the buffer in place to its first 50000 characters.
				msg.setLength(50000);
			}
		}
		return msg.toString();
	}
	/**
	 * 添加一个每条log解析成功的处理方法
	 */
	public void addListener(IDataLoaderListener l)
	{
		al.add(l);
	}
	
	private void firedListener(HashVO vo,String eventname)
	{
		if (vo!=null)
		{
			if (Toolkit.isEmpty(vo.getAttributeValue("file")))//如果包含文件信息，不再覆盖
			{
				vo.setAttributeValue("file", filename);
			}
		}
		for (int i=0;i<al.size();i++)
		{
			try {
				al.get(i).processEvent(new DataloaderEvent(vo,eventname));
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}
}
