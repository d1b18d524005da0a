package nc.ubd.service;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import nc.monitor.pub.HashVO;

/**
 * The file handlers' rules: an msql-log message splits into its SQL, time and rows, a figure that
 * is not a number is left out and an empty message gives no row; an mwsummary-log message gives
 * its fields after the first part, and calls with no or an unknown business action are dropped.
 */
public class UbdFileHandlerTest {

	private static HashVO record(String msg) {
		HashVO vo = new HashVO();
		vo.setAttributeValue("callid", "c1");
		vo.setAttributeValue("msg", msg);
		return vo;
	}

	@Test
	public void anSqlMessageGivesItsSqlTimeAndRowsWithoutTheUnit() {
		HashVO vo = new HashVO();
		vo.convertMsqlVo(vo, "select a || b from t |costtime=12ms|rownum=3|");
		assertEquals("$$costtime=12$$sqlrownum=3$$sql_text=select a || b from t$$", vo.toString0());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aFigureThatIsNoNumberIsLeftOutAndAnEmptyMessageGivesNoRow() throws Exception {
		MsqlFilehandler handler = new MsqlFilehandler(null);
		handler.addContent(record("select 1|costtime=slow|rownum=2|"));
		handler.addContent(record(""));
		List<HashVO> rows = (List<HashVO>) handler.getContent();
		assertEquals(1, rows.size());
		assertEquals("$$callid=c1$$sqlrownum=2$$sql_text=select 1$$", rows.get(0).toString0());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void summaryFieldsFollowTheFirstPartAndCallsWithoutAKnownActionAreDropped() throws Exception {
		MwFileHandler handler = new MwFileHandler();
		handler.addContent(record("busiaction=first;busiaction=save;costtime=5;cc="));
		handler.addContent(record("summary;busiaction=unkown;costtime=1"));
		handler.addContent(record("busiaction=query;costtime=1"));
		List<HashVO> rows = (List<HashVO>) handler.getContent();
		assertEquals(1, rows.size());
		assertEquals("$$callid=c1$$msg=busiaction=first;busiaction=save;costtime=5;cc=$$busiaction=save$$costtime=5$$", rows.get(0).toString0());
	}
}
