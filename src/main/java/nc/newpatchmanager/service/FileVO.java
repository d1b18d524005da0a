package nc.newpatchmanager.service;

/**
 * A patch file with its content, as it travels between client, centre and nodes (upload,
 * download, apply, rollback), with the project it belongs to and where it came from. UBD uses it
 * for uploaded log files too.
 */
public class FileVO extends nc.patchmanager.service.FileVO {

	/**
	 * This stays 1. Changing it stops instances serialized under the old value from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	private String pk_project;

	/** Where the patch came from, e.g. 本地上传, 补丁服务器 or 测试系统. */
	private String datasource;

	public void setPk_project(String pk_project) {
		this.pk_project = pk_project;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}
}
