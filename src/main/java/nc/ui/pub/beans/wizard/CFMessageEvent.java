/*
 * Event carrying a message name that is set after construction, so wizard listeners can tell which
 * message was sent.
 */
package nc.ui.pub.beans.wizard;

import java.util.EventObject;

/**
 * 
 * 消息事件
 *   
 *   
 */
public class CFMessageEvent extends EventObject {
	private String m_messageName = null;

	public static final String ID_CANCEL = "cancel";
	public static final String ID_INTERRUPT = "interrupt";
	/**
	 * Note that ID_OK carries the value "finish", not "ok".
	 */
	public static final String ID_OK = "finish";

	public CFMessageEvent(Object source) {
		super(source);
	}

	/**
	 * 返回 messageName 特性值。
	 * 
	 * @return String
	 */
	public String getMessageName() {
		return m_messageName;
	}

	/**
	 * 设置 messageName 特性值。
	 * 
	 * @param messageName
	 *            String
	 */
	public void setMessageName(String messageName) {
		m_messageName = messageName;
	}
}
