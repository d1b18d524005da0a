/*
 * Produces the fixed list of SQL Server tuning suggestions shown to the user. Each entry in names
 * becomes one HashVO carrying the entry's name, a ready-to-run script under turning_sql and an
 * explanatory note under comment.
 */
package nc.monitor.ncperf.ui;

import java.util.ArrayList;
import java.util.List;

import nc.monitor.pub.HashVO;

public class SqlserverDbPerfAdvice implements IDbPerfAdvice {
	
	/**
	 * The order here is the order of the returned array. Each string must match one of the equals
	 * checks below, and any entry that matches none of them falls into the final else branch.
	 */
	private String[] names = new String[] { "启用快照隔离级别", "禁用并行", "禁止锁升级", "打开死锁的TRACE" };

	@Override
	public HashVO[] getDbPerfAdvice(DbParamVo paramvo) throws Exception {
		List<HashVO> list = new ArrayList<HashVO>();
		for (String name : names) {
			// 以下4个优化功能，不需要用户输入任何数据，直接就可以执行。
			HashVO vo = new HashVO();
			vo.setAttributeValue("name", name);
			String setsql = null;
			if (name.equals("启用快照隔离级别")) {
				// The ALTER statement is built from db_name() at run time, so it applies to
				// whichever database the connection is using.
				setsql = "declare @exec_stmt nvarchar(4000)\n"
						+ "select @exec_stmt='ALTER DATABASE '+db_name()+' set read_committed_snapshot ON '\n"
						+ "exec (@exec_stmt)";
				vo.setAttributeValue("turning_sql", setsql);
				vo.setAttributeValue("comment", "启用快照隔离级别时，要求数据库上无连接");
			} else if (name.equals("禁用并行")) {
				setsql = "sp_configure 'show advanced options',1\n" + "go\n" + " reconfigure with override\n" + " go \n"
						+ " sp_configure 'max degree of parallelism',1 \n" + " go \n"
						+ " reconfigure with override \n" + " go \n";
				vo.setAttributeValue("turning_sql", setsql);
				vo.setAttributeValue("comment", "禁用并行");
			} else if (name.equals("禁止锁升级")) {
				setsql = "DBCC TRACEON(1211,-1)";
				vo.setAttributeValue("turning_sql", setsql);
				vo.setAttributeValue("comment", "执行下面命令可以禁用锁升级，但数据库重启后失效");
			} else {
				setsql = "DBCC TRACEON(1222,-1)";
				vo.setAttributeValue("turning_sql", setsql);
				vo.setAttributeValue("comment", "执行下面命令可以打开死锁的TRACE，但数据库重启后失效");
			}
			list.add(vo);
		}
		return list.toArray(new HashVO[0]);
	}
}
