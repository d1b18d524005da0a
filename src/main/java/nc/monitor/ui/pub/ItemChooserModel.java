/*
 * Holds two ordered lists for a two-sided chooser, moving items between them or reordering the
 * right list, and notifies Observers after every change so a view can redraw from getLeftData and
 * getRightData. Both lists start as copies of the constructor arrays, and a null array counts as
 * empty.
 */
package nc.monitor.ui.pub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;

public class ItemChooserModel extends Observable {

	private ArrayList left = new ArrayList();

	private ArrayList right = new ArrayList();

	public ItemChooserModel(Object[] _left, Object[] _right) {
		if (_left != null)
			left.addAll(Arrays.asList(_left));
		if (_right != null)
			right.addAll(Arrays.asList(_right));

	}
	public Object[] getLeftData() {
		return left.toArray();
	}

	public Object[] getRightData() {
		return right.toArray();
	}

	public void allLeftToRight() {
		right.addAll(left);
		left.clear();
		setChanged();
		notifyObservers();
	}

	public void allRightToLeft() {
		left.addAll(right);
		right.clear();
		setChanged();
		notifyObservers();
	}
	/**
	 * Moves the selected right-hand items one step toward the end by reversing the list, applying
	 * the same step as forward, then reversing back. For example, right [A,B,C,D] with B selected
	 * gives [A,C,B,D] and returns {2}.
	 */
	public int[] backward(Object[] toBeMoved) {
		if (toBeMoved == null || toBeMoved.length == 0)
			return new int[0];

		ArrayList al = new ArrayList();
		for (int i = 0; i < right.size(); i++) {
			al.add(right.get(right.size() - 1 - i));
		}
		Object[] r = new Object[toBeMoved.length];
		for (int i = 0; i < toBeMoved.length; i++) {
			r[i] = toBeMoved[toBeMoved.length - 1 - i];
		}
		toBeMoved = r;

		int[] indics = getIndexOf(al, toBeMoved);
		al.removeAll(Arrays.asList(toBeMoved));
		al
				.addAll(indics[0] - 1 < 0 ? 0 : indics[0] - 1, Arrays
						.asList(toBeMoved));

		for (int i = 0; i < right.size(); i++) {
			right.set(i, al.get(right.size() - 1 - i));
		}
		setChanged();
		notifyObservers();
		return getIndexOf(right, toBeMoved);
	}

	public int[] forward(Object[] toBeMoved) {
		if (toBeMoved == null || toBeMoved.length == 0)
			return new int[0];
		// Sorting puts the topmost selected item first, and the whole selection is reinserted as
		// one block in selection order, one slot above it and clamped at 0. For example, [A,B,C,D]
		// moving {B,D} gives [B,D,A,C] and returns {0,1}.
		int[] indics = getIndexOf(right, toBeMoved);
		right.removeAll(Arrays.asList(toBeMoved));
		right.addAll(indics[0] - 1 < 0 ? 0 : indics[0] - 1, Arrays
				.asList(toBeMoved));
		setChanged();
		notifyObservers();
		return getIndexOf(right, toBeMoved);
	}

	protected int[] getIndexOf(ArrayList al, Object[] objs) {
		int[] indics = new int[objs.length];
		for (int i = 0; i < indics.length; i++) {
			indics[i] = al.indexOf(objs[i]);
		}
		Arrays.sort(indics);
		return indics;
	}

	public void leftToRight(Object[] toBeMoved) {
		if (toBeMoved == null)
			return;
		for (int i = 0; i < toBeMoved.length; i++) {
			// Only items actually found on the left are appended to the end of the right list, yet
			// observers are notified even when nothing moved.
			if (left.remove(toBeMoved[i])) {
				right.add(toBeMoved[i]);
			}
		}
		setChanged();
		notifyObservers();
	}
	public void rightToLeft(Object[] toBeMoved) {
		if (toBeMoved == null)
			return;
		for (int i = 0; i < toBeMoved.length; i++) {
			if (right.remove(toBeMoved[i])) {
				left.add(toBeMoved[i]);
			}
		}
		setChanged();
		notifyObservers();
	}

}
