/*
 * Builds a ButtonBar on a plain JPanel and records every ButtonEvent its listener receives in
 * events, so each test clicks the bar's components and then compares the recorded ButtonObjects.
 * flush lets any work a click posts to the event thread run before the assertions.
 */
package nc.ui.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The button bar that every screen is driven from: a click on a button or a menu item reaches the
 * listener with its ButtonObject.
 */
public class ButtonBarTest {

	/**
	 * Filled by the listener that bar adds. JUnit makes a new instance for each test, so each test
	 * starts with an empty list.
	 */
	private final ArrayList<ButtonEvent> events = new ArrayList<ButtonEvent>();

	private ButtonBar bar(ButtonObject... bos) {
		ButtonBar bar = new ButtonBar(new JPanel());
		bar.setButtons(bos);
		bar.addButtonListener(new IButtonListener() {
			public void buttonClicked(ButtonEvent e) {
				events.add(e);
			}
		});
		return bar;
	}

	/**
	 * An empty task run with invokeAndWait returns only after every event queued before it has
	 * been handled.
	 */
	private static void flush() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void clickingAButtonAndAMenuItemFiresTheirButtonObjects() throws Exception {
		ButtonObject exit = new ButtonObject("退出", "退出", "exit");
		ButtonObject config = new ButtonObject("配置", "配置", "config");
		ButtonObject add = new ButtonObject("增加监控域", "增加监控域", "add");
		config.addChildButton(add);
		assertSame(config, add.getParent());
		ButtonBar bar = bar(config, exit);

		// config has one child, so its MenuButton's popup holds one item; exit is a MenuButton
		// with no items.
		assertEquals(2, bar.getComponentCount());
		MenuButton configButton = (MenuButton) bar.getComponent(0);
		assertEquals(1, configButton.getPopupMenu().getComponentCount());
		((MenuButton) bar.getComponent(1)).doClick();
		flush();
		((MenuItemButton) configButton.getPopupMenu().getComponent(0)).doClick();
		flush();

		assertEquals(2, events.size());
		assertSame(exit, events.get(0).getButtonObject());
		assertSame(add, events.get(1).getButtonObject());
	}

	@Test
	public void newButtonsReplaceTheOldOnesAndStaleClicksAreIgnored() throws Exception {
		ButtonObject old = new ButtonObject("工具");
		ButtonBar bar = bar(old);
		// The old component is kept before setButtons replaces it, so it can still be clicked
		// afterwards.
		MenuButton stale = (MenuButton) bar.getComponent(0);
		ButtonObject fresh = new ButtonObject("工具");
		bar.setButtons(new ButtonObject[] { fresh });

		stale.doClick();
		flush();
		assertTrue(events.isEmpty());
		((MenuButton) bar.getComponent(0)).doClick();
		flush();
		assertSame(fresh, events.get(0).getButtonObject());
	}

	@Test
	public void aNullEventReachesListenersWithoutAButton() {
		ButtonBar bar = bar(new ButtonObject("a"));
		// No flush is needed here: the event is recorded by the time firePostEvent returns, and a
		// null argument gives an event whose ButtonObject is null.
		bar.firePostEvent(null);
		assertNull(events.get(0).getButtonObject());
	}
}
