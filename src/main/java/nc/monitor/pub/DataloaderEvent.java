/*
 * Pairs one loaded record with an event name: Text2HashVO sends each record with "add", then null
 * with "end".
 */
package nc.monitor.pub;

/**
 * 数据加载事件：add 带一条记录，end 表示加载结束。
 */
public class DataloaderEvent {

	private HashVO vo = null;
	private String event = null;

	public DataloaderEvent(HashVO vo, String event) {
		this.vo = vo;
		this.event = event;
	}

	public HashVO getVo() {
		return vo;
	}

	public String getEvent() {
		return event;
	}
}
