package nc.monitor.ui.pub;

/**
 *内部工作变化的监听
 */
public interface StatChangeListener {
	/**
	 * @param event
	 */
	void changed(WorkChangeEvent event);
}
