package nc.monitor.service.filetransfer;

import java.io.Serializable;

/**
 * A file or folder on the service center's machine, as the download tool lists it. The relative
 * path places it under the folder being downloaded.
 */
public class FileInfo implements Serializable {

	/**
	 * Changing this value makes instances serialized with the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Full path on the center's machine. relativePath is the part of it under the folder being
	 * downloaded.
	 */
	private String absFilePath = null;

	private String filename = null;

	private long filesize = 0;

	private String last_modify = null;

	private boolean isDIR = false;

	private String relativePath = null;

	public String getAbsFilePath() {
		return absFilePath;
	}

	public void setAbsFilePath(String absFilePath) {
		this.absFilePath = absFilePath;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getLast_modify() {
		return last_modify;
	}

	public void setLast_modify(String last_modify) {
		this.last_modify = last_modify;
	}

	public boolean isDIR() {
		return isDIR;
	}

	public void setDIR(boolean isDIR) {
		this.isDIR = isDIR;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	/** the name, as the download tool's list shows it */
	@Override
	public String toString() {
		// Returns null while no filename has been set.
		return filename;
	}
}
