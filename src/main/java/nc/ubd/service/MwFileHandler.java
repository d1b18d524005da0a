/*
 * Parses mwsummary-log records by expanding the semicolon-separated key=value pairs in msg into
 * attributes of the same HashVO, and keeps only records with a usable busiaction.
 */
package nc.ubd.service;

import java.util.ArrayList;
import java.util.List;

import nc.monitor.pub.HashVO;

public class MwFileHandler implements ContentProcess {
	private List<HashVO> list = new ArrayList<HashVO>();
	public void addContent(HashVO vo) throws Exception {
		//vo实体类的msg需要进一步拆分
		try {
			String msg = vo.getStringValue("msg");
			String strs[] = msg.split(";");
			// Starts at 1, so the text before the first ';' is ignored; a piece with no '=' sets
			// its key to null.
			for(int i = 1;i<strs.length;i++){
				String values[] = strs[i].split("=");
				if(values!=null && values.length>1){
					vo.setAttributeValue(values[0].trim(), values[1]);
				}else{
					vo.setAttributeValue(values[0].trim(), null);
				}
			}
			String busiaction = vo.getStringValue("busiaction");
			// Records whose busiaction is missing or "unkown" are dropped; any failure is printed
			// and the record is not kept.
			if(busiaction==null||busiaction.equals("unkown")){
				//不需要包含这些远程数据
			}else{
				//进行过滤
				list.add(vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public Object getContent() {
		return list;
	}
	public void clearData(){
		list.clear();
	}

}
