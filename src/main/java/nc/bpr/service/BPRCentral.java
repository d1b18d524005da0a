/*
 * Serves remote requests for the report service: building a report under one process-wide lock,
 * reading the report log, listing data sources and modules, returning built report files, and
 * reading or saving the schedule settings. createBPRReport takes the static lock through
 * getBPROperaLock, delegates to BPRReportBuilder, mails the link, logs the timing and releases the
 * lock in a finally block. createReprotWithTask either builds at once or starts a
 * BPRCreateReportThread that polls until the configured minute.
 */
package nc.bpr.service;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import nc.bpr.vo.BPRExecParaVO;
import nc.monitor.Exception.RemoteException;
import nc.monitor.pub.HashVO;
import nc.monitor.pub.LogTool;
import nc.monitor.pub.Text2HashVO;
import nc.monitor.pub.Toolkit;
import nc.monitor.pub.Xml2HashVO;
import nc.monitor.service.center.IServer;
import nc.monitor.service.center.ServerEnv;
import nc.monitor.service.center.ServiceDesc;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.service.message.MailSender;
import nc.monitor.service.message.MailSenderInfo;
import nc.monitor.service.message.SimpleMailSender;
import nc.npr.service.log.resolve.LogExtract;
import nc.npr.vo.XPRFileVO;
import nc.patchmanager.service.FileVO;
import nc.ui.pub.lang.LangResUtil;
import nc.vo.jcom.lang.StringUtil;
import nc.vo.pub.lang.UFDateTime;

/**
 *远程调用类入口
 */
public class BPRCentral implements IServer{
	/**
	 * Static and overwritten by every getServerResouce call, so it holds the last resource built.
	 */
	public static ServiceResource resource = null;  
	private Logger logger1 = null;	
	/**
	 * true means no build is running. It is read and changed only through the synchronized static
	 * methods below, so one lock covers every instance.
	 */
	private static boolean operaLock=true;

    public void startServer(){
    }
    
    public void stopServer(){
    }
    
    public ServiceResource[] getServerResouce(ServiceDesc serviceDesc){
    	if(!ServerEnv.getInstance().isServiceCenter())return null;    	
    	resource =   new ServiceResource();
    	resource.setDisplayName(ServerEnv.getHostName());
    	resource.setHost(ServerEnv.getLocalAddr());
    	resource.setPort(ServerEnv.getInstance().getLocalSocket().getPort());
    	resource.setRequestUrl(ServerEnv.getInstance().getLocalUrl());
    	resource.setServiceName(serviceDesc.getServiceName());
    	resource.setServiceDesc(serviceDesc);
    	return new ServiceResource[]{resource};
    }
    
    public void refreshEnv(){
    }   
   
    /** the refusal a build gets while another one holds the lock */
    static final String SYNC_ERROR_MSG = LangResUtil.getInstance().getRes("另一个【生成报告】任务正在执行,请稍后再试！");

    public void createBPRReport(BPRExecParaVO paraVO)throws RemoteException{
    	// The check sits before the try, so a refused caller never reaches the finally and cannot
    	// release a lock held by another build. BPRCreateReportThread compares the exception text
    	// with SYNC_ERROR_MSG to decide whether to retry, so that message must be thrown
    	// unchanged.
    	if(false==getBPROperaLock()){
    		throw new RemoteException(SYNC_ERROR_MSG);
    	}
    	try {    		
    		long t1=System.currentTimeMillis();
    		BPRReportBuilder builder=new BPRReportBuilder();
    		// The returned parameters carry the report URL that both sendMail and the log entry
    		// read.
    		paraVO=builder.createReport(paraVO);
    		sendMail(paraVO);
    		long t2=System.currentTimeMillis();    	
    		//写日志
    		HashVO logvo=new HashVO();
    		logvo.setAttributeValue("ts", new UFDateTime(new Date()));
    		logvo.setAttributeValue("report_url", paraVO.getReportURL());
    		// Whole seconds by integer division; 2500 ms gives "2s".
    		logvo.setAttributeValue("cost_time", (t2-t1)/1000+"s");
    		getReportLogger().info(logvo.toString0());    		
		} catch (RemoteException e) {
			e.printStackTrace();
			throw e;
		}finally{
			releaseBPROperaLock();
		}
    }
   
    private Logger getReportLogger(){
        synchronized(this){
            // Created lazily under this instance's monitor; because the field is per instance,
            // each new BPRCentral creates its own on first use.
            if(logger1 == null)
            	logger1 = LogTool.createLogger("bpr", "bpr", "reportlog.idx");
            return logger1;
        }
    }
    
    public static synchronized boolean getBPROperaLock(){
    	// Test-and-set in one synchronized step, so of two concurrent callers only one gets true.
    	if(operaLock){
    		setLock(false);
    		return true;
    	}
    	return false;
    }
    
    public static synchronized void releaseBPROperaLock(){
    	setLock(true);
    }
    
    private static void setLock(boolean newlock){
    	operaLock=newlock;
    }
    
    public HashVO[] getBPRlog(){
    	HashVO []logVOs=null;
    	try {
    		if(ServerEnv.getInstance().isDev()){
    			logVOs=new Text2HashVO().convertToVO("D:\\\\dev_env\\\\view\\\\" +
                        "NC_UAP_FW_NEW6.3_dev\\\\NC6_UAP_VOB\\\\NC_UAP_FW\\\\UAPBASE\\" +
                        "monitor\\logs\\bpr\\reportlog.idx.log", "$$");    			
    		}else{
    			// Any read failure is printed and yields null instead of an exception.
    			logVOs=new Text2HashVO().convertToVO("./logs/bpr/reportlog.idx.log", "$$");
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return logVOs;
    }
    
    /**
     * 获取数据源中各模块信息
     * @param dataSrcName
     * @return
     * @throws RemoteException
     */
    public HashVO [] getAllModules(String dataSrcName)throws RemoteException{
    	BPRResourceManager resMng=new BPRResourceManager();
    	return resMng.getAllModulesInfo(dataSrcName);
    }  
    /**
     * 获取所有数据源名称
     * @return
     * @throws RemoteException
     */
    public String[] getAllDataSrcName()throws RemoteException{
    	HashVO vosDataSource[]=null;
        try{
        	vosDataSource = Xml2HashVO.convertToVO(ServerEnv.getInstance().getProperty("propfile"), "dataSource");
        }catch (Exception e){
            e.printStackTrace();
            throw new RemoteException(LangResUtil.getInstance().getRes("获得数据源时发生错误"));
        }
        if(Toolkit.isEmpty(vosDataSource))return null;
        String []retStr=null;        
        // The set removes duplicate names, and its order is not the file order.
        Set<String> set=new HashSet<String>();
        for(HashVO vo:vosDataSource){
        	set.add(vo.getStringValue("dataSourceName"));
        }
        retStr=set.toArray(new String[set.size()]);
        return retStr;
    }    
	/**
	 * 下载生成的BPR
	 * @param nprNames
	 * @return
	 */
	public XPRFileVO[] downloadReport(String []nprNames){
		if(Toolkit.isEmpty(nprNames))return null;
    	List<XPRFileVO> list_fileVOs=new ArrayList<XPRFileVO>();
    	String nprPath=null;
    	if(ServerEnv.getInstance().isDev())
    		nprPath="d:/dev_env/20120911/nmc/server/webapps/bpr/";
    	else
    		nprPath="./webapps/bpr/";
    	LogExtract logExtract=new LogExtract();	
    	for(int i=0;i<nprNames.length;i++){
    		// Names that are null or whose canonical path falls outside the report directory are
    		// skipped silently, so a name like "../x" returns nothing.
    		if(nprNames[i]==null||!isInsideDir(nprPath, nprNames[i]))continue;
    		String filePath=nprPath+nprNames[i];
    		File files[]=logExtract.getFiles(filePath, null, null, null);
    		if(Toolkit.isEmpty(files))continue;
    		//构造FileVO
    		for(File file:files){
    			String path=file.getPath();    			
    			String name=file.getName();  
    			byte bytes[]=Toolkit.getFileBytes(path);
    			FileVO filevo=new FileVO();
    			filevo.setName(name);
    			filevo.setContent(bytes);
    			filevo.setFileSize(bytes.length);
    			// Takes the text between the report name and the file name; e.g. name "BPR_1" and
    			// path "./webapps/bpr/BPR_1/css/a.css" give "/css/".
    			String relativePath=path.substring(path.indexOf(nprNames[i])+(nprNames[i]).length(), path.indexOf(name));
    			//生成XPRFileVO
    			XPRFileVO nprFileVO=new XPRFileVO();
    			nprFileVO.setFilevo(filevo);
    			nprFileVO.setNprName(nprNames[i]);
    			nprFileVO.setRelativePath(relativePath);
    			list_fileVOs.add(nprFileVO);
    		}    		
    	}
    	// Gives an empty array, not null, when names were given but no files matched.
    	return list_fileVOs.toArray(new XPRFileVO[list_fileVOs.size()]);
    }    
	
	private static boolean isInsideDir(String baseDir, String name){
		try {
			String basePath=new File(baseDir).getCanonicalPath();
			String targetPath=new File(baseDir, name).getCanonicalPath();
			// Accepting only the base itself or a child under base plus separator keeps a sibling
			// such as "bpr2" from passing a plain prefix test.
			return targetPath.equals(basePath)||targetPath.startsWith(basePath+File.separator);
		} catch (IOException e) {
			return false;
		}
	}
  	//获得当前配置信息
  	public HashVO getBPRScheduleCfg()throws RemoteException{
  		return BPRScheduleConfig.getInstance().getCurrBPRCfg();
  	}
  	
  	public void saveBPRScheduleCfg(HashVO cfgVO)throws RemoteException{
  		if(Toolkit.isEmpty(cfgVO))return;
  		BPRScheduleConfig.getInstance().saveConfig(cfgVO);
  	}
  	
  	public void sendMail(BPRExecParaVO paraVO){
  		if(Toolkit.isEmpty(paraVO))return;
  		String reportAddr=paraVO.getReportURL();
  		if(Toolkit.isEmpty(reportAddr))return;
  		// Mail goes out only when the report has a URL, sending is requested and an address string
  		// is set.
  		if(!paraVO.isSendMail()||Toolkit.isEmpty(paraVO.getMailAddrs()))return;
  		String emailAddrs=paraVO.getMailAddrs();  
  		if(Toolkit.isEmpty(emailAddrs))return;
  		String addrs[]=null;
  		if(emailAddrs.indexOf(";")>-1){
  			addrs=StringUtil.split(emailAddrs, ";");
  		}else{
  			addrs=new String[]{emailAddrs};
  		}
  		// Cuts the folder from the first "BPR" up to "/bpr.html"; e.g. ".../BPR_1/bpr.html" gives
  		// "BPR_1", attached as "./webapps/bpr/BPR_1/bpr.html".
  		String reportDir=reportAddr.substring(reportAddr.indexOf("BPR"), reportAddr.indexOf("/bpr.html"));
  		String fileName="./webapps/bpr/"+reportDir+"/bpr.html";
  		MailSenderInfo mailInfo=MailSender.getInstance().getMailInfo();  		 
  		mailInfo.setSubject("Business Data Pattern Report("+Toolkit.getCurTime()+")");
  		mailInfo.setAttachFileNames(new String[]{fileName});
  		StringBuilder sb=new StringBuilder();
  		sb.append("<p>");
  		sb.append(LangResUtil.getInstance().getRes("了解系统数据状态请查看附件性能报告。"));
  		sb.append("</p><p>");
  		sb.append(LangResUtil.getInstance().getRes("或者访问"));
  		sb.append(":<a href=\"");
  		sb.append(reportAddr);
  		sb.append("\">");
  		sb.append(reportAddr);
  		sb.append("</a></p><p>BPR(Business Data Pattern Report)");
  		sb.append(LangResUtil.getInstance().getRes("可通过灵活的定义，为您呈现系统数据的状态。"));
  		sb.append("<p><br />");
  		sb.append(LangResUtil.getInstance().getRes("此报告基于NPR2.0.20120424，由系统自动生成并发布，请勿回复！"));
  		sb.append("</p>");
  		// One mail per address; the shared mailInfo has its recipient overwritten on each pass and
  		// carries the same content.
  		for(String addr:addrs){
  			mailInfo.setToAddress(addr);
  			mailInfo.setContent(sb.toString());	
  			new SimpleMailSender().sendTextMail(mailInfo);
  		}
  	}  	
  	
  	/**
  	 * 带定时任务的生成报告
  	 */
  	public void createReprotWithTask(BPRExecParaVO paraVO)throws RemoteException{
  		if(Toolkit.isEmpty(paraVO)){
  			throw new RemoteException(LangResUtil.getInstance().getRes("未指定参数，请检查"));
  		}
  		
  		boolean execImmediate=paraVO.isExecImmediate();
  		// Immediate runs build on the caller's thread and report a held lock as an exception.
  		// Scheduled runs return at once and leave retries to the thread.
  		if(execImmediate){  			
  			createBPRReport(paraVO);
  			return;
  		}
  		if(Toolkit.isEmpty(paraVO.getExecTime())){
  			throw new RemoteException(LangResUtil.getInstance().getRes("请指定执行时间"));
  		}
  		BPRCreateReportThread t=new BPRCreateReportThread("BPR-Report", paraVO);
  		t.start();
  	}
}
