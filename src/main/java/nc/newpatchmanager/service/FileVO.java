package nc.newpatchmanager.service;

import java.io.Serializable;

/**
 * A patch file with its content, as it travels between client, centre and nodes (upload,
 * download, apply, rollback). UBD uses it for uploaded log files too.
 */
public class FileVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The patch id; the backup id for a rollback. */
	private String id;

	/** The file name, without a directory. */
	private String name;

	private byte[] content;

	/** Bytes in content. */
	private long fileSize;

	private String pk_project;

	/** Where the patch came from, e.g. 本地上传, 补丁服务器 or 测试系统. */
	private String datasource;

	/**
	 * Whether a node keeps a backup of the files the patch replaces before applying it; when
	 * false the node only deletes them. Nothing sets it, so nodes delete: the rollback sends the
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

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setPk_project(String pk_project) {
		this.pk_project = pk_project;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public boolean isBackup() {
		return backup;
	}
}
