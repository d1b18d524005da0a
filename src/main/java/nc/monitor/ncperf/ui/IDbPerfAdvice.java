/*
 * Builds tuning advice rows from database parameters; implementations may throw.
 */
package nc.monitor.ncperf.ui;

import nc.monitor.pub.HashVO;

public interface IDbPerfAdvice {
	
	HashVO[] getDbPerfAdvice(DbParamVo vo) throws Exception;
}
