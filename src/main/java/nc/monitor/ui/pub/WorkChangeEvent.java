/*
 * Value object passed to StatChangeListener.changed. It carries an event type (NEW, SWITCH, CLOSED
 * or EDIT), the Swing ChangeEvent behind it if any, a tab index and the Stat involved.
 */
package nc.monitor.ui.pub;

import javax.swing.event.ChangeEvent;

public class WorkChangeEvent {

	public static final String CLOSED="CLOSED";

	public static final String NEW="NEW";

	public static final String SWITCH="SWITCH";

	public static final String EDIT="EDIT";

	private String   eventType=null;

	private ChangeEvent event;

	/**
	 * The tab index the event refers to; the constructor always overwrites the -1 default.
	 */
	private int tbidx =-1;

	private Stat stat;

	/**
	 * eventType:NEW,SWITCH,CLOSED
	 */
	public WorkChangeEvent(String eventType,ChangeEvent e,int tbidx,Stat stat){
		this.eventType=eventType;
		this.event=e;
		this.tbidx=tbidx;
		this.stat=stat;
	}

	/**
	 * Not set by the constructor; WorkTabbedPane sets it only for CLOSED events, so it stays null
	 * otherwise.
	 */
	private Object source;

	public Object getSource() {
		return source;
	}

	public void setSource(Object source) {
		this.source = source;
	}

	public String getEventType() {
	    return eventType;
    }


	public void setEventType(String eventType) {
	    this.eventType = eventType;
    }

	public ChangeEvent getEvent() {
	    return event;
    }

	public void setEvent(ChangeEvent swevent) {
	    this.event = swevent;
    }

	public Stat getStat() {
	    return stat;
    }

	public void setStat(Stat stat) {
	    this.stat = stat;
    }

	public int getTbidx() {
	    return tbidx;
    }

	public void setTbidx(int tbidx) {
	    this.tbidx = tbidx;
    }

}
