package nc.monitor.connector.mail;

import java.util.ArrayList;

import nc.monitor.connector.pub.IAccessRule;
import nc.monitor.pub.Toolkit;

public class MailAddrAccessRule implements IAccessRule {
	
	private ArrayList<String> alAccessMailAddr = new ArrayList <String>();

	/**
	 * An empty rule list admits everyone; otherwise msg passes if any rule occurs in it as a
	 * substring, so a domain rule matches every address in it.
	 */
	public boolean canAccess(String msg) {
		if(Toolkit.isEmpty(alAccessMailAddr)){
			return true;
		}
		if(Toolkit.isEmpty(msg))
			return false;
		for(int i=0;i<alAccessMailAddr.size();i++){
			if(msg.indexOf(alAccessMailAddr.get(i))>-1){
				return true;
			}
		}
		return false;
	}
	public void addRule(String rule){
		
		if(Toolkit.isEmpty(rule))
			return;
		alAccessMailAddr.add(rule);
		
	}
	public void reset(){
		this.alAccessMailAddr.clear();
	}
	
}
