/*
 * Adapts a FileInfo array to Swing's ListModel so file entries can be shown in a list. The array
 * is fixed when the model is constructed, and listeners are not stored. Because of this, the model
 * never notifies a list of changes, and showing different files needs a new model.
 */
package nc.monitor.ui.filetransfer;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.filetransfer.FileInfo;

public class FileListModel implements ListModel {
	/**
	 * Starts as an empty array, but the constructor always replaces it, with null when the input
	 * is empty.
	 */
	FileInfo[] files = new FileInfo[0];

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
	 */
	@Override
	public void addListDataListener(ListDataListener l) {
	}

	/**
	 * FileListModel 的构造子
	 *
	 * @param srcfiles
	 *            列表中显示的文件
	 */
	public FileListModel(FileInfo[] srcfiles) {
		// Null and empty input both leave files null; getSize reports 0 in that case.
		if (Toolkit.isEmpty(srcfiles)) {
			files = null;
		} else {
			this.files = srcfiles;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * javax.swing.ListModel#getElementAt(int)
	 */
	@Override
	public Object getElementAt(int index) {
		// A negative index returns null. An index at or beyond getSize throws
		// ArrayIndexOutOfBoundsException.
		if (index < 0) {
			return null;
		}
		return this.files[index];
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * javax.swing.ListModel#getSize()
	 */
	@Override
	public int getSize() {
		if (Toolkit.isEmpty(files)) {
			return 0;
		}
		return files.length;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
	 */
	@Override
	public void removeListDataListener(ListDataListener l) {
	}

}
