/*
 * Parses a query of the form "select root from source where conditions joined by and", returning
 * the source path, a HashVO carrying the root, and the filters. The text is lowercased and split
 * on whitespace into a source stack, and quoted values that contain spaces are joined back
 * together. Popping that stack from the end moves plain tokens onto a second stack until a keyword
 * arrives, and each keyword then consumes the tokens that followed it. The parse state lives in
 * fields that are never reset, so each query needs a new instance.
 */
package nc.monitor.service.loganalyze;

import java.util.ArrayList;
import java.util.Stack;
import java.util.StringTokenizer;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServerEnv;

/**
 * 确定了语法<br>
 * select spalnode-spalnodeitem from logfilename where conditions<br>
 * spalnodeitem-spalnodeitem ....<br>
 */
public class SampleParser {
	private Stack<String> stSource = new Stack<String>();
	private Stack<String> stPicked = new Stack<String>();
	private ArrayList<Filter> alFilter = new ArrayList<Filter>();
	private HashVO vo = new HashVO();
	private String filePath = null;
	private static final String[] KEYWORDS = new String[] { "select", "from", "where", "and" };
	private static final String[] OPERATOR = new String[] { ">=", "<=", ">", "<", "=", "like" };
	/**
	 * 返回值依次为文件路径、根节点VO、过滤条件数组
	 * @param queryStr
	 * @return
	 */
	public ArrayList<Object> parse(String queryStr) {
		// initStack repeats this check, and for text not starting with select it leaves both
		// stacks empty, giving a null path and no filters.
		check(queryStr);
		queryStr = queryStr.toLowerCase();
		initStack(queryStr);
		pickStack();
		ArrayList<Object> al = new ArrayList<Object>();
		al.add(filePath);
		al.add(vo);
		al.add(alFilter.toArray(new Filter[alFilter.size()]));
		return al;
	}
	private void initStack(String queryStr) {
		if (!check(queryStr))
			return;
		StringTokenizer st = new StringTokenizer(queryStr);
		String ele = null;
		String workEle = null;
		while (st.hasMoreElements()) {
			ele = st.nextToken();
			// A token with a quote after its first character but not at its end opens a quoted
			// value. Later tokens are appended with a space until one ends in a quote, so
			// time>="2008-10-3 and 08:42:39" become one token.
			if (!(ele.indexOf("\"") > 0 && (ele.lastIndexOf("\"") == (ele.length() - 1)))) {
				if (ele.indexOf("\"") > 0) {
					workEle = ele;
					continue;
				}
			}
			if (workEle != null) {
				workEle = new StringBuilder(workEle).append(" ").append(ele).toString();
				if (!ele.endsWith("\""))
					continue;
			}
			if (workEle == null) {
				workEle = ele;
			}
			stSource.push(workEle);
			workEle = null;
		}
	}
	private void pickStack() {
		String ele = null;
		// Popping reverses the order, so the tokens after each keyword sit on top of stPicked when
		// the keyword is reached; for example, for "where a=1 and b=2" the b=2 filter is built
		// first.
		while (!stSource.empty()) {
			ele = stSource.pop();
			if (isKeyWord(ele)) {
				processEle(ele);
			} else {
				stPicked.push(ele);
			}
		}
	}
	private void processEle(String ele) {
		if (ele.equals("and")) {
			and();
		} else if (ele.equals("where")) {
			where();
		} else if (ele.equals("from")) {
			from();
		} else if (ele.equals("select")) {
			select();
		}
	}
	private void select() {
		vo.setRoot(stPicked.pop());
	}
	private void from() {
		// Known source aliases map to the configured NC log directory or to fixed ./logs
		// subdirectories; any other name is kept as the path.
		filePath = stPicked.pop();
		if(Toolkit.isEqual(filePath,"nclogs")){
			filePath =ServerEnv.getInstance().getProperty("NC_LOG_DIR");
		}else if(Toolkit.isEqual(filePath,"cpu")){
			filePath= "./logs/cpu";
		}else if(Toolkit.isEqual(filePath,"memory")){
			filePath= "./logs/memory";
		}else if(Toolkit.isEqual(filePath, "jvm")){
			filePath="./logs/mw";
		}else if(Toolkit.isEqual(filePath, "onlineuser")){
			filePath="./logs/onlineuser";
		}else if(Toolkit.isEqual(filePath, "client")){
			filePath="./logs/client";
		}else if(Toolkit.isEqual(filePath, "systemmonitor")){
			filePath="./logs/systemmonitor";
		}
	}
	private void where() {
		and();
	}
	private void and() {
		String ele = stPicked.pop();
		Filter filter = null;
		// A token with no operator inside it is taken as the first of three tokens, field,
		// operator and value, as in "time like ddd".
		if (getOperator(ele) == null) {
			filter = new Filter(ele, stPicked.pop(), stPicked.pop());
		} else {
			// Each character of the operator acts as a delimiter here, so time>="x" splits into
			// time and "x", and the value keeps its quotes.
			StringTokenizer st = new StringTokenizer(ele, getOperator(ele));
			filter = new Filter(st.nextToken(), getOperator(ele), st.nextToken());
		}
		alFilter.add(filter);
	}
	private boolean check(String queryStr) {
		if (queryStr == null || queryStr.length() == 0)
			return false;
		if (!queryStr.toLowerCase().startsWith("select"))
			return false;
		return true;
	}
	private boolean isKeyWord(String ele) {
		for (int i = 0; i < KEYWORDS.length; i++) {
			if (ele.equals(KEYWORDS[i]))
				return true;
		}
		return false;
	}
	private String getOperator(String ele) {
		for (int i = 0; i < OPERATOR.length; i++) {
			// Operators are tried in array order, so >= is found before > or =; an operator at
			// position 0 is not counted.
			if (ele.indexOf(OPERATOR[i]) > 0)
				return OPERATOR[i];
		}
		return null;
	}
	public static final void main(String[] args) {
		SampleParser parser = new SampleParser();
		ArrayList<Object> o = parser.parse("select record from xmltest where time>=\"2008-10-3 08:42:39\" and time<=\"2008-10-3 09:42:39\" and  time like ddd and cpu-cpu0%usr=\"80\"");
		System.out.println(o);
	}
}
