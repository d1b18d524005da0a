package nc.npr.service.report;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.npr.vo.BPRReport;
import nc.npr.vo.XPRPluginResult;

/**
 * The HTML page of a report (type "NPR" or "BPR"): the title, the time range when set, a contents
 * list and one section per plugin result in the report's order. A result's "show-level" (plugin
 * info, default 0) gives its heading level; a table result lists its rows (columns from all rows,
 * in first-seen order), a chart result shows its image; a section without rows says 无数据.
 */
public class HTMLFrame {

	private final BPRReport report;

	private final String type;

	public HTMLFrame(BPRReport report, String type) {
		this.report = report;
		this.type = type;
	}

	public String getHtml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/><title>")
				.append(esc(type + " - " + report.getReportTitle())).append("</title><style>")
				.append("table{border-collapse:collapse}td,th{border:1px solid #999;padding:2px 6px}th{background:#dde}")
				.append("</style></head><body><h1>").append(esc(report.getReportTitle())).append("</h1>");
		if (report.getBeginTime() != null || report.getEndTime() != null)
			sb.append("<p>").append(esc(String.valueOf(report.getBeginTime()))).append(" ~ ")
					.append(esc(String.valueOf(report.getEndTime()))).append("</p>");
		XPRPluginResult[] results = report.getPluginResult();
		String[] captions = report.getCaptions();
		sb.append("<ul>");
		// The links point at s0, s1... in results order, so captions must be in the same order as
		// the results.
		for (int i = 0; i < captions.length; i++)
			sb.append("<li><a href=\"#s").append(i).append("\">").append(esc(captions[i])).append("</a></li>");
		sb.append("</ul>");
		for (int i = 0; i < results.length; i++) {
			XPRPluginResult r = results[i];
			Integer level = r.getPluginInfo() == null ? null : r.getPluginInfo().getIntegerValue("show-level");
			// h1 is the page title, so level 0 gives h2, 1 gives h3 and 2 gives h4.
			int h = 2 + (level == null ? 0 : level);
			sb.append("<h").append(h).append(" id=\"s").append(i).append("\">").append(esc(r.getCaption()))
					.append("</h").append(h).append(">");
			// A chart without an image falls through to the table or empty branches.
			if ("chart".equals(r.getFormat()) && r.getImage() != null) {
				sb.append("<img src=\"").append(esc(r.getImage())).append("\"/>");
			} else if (!Toolkit.isEmpty(r.getContentVos())) {
				appendTable(sb, r.getContentVos());
			} else if (level == null || level == 2) {
				sb.append("<p>无数据</p>");
			}
		}
		return sb.append("</body></html>").toString();
	}

	private void appendTable(StringBuilder sb, HashVO[] vos) {
		// Setting each name onto itself collapses names that repeat across rows into one column
		// each.
		HashVO names = new HashVO();
		for (HashVO vo : vos)
			for (String name : vo.getAttributeNames())
				names.setAttributeValue(name, name);
		String[] cols = names.getAttributeNames();
		sb.append("<table><tr>");
		for (String col : cols)
			sb.append("<th>").append(esc(col)).append("</th>");
		sb.append("</tr>");
		for (HashVO vo : vos) {
			sb.append("<tr>");
			for (String col : cols) {
				Object v = vo.getAttributeValue(col);
				sb.append("<td>").append(v == null ? "" : esc(v.toString())).append("</td>");
			}
			sb.append("</tr>");
		}
		sb.append("</table>");
	}

	private static String esc(String s) {
		// & is replaced first so the entities added by the later replacements are not escaped
		// again.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
