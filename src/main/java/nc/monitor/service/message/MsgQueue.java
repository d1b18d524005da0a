/*
 * Holds one shared bounded FIFO of objects: offer appends and poll removes the head, both under a
 * lock on the list. Once the size limit is reached, each new entry pushes out the oldest one.
 */
package nc.monitor.service.message;

import java.util.LinkedList;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServerEnv;

public class MsgQueue {
	/**
	 * Created on first getInstance call; getInstance takes no lock.
	 */
	private static MsgQueue m_inst=null;
	private static int length=10;
	private LinkedList<Object> list=new LinkedList<Object>();
	
	public static MsgQueue getInstance(){
		if(m_inst==null){
			m_inst=new MsgQueue();
		}
		return m_inst;
	}
	
	public Object poll(){
		synchronized(list)
		{
			return list.poll();	
		}
	}
	
	public boolean offer(Object o){
		synchronized(list)
		{
		String sLength=ServerEnv.getInstance().getProperty("MESSAGE_QUENE_LENGTH");
		// The limit is re-read from MESSAGE_QUENE_LENGTH on every offer and falls back to 10 when
		// the property is empty; a non-numeric value makes parseInt throw NumberFormatException.
		length=Toolkit.isEmpty(sLength)?10:Integer.parseInt(sLength);
		// drop the oldest entry once the queue is full
		if(list.size()>=length)
		{
			list.removeFirst();
		}
		return list.offer(o);
		}
	}
	
	/**
	 * Returns the head without removing it, taking no lock; LinkedList.element throws
	 * NoSuchElementException on an empty list.
	 */
	public Object element(){
		return list.element();
	}
}
