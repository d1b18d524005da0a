/*
 * Groups middleware records by busiaction and, on request, turns each group into one summary row.
 * The row holds the call count and the sums of the group's timing, row, byte and connection
 * counters, and is stamped with the current date and the three description values from the
 * constructor. The grouped records stay reachable through getRemoteToSummary, so each summary can
 * be linked to its members.
 */
package nc.ubd.service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nc.monitor.pub.HashVO;

public class SummaryHandler implements ContentProcess {
	/**
	 * Maps each busiaction to every record added with that value, in arrival order; a null
	 * busiaction is kept under the HashMap null key.
	 */
	private Map<String,List<HashVO>> resultMap = new HashMap<String,List<HashVO>>();
	/**
	 * Summary rows built by getContent; only clearData empties it.
	 */
	private List<HashVO> object = new ArrayList<HashVO>();
	private String appparam = null;
	private String machineparam = null;
	private String productvsersion = null;
	public SummaryHandler(String systemexplain,String machineexplain ,String productversion){
		this.appparam = systemexplain;
		this.machineparam = machineexplain;
		this.productvsersion = productversion;
	}
	public void addContent(HashVO vo) throws Exception {
		//先从内存中取出这个busiaction的list
		String busiaction = vo.getStringValue("busiaction");
		List<HashVO> vos = resultMap.get(busiaction);
		if(vos==null||vos.size()==0){
			vos = new ArrayList<HashVO>();
		}
		vos.add(vo);//同一个action
		resultMap.put(busiaction, vos);//放入内存
	}
	public Map<String,List<HashVO>> getRemoteToSummary(){
		return resultMap;
	}
	/**
	 * Each call appends a fresh summary per group without clearing earlier results, so a second
	 * call before clearData returns each summary twice. Example: two records with costtime 30 and
	 * 45 give remotecall 2 and costtime 75.
	 */
	public Object getContent() {
		//需要对content内容进行计算，然后把结果返回
		Collection<String> keys = resultMap.keySet();
		for(String busiaction:keys){
			
			List<HashVO> list = resultMap.get(busiaction);
			int remotenum = 0;
			int costtime = 0;
			int sqlnum = 0;
			int sqlcosttime = 0;
			int readfromclient = 0;
			int readfromserver = 0;
			int readresulttime = 0;
			int readrownum = 0;
			int readfromclienttime = 0;
			int writetoclienttime = 0;
			int notclosedconnecttion = 0;
			int cc = 0;
			int cmc = 0;
			if(list!=null &&list.size()>0){
				for(HashVO vo : list){
					remotenum++;
					// If reading a counter throws, that record's later counters are skipped, but
					// it still counts in remotenum because the increment came first.
					try {
						costtime = costtime+vo.getIntegerValue("costtime");
						sqlnum = sqlnum+vo.getIntegerValue("sqlnum");
						sqlcosttime = sqlcosttime+vo.getIntegerValue("sqlcosttime");
						readresulttime = readresulttime+vo.getIntegerValue("readresulttime");
						readrownum = readrownum+vo.getIntegerValue("readrownum");
						readfromclienttime = readfromclienttime+vo.getIntegerValue("readfromclienttime");
						writetoclienttime = writetoclienttime+vo.getIntegerValue("writetoclienttime");
						notclosedconnecttion = notclosedconnecttion+vo.getIntegerValue("notclosedconnectioncount");
						cc = cc+vo.getIntegerValue("cc");
						cmc = cmc+vo.getIntegerValue("cmc");
						readfromclient = readfromclient + vo.getIntegerValue("readfromclientbytes");
						// writetoclientbytes accumulates in readfromserver and is stored back
						// under writetoclientbytes.
						readfromserver = readfromserver + vo.getIntegerValue("writetoclientbytes");
					} catch (Exception e) {
					}
					
				}
				HashVO vo = new HashVO();
				vo.setAttributeValue("busiaction", busiaction);
				vo.setAttributeValue("remotecall", remotenum);
				vo.setAttributeValue("costtime", costtime);
				vo.setAttributeValue("sqlcosttime", sqlcosttime);
				vo.setAttributeValue("sqlnum", sqlnum);
				// Several output names differ from the input ones: readrownum becomes resultnum,
				// notclosedconnectioncount becomes notclosed, and cmc becomes cm.
				vo.setAttributeValue("resultnum", readrownum);
				vo.setAttributeValue("readresulttime", readresulttime);
				vo.setAttributeValue("readfromclientbytes", readfromclient);
				vo.setAttributeValue("writetoclientbytes", readfromserver);
				vo.setAttributeValue("readfromclienttime", readfromclienttime);
				vo.setAttributeValue("writetoclienttime", writetoclienttime);
				vo.setAttributeValue("notclosed", notclosedconnecttion);
				vo.setAttributeValue("cc", cc);
				vo.setAttributeValue("cm", cmc);
				//获取日期
				String ubdversion = new SimpleDateFormat("yyyyMMdd").format(new Date());
				vo.setAttributeValue("ubdversion", ubdversion);
				vo.setAttributeValue("productversion", productvsersion);
				vo.setAttributeValue("machineparam", machineparam);
				vo.setAttributeValue("appparam", appparam);
				object.add(vo);
			}
		}
		return object;
	}
	public void clearData(){
		resultMap.clear();
		object.clear();
	}
}
