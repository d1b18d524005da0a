/*
 * Models one bar button or menu item and its tree of child buttons: addChildButton links a child
 * back to its parent, and getChildren and getUnionFuncBtns hand out the live lists. Each instance
 * takes a unique tag from a class-wide counter. Buttons start enabled, visible and with power, and
 * not selected.
 */
package nc.ui.pub;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 按钮对象：按钮栏上一个按钮或菜单项的模型，可带子按钮。
 */
public class ButtonObject {

	private static int tagCount = 0;

	private String name = null;
	private String hint = null;
	private String code = null;
	private String displayHotkey = null;
	private final String internalTag;
	private ButtonObject parent = null;
	private Vector children = new Vector();
	private ArrayList unionFuncBtns = new ArrayList();
	private boolean enabled = true;
	private boolean visible = true;
	private boolean power = true;
	private boolean selected = false;
	private boolean checkboxGroup = false;
	private boolean exclusiveMode = false;
	private boolean seperator = false;

	public ButtonObject(String name) {
		// The name doubles as hint and code.
		this(name, name, name);
	}

	public ButtonObject(String name, String hint, String code) {
		this.name = name;
		this.hint = hint;
		this.code = code;
		// The counter is shared by all threads; locking the class keeps tags unique, so the first
		// two buttons get ButtonObject0 and ButtonObject1.
		synchronized (ButtonObject.class) {
			internalTag = "ButtonObject" + (tagCount++);
		}
	}

	public void addChildButton(ButtonObject bo) {
		bo.setParent(this);
		children.add(bo);
	}

	public void addChileButtons(ButtonObject[] bos) {
		// A null array adds nothing.
		for (int i = 0; bos != null && i < bos.length; i++) {
			addChildButton(bos[i]);
		}
	}

	public ButtonObject[] getChildButtonGroup() {
		return (ButtonObject[]) children.toArray(new ButtonObject[0]);
	}

	public int getChildCount() {
		return children.size();
	}

	/**
	 * Edits made through this Vector skip setParent.
	 */
	public Vector getChildren() {
		return children;
	}

	public String getCode() {
		return code;
	}

	public String getDisplayHotkey() {
		return displayHotkey;
	}

	public String getHint() {
		return hint;
	}

	public String getInternalTag() {
		return internalTag;
	}

	public String getName() {
		return name;
	}

	public ButtonObject getParent() {
		return parent;
	}

	public void setParent(ButtonObject parent) {
		this.parent = parent;
	}

	/**
	 * Power as a number: 1 when set, 0 when not.
	 */
	public int getPower() {
		return power ? 1 : 0;
	}

	public boolean isPower() {
		return power;
	}

	public void setPower(boolean power) {
		this.power = power;
	}

	public ArrayList getUnionFuncBtns() {
		return unionFuncBtns;
	}

	/**
	 * True once any button is in the live union list, e.g. after getUnionFuncBtns().add(b).
	 */
	public boolean isUnionFunc() {
		return unionFuncBtns.size() > 0;
	}

	public boolean isCheckboxGroup() {
		return checkboxGroup;
	}

	public boolean isExclusiveMode() {
		return exclusiveMode;
	}

	public boolean isSeperator() {
		return seperator;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
