/*
 * Serializable outcome of an upload: a success flag that starts true and an optional exception
 * that starts null, each set independently.
 */
package nc.monitor.pub;

import java.io.Serializable;

public class UploadResultVO  implements Serializable{
	private static final long serialVersionUID = 1L;
	private boolean issuccess = true;
	private Exception exception = null;

	public UploadResultVO() {

	}

	public boolean isIssuccess() {
		return issuccess;
	}

	public void setIssuccess(boolean issuccess) {
		this.issuccess = issuccess;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

}
