package nc.patchmanager.service;

import java.io.Serializable;

/**
 * A file with its content as it travels between client, centre and nodes: a patch, an AWR or BPR
 * report, an NPR file.
 */
public class FileVO implements Serializable {

	/**
	 * Sender and receiver must share this value for a FileVO to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/** The patch id; the backup id for a rollback. */
	private String id;

	/** The file name, without a directory. */
	private String name;

	/**
	 * Holds the whole file in memory.
	 */
	private byte[] content;

	/** Bytes in content. */
	private long fileSize;

	/**
	 * Whether a node keeps a backup of the files a patch replaces before applying it; when false
	 * the node only deletes them. Nothing sets it, so nodes delete: the rollback sends the
	 * centre's backup to them.
	 */
	private boolean backup;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	/**
	 * Set separately from content; nothing here keeps it equal to content.length.
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isBackup() {
		return backup;
	}
}
