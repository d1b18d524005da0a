/*
 * Fluent builder for an UploadResultVO: the setters return the builder, and bind stores the
 * finished VO in a static ThreadLocal for the calling thread before returning it.
 */
package nc.monitor.pub;

public class UploadResultBuilder {

	private static ThreadLocal<UploadResultVO> tc = new ThreadLocal<UploadResultVO>();

	private UploadResultVO vo = null;

	public UploadResultBuilder() {
		vo = new UploadResultVO();
	}

	public UploadResultBuilder binedIsSuccess(boolean flag) {
		vo.setIssuccess(flag);
		return this;
	}

	public UploadResultBuilder binedException(Exception e) {
		vo.setException(e);
		return this;
	}

	public UploadResultVO bind() {
		tc.set(vo);
		return vo;
	}
}
