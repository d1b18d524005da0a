package nc.ui.pub;

import java.util.EventObject;

/**
 * 按钮事件：按钮栏上某个按钮被点击。
 */
public class ButtonEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private ButtonObject bo = null;
	private long when = 0;

	public ButtonEvent(ButtonObject bo) {
		this(bo, System.currentTimeMillis());
	}

	public ButtonEvent(ButtonObject bo, long when) {
		// EventObject refuses a null source; the bar fires an event with no button.
		super(bo == null ? (Object) ButtonEvent.class : bo);
		this.bo = bo;
		this.when = when;
	}

	public ButtonObject getButtonObject() {
		return bo;
	}

	public long getWhen() {
		return when;
	}
}
