/*
 * Fetches all messages from a POP3 inbox and turns each into a MailMsg holding sender, subject,
 * text body or a deserialized attachment object. receive opens the inbox and calls handleMultipart
 * per message, which checks the sender from getFrom against the optional IAccessRule, flags
 * messages for deletion and reads each part. Closing the folder afterwards expunges the flagged
 * messages. Attachments are read through an ObjectInputStream that accepts only certain class-name
 * prefixes.
 */
package nc.monitor.connector.mail;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;

import nc.monitor.connector.pub.IAccessRule;
import nc.monitor.pub.Toolkit;

public class MailReceiver {
	private POPServerInfo popInfo = null;
	private IAccessRule ar = null;
	
	public MailReceiver(POPServerInfo pop,IAccessRule ar){
		this.popInfo = pop;
		this.ar = ar;
	}
	/**
	 * Returns null when the inbox is empty; if fetching fails after the array is made, it is
	 * returned with unfilled slots null.
	 */
	public MailMsg[] receive() {
		Folder inbox = null;
		Store store =null;
		MailMsg[] mailMsg = null;
		try {
			
			Properties prop = new Properties();
			prop.put("mail.pop3.host",popInfo.getHost());

			Session session = Session.getDefaultInstance(prop);
			session.setDebug(false);

			store = session.getStore("pop3");
			store.connect(popInfo.getHost(), popInfo.getUsername(), popInfo
					.getPassword());

			inbox = store.getDefaultFolder().getFolder("INBOX");

			// Read-write mode lets the DELETED flags set later take effect.
			inbox.open(Folder.READ_WRITE);

			Message[] msg = inbox.getMessages();
			if(Toolkit.isEmpty(msg)){
				return null;
			}
			mailMsg = new MailMsg[msg.length];

			FetchProfile profile = new FetchProfile();

			profile.add(FetchProfile.Item.ENVELOPE);


			inbox.fetch(msg, profile);
			for (int i = 0; i < msg.length; i++) {
				mailMsg[i] = new MailMsg();
				handleMultipart(msg[i],mailMsg[i]);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(inbox!=null){
				try{
					// Closing with expunge true removes every message flagged DELETED.
					inbox.close(true);
				}
				catch(Exception e){
					
				}
				if(store!=null){
					try{
						store.close();
					}
					catch(Exception e){
						
					}
				}
			}
		}
		return mailMsg;

	}
	
	private void handleMultipart(Message msg,MailMsg mailMsg){
		try{
			Multipart mp = (Multipart)msg.getContent();
			int mpCount = mp.getCount();
			for(int m=0;m<mpCount;m++){
				mailMsg.setTitle(msg.getSubject());
				boolean bValid = true;
				if(!mailMsg.isValid()){
					bValid = false;
				}
				String from = getFrom(msg);
				mailMsg.setEmailAddr(from);
				if(ar!=null){
					if(!ar.canAccess(from)){
						bValid = false;
					}
				}
				// Valid messages are always deleted; rejected ones only when the system property
				// DelMail_OutOfRule is "true".
				msg.setFlag(Flags.Flag.DELETED,bValid||Toolkit.isEqual(System.getProperty("DelMail_OutOfRule"),"true"));
											
				if(!bValid){
					//如果不符合规则则将设置为空，表示邮件不符合规则
					mailMsg.setEmailAddr(null);
					mailMsg.setTitle(null);
					return ;
					
				}
				// Each non-attachment part overwrites body, so the last text part wins; an
				// attachment part sets obj instead.
				BodyPart part = mp.getBodyPart(m);
				String disposition = part.getDisposition();
				if(disposition != null&&disposition.equals("attachment")){
					//如果有附件
					getAttch(part,mailMsg);
				}
				else{
					mailMsg.setBody(part.getContent().toString());
					
				}
				
				
			}
			
		}
		catch(Exception e){
			// Reached e.g. when the content is not a Multipart and the cast throws; the message is
			// then deleted only under DelMail_OutOfRule.
			try {
				msg.setFlag(Flags.Flag.DELETED,Toolkit.isEqual(System.getProperty("DelMail_OutOfRule"),"true"));
			}
			catch(Exception ee){
				ee.printStackTrace();
			}				
		}
		
	}
	
	private void getAttch(BodyPart part,MailMsg mailMsg)throws Exception{
		InputStream in = part.getInputStream();
		ObjectInputStream ois = new ObjectInputStream(in){
			protected Class<?> resolveClass(ObjectStreamClass desc)throws IOException,ClassNotFoundException{
				// Accepts only names with no dot, array descriptors starting with "[", and the
				// java.lang., java.util., java.math. and nc. prefixes; e.g. java.io.File is
				// refused with InvalidClassException.
				String name = desc.getName();
				if(!(name.indexOf('.')<0||name.startsWith("[")||name.startsWith("java.lang.")||name.startsWith("java.util.")
						||name.startsWith("java.math.")||name.startsWith("nc."))){
					throw new InvalidClassException(name,"class not allowed");
				}
				return super.resolveClass(desc);
			}
		};
		Object o = ois.readObject();
		mailMsg.setObj(o);
		ois.close();
	}
	
	public String getFrom(Message msg)throws Exception{
		InternetAddress[] address=(InternetAddress[])msg.getFrom();
		// Only the first From address is used; a null address becomes an empty string.
		String from=address[0].getAddress();
		if(from==null){
			from="";
		}
		int ipos0=from.indexOf("<");
		if(ipos0<0){
			return from;
		}else {
			return  from.substring(ipos0,from.indexOf(">"));
		}
	}

	/**
	 * Demo that prints each received message's fields.
	 */
	public static final void main(String[] args) {
		POPServerInfo pop = new POPServerInfo();
		pop.setHost("mail.example");
		pop.setMailAddr("user@mail.example");
		pop.setUsername("user");
		pop.setPassword("PASSWORD");
		MailReceiver receiver = new MailReceiver(pop,null);
		MailMsg[] msg = receiver.receive();
		if(Toolkit.isEmpty(msg))
				return;
		for(int i=0;i<msg.length;i++){
			System.out.println("body="+msg[i].getBody());
			System.out.println("title="+msg[i].getTitle());
			System.out.println("obj="+msg[i].getObj());
			System.out.println("from="+msg[i].getEmailAddr());
			System.out.println("type="+msg[i].getMsgType());
		}

	}

}
