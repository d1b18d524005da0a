package nc.npr.vo;

import java.io.Serializable;

import nc.monitor.pub.HashVO;

/**
 * One section of a report (NPR or BPR): a caption, its rows and how to show them. The plugin info
 * holds "show-level" (0 caption, 1 group header, 2 data); the format is "table" or "chart", a
 * chart naming its image file beside the report.
 */
public class XPRPluginResult implements Serializable {
	private static final long serialVersionUID = -3020586391046327413L;
	private String caption = null;
	private String parentNode = null;
	private HashVO[] contentVos = null;
	/**
	 * While null, HTMLFrame uses heading level 0 and always prints 无数据 for an empty section.
	 */
	private HashVO pluginInfo = null;
	/**
	 * HTMLFrame treats only "chart" specially; any other format shows as a table.
	 */
	private String format = "table";
	/**
	 * A file name relative to the report folder, used directly as the img src.
	 */
	private String image = null;

	public XPRPluginResult(String caption) {
		this.caption = caption;
	}

	public String getCaption() {
		return caption;
	}

	public String getParentNode() {
		return parentNode;
	}

	public void setParentNode(String parentNode) {
		this.parentNode = parentNode;
	}

	public HashVO[] getContentVos() {
		return contentVos;
	}

	public void setContentVos(HashVO[] contentVos) {
		this.contentVos = contentVos;
	}

	public HashVO getPluginInfo() {
		return pluginInfo;
	}

	public void setPluginInfo(HashVO pluginInfo) {
		this.pluginInfo = pluginInfo;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
