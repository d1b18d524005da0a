/*
 * Sends one large plain-text mail through the monitor's mail sender and prints how many
 * milliseconds it took. The time is printed in finally, so it is reported even when sending
 * throws.
 */
package nc.monitor.test;

import nc.monitor.service.message.MailSenderInfo;
import nc.monitor.service.message.SimpleMailSender;

public class Test {
    public static void main(String[] args){
        long begin = System.currentTimeMillis();
        try{
            MailSenderInfo mailInfo = new MailSenderInfo();
            mailInfo.setMailServerHost("mail.example");
            mailInfo.setMailServerPort("25");
            mailInfo.setValidate(true);
            mailInfo.setUserName("jdoe");
            mailInfo.setPassword("<password>");//您的邮箱密码
            mailInfo.setFromAddress("monitor@server");
            mailInfo.setToAddress("jdoe@mail.example");
            mailInfo.setSubject("monitor message");
            StringBuffer sb = new StringBuffer();
            // Each line is 47 characters plus a newline, so 10000 lines make a body of 480,000
            // characters.
            for(int i=0;i<10000;i++){
                sb.append("ssnapshotsdfsadfsaesdfesafewaeweflsdfoeksadflei\n");
            }
            mailInfo.setContent(sb.toString());
            //这个类主要来发送邮件
            SimpleMailSender sms = new SimpleMailSender();
            sms.sendTextMail(mailInfo);//发送文体格式
        }finally{
            long end = System.currentTimeMillis();
            System.out.println("costtime="+(end-begin));
        }
    }

}
