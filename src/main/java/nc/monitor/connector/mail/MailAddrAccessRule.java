/*
 * Checks a mail address against a list of allowed addresses or domains, ignoring case and
 * surrounding spaces.
 */
package nc.monitor.connector.mail;

import java.util.ArrayList;

import nc.monitor.connector.pub.IAccessRule;
import nc.monitor.pub.Toolkit;

public class MailAddrAccessRule implements IAccessRule {
	
	private ArrayList<String> alAccessMailAddr = new ArrayList <String>();

	public boolean canAccess(String msg) {
		// With no rules, from the start or after reset, every address passes, even an empty one.
		if(Toolkit.isEmpty(alAccessMailAddr)){
			return true;
		}
		if(Toolkit.isEmpty(msg))
			return false;
		String addr = msg.trim().toLowerCase();
		for(int i=0;i<alAccessMailAddr.size();i++){
			// A rule is a whole address, or "@domain" for every address of that domain.
			String rule = alAccessMailAddr.get(i).trim().toLowerCase();
			if(addr.equals(rule) || (rule.startsWith("@") && addr.endsWith(rule))){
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
