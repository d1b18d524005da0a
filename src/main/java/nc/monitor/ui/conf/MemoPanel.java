/*
 * Shows the service, key, value and description of one configuration item as four stacked labels,
 * refilled each time setItem is called.
 */
package nc.monitor.ui.conf;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import nc.ui.pub.lang.LangResUtil;

public class MemoPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JLabel memoLabel;

	private ItemVO item = null;

	private JLabel processNameLabel = null;

	private JLabel keyLabel = null;

	private JLabel valueLabel = null;

	public MemoPanel() {
		super();
		this.setLayout(new GridLayout(4, 1));
		this.add(getProcessLabel());
		this.add(getKeyLabel());
		this.add(getValueLabel());
		this.add(getMemoLabel());
	}
	
	/**
	 * Unlike the no-argument constructor, this one sets no layout, adds no labels and does not
	 * call dataChanged.
	 */
	public MemoPanel(ItemVO item){
		this.item = item;
	}

	private JLabel getMemoLabel() {
		if (memoLabel == null) {
			memoLabel = new JLabel();
		}
		return memoLabel;
	}

	public ItemVO getItem() {
		return item;
	}

	public void setItem(ItemVO item) {
		this.item = item;
		dataChanged();
	}

	private void dataChanged() {
		StringBuffer memo = new StringBuffer();

		// item must be non-null here; setItem is the only caller.
		String parentMemo = item.getParentMemo();
		String selfMemo = item.getMemo();
		// When both descriptions exist, HTML lets the JLabel show two lines: the prefixed group
		// text, then the item text indented by full-width spaces. Otherwise whichever is present
		// is shown as plain text with no prefix; for example parentMemo "A" and selfMemo null
		// gives "A".
		if(parentMemo != null && selfMemo != null){
			memo.append("<html>");
			memo.append(LangResUtil.getInstance().getRes("说明")+parentMemo);	
			memo.append("<br>");
			memo.append("　　　"+selfMemo);	
			memo.append("</html>");
		}else{
			memo.append(parentMemo != null ? parentMemo : "");
			memo.append(selfMemo != null ? selfMemo : "");
		}

		getMemoLabel().setText(memo.toString());

		getKeyLabel().setText(
				LangResUtil.getInstance().getRes("属性") + item.getKey());
		getValueLabel().setText(
				LangResUtil.getInstance().getRes("值") + item.getValue());
		getProcessLabel().setText(
				LangResUtil.getInstance().getRes("服务") + item.getProcessName());
	}

	private JLabel getProcessLabel() {
		if (processNameLabel == null) {
			processNameLabel = new JLabel();
			processNameLabel.setSize(new Dimension(83, 35));
		}
		return processNameLabel;
	}

	private JLabel getKeyLabel() {
		if (keyLabel == null) {
			keyLabel = new JLabel();
			keyLabel.setSize(new Dimension(86, 36));
		}
		return keyLabel;
	}

	private JLabel getValueLabel() {
		if (valueLabel == null) {
			valueLabel = new JLabel();
			valueLabel.setSize(new Dimension(84, 38));
		}
		return valueLabel;
	}

}
