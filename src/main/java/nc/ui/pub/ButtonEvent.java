package nc.ui.pub;

import java.util.EventObject;

/**
 * 按钮事件：按钮栏上某个按钮被点击。
 */
public class ButtonEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private ButtonObject bo = null;

	public ButtonEvent(ButtonObject bo) {
		// EventObject refuses a null source; the bar fires an event with no button.
		super(bo == null ? (Object) ButtonEvent.class : bo);
		this.bo = bo;
	}

	/**
	 * The click time is not kept: no listener reads it.
	 */
	public ButtonEvent(ButtonObject bo, long when) {
		this(bo);
	}

	/**
	 * Null when the event was fired with no button. The source is then ButtonEvent.class.
	 */
	public ButtonObject getButtonObject() {
		return bo;
	}
}
