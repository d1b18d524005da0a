/*
 * Reads and writes the BPR schedule settings (enable flag, first run time, interval hours and
 * email address) in the properties file at IConfigConst.BPRCFGFILE. A single, lazily created
 * instance holds a Properties object that is loaded from the file on first access and reused after
 * that. saveConfig changes that in-memory copy and writes the whole set back. getCurrBPRCfg reads
 * from the same copy.
 */
package nc.bpr.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.IConfigConst;
import nc.monitor.pub.Toolkit;

/**
 * 维护BPR配置的接口
 *
 */
public class BPRScheduleConfig {
	private static BPRScheduleConfig instance = null;
	private Properties prop = null;

	private BPRScheduleConfig() {
	}

	public static BPRScheduleConfig getInstance() {
		if (instance == null)
			instance = new BPRScheduleConfig();
		return instance;
	}

	/**
	 * If the file is missing or unreadable, the error is printed and an empty Properties object is
	 * returned.
	 */
	private Properties getProp() {
		if (Toolkit.isEmpty(this.prop)) {
			this.prop = new Properties();
			try {
				this.prop.load(new FileInputStream(IConfigConst.BPRCFGFILE));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return this.prop;
	}

	/**
	 * Only non-empty values overwrite a key, so an empty or absent value keeps the earlier
	 * setting, and this method cannot clear a setting.
	 */
	public void saveConfig(HashVO configVO) {
		try {
			String isEnable = configVO.getStringValue(IBPRConst.BPR_SCHEDULE_ENABLE);
			if (!Toolkit.isEmpty(isEnable))
				getProp().setProperty(IBPRConst.BPR_SCHEDULE_ENABLE, isEnable);
			String firstRunTime = configVO.getStringValue(IBPRConst.BPR_SCHEDULE_FIRST_RUN_TIME);
			if (!Toolkit.isEmpty(firstRunTime))
				getProp().setProperty(IBPRConst.BPR_SCHEDULE_FIRST_RUN_TIME, firstRunTime);
			String intervalHours = configVO.getStringValue(IBPRConst.BPR_SCHEDULE_INTERVAL_HOURS);
			if (!Toolkit.isEmpty(intervalHours))
				getProp().setProperty(IBPRConst.BPR_SCHEDULE_INTERVAL_HOURS, intervalHours);
			String emailText = configVO.getStringValue(IBPRConst.BPR_SCHEDULE_EMAIL_ADDR);
			if (!Toolkit.isEmpty(emailText))
				getProp().setProperty(IBPRConst.BPR_SCHEDULE_EMAIL_ADDR, emailText);
	
			// Writes every cached property back, including keys this call did not change. Errors
			// are printed and not passed to the caller.
			getProp().store(new FileOutputStream(IConfigConst.BPRCFGFILE), "BPR Config");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null while the file does not exist. Otherwise values come from the cached copy, so
	 * edits made to the file after the first load are not seen, and missing keys become null
	 * attributes.
	 */
	public HashVO getCurrBPRCfg() {
		File f = new File(IConfigConst.BPRCFGFILE);
		if (!f.exists())
			return null;
		String scheduleEnable = getProp().getProperty(IBPRConst.BPR_SCHEDULE_ENABLE);
		String firstRunTime = getProp().getProperty(IBPRConst.BPR_SCHEDULE_FIRST_RUN_TIME);
		String intervalHours = getProp().getProperty(IBPRConst.BPR_SCHEDULE_INTERVAL_HOURS);
		String emailText = getProp().getProperty(IBPRConst.BPR_SCHEDULE_EMAIL_ADDR);
		HashVO vo = new HashVO();
		vo.setAttributeValue(IBPRConst.BPR_SCHEDULE_ENABLE, scheduleEnable);
		vo.setAttributeValue(IBPRConst.BPR_SCHEDULE_FIRST_RUN_TIME, firstRunTime);
		vo.setAttributeValue(IBPRConst.BPR_SCHEDULE_INTERVAL_HOURS, intervalHours);
		vo.setAttributeValue(IBPRConst.BPR_SCHEDULE_EMAIL_ADDR, emailText);
		return vo;
	}
}
