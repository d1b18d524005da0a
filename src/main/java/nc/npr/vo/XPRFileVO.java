/*
 * Serializable value object pairing a FileVO with an nprName and a relative path; all three start
 * null and are set only through the setters.
 */
package nc.npr.vo;

import java.io.Serializable;

import nc.patchmanager.service.FileVO;

 public class XPRFileVO implements Serializable{
	/**
	 * Fixed so serialized instances keep matching this class across recompiles.
	 */
	private static final long serialVersionUID = 469080382256429798L;

private FileVO filevo = null;

 private String nprName = null;

 private String relativePath = null;

public FileVO getFilevo() {
	return filevo;
}

public void setFilevo(FileVO filevo) {
	this.filevo = filevo;
}

public String getNprName() {
	return nprName;
}

public void setNprName(String nprName) {
	this.nprName = nprName;
}

public String getRelativePath() {
	return relativePath;
}

public void setRelativePath(String relativePath) {
	this.relativePath = relativePath;
}

}
