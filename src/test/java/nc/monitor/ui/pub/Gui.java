package nc.monitor.ui.pub;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import nc.ui.pub.MenuButton;

/**
 * Test helper that drives the client's windows the way a user does: finds what is showing, clicks
 * and answers message boxes. Calls that open a modal dialog must run on another thread.
 */
public class Gui {

	public interface Match<T> {
		boolean is(T c);
	}

	/** runs on the event thread and returns its result */
	public static <T> T edt(final Callable<T> c) throws Exception {
		// The callable's result and exception are carried back from the event thread; an exception
		// is rethrown on the caller's thread.
		final AtomicReference<T> r = new AtomicReference<T>();
		final AtomicReference<Exception> ex = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					r.set(c.call());
				} catch (Exception e) {
					ex.set(e);
				}
			}
		});
		if (ex.get() != null)
			throw ex.get();
		return r.get();
	}

	/** waits up to 20 s for a showing component of this type */
	public static <T extends Component> T waitFor(final Class<T> type, final Match<T> m) throws Exception {
		// 200 tries 100 ms apart come to the 20 s in the method comment.
		for (int i = 0; i < 200; i++) {
			T found = edt(new Callable<T>() {
				public T call() {
					for (Window w : Window.getWindows()) {
						T c = find(w, type, m);
						if (c != null)
							return c;
					}
					return null;
				}
			});
			if (found != null)
				return found;
			Thread.sleep(100);
		}
		throw new AssertionError("not shown: " + type.getSimpleName());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Component> T find(Component c, Class<T> type, Match<T> m) {
		// Components that are not showing are skipped with all their children, so hidden windows
		// and tabs never match.
		if (!c.isShowing())
			return null;
		if (type.isInstance(c) && m.is((T) c))
			return (T) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, m);
				if (found != null)
					return found;
			}
		return null;
	}

	/** waits for a message box showing this text */
	public static JOptionPane message(final String text) throws Exception {
		return waitFor(JOptionPane.class, new Match<JOptionPane>() {
			public boolean is(JOptionPane p) {
				return String.valueOf(p.getMessage()).contains(text);
			}
		});
	}

	/** closes a message box with this answer */
	public static void answer(final JOptionPane pane, final int value) throws Exception {
		edt(new Callable<Object>() {
			public Object call() {
				// Setting the value closes the dialog showing this pane, and the call that showed
				// it returns this value.
				pane.setValue(Integer.valueOf(value));
				return null;
			}
		});
	}

	/** clicks and waits for what the click does, unless it opens a modal dialog */
	public static void click(final AbstractButton b) throws Exception {
		// invokeLater lets a click that opens a modal dialog leave this thread free.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
		// This empty call returns once the events queued before it have run. A modal dialog keeps
		// handling events while it shows, so the call returns then too.
		edt(new Callable<Object>() {
			public Object call() {
				return null;
			}
		});
	}

	/** clicks a button of the bar, or an item of its menu when item is given */
	public static void bar(final String button, final String item) throws Exception {
		MenuButton top = waitFor(MenuButton.class, new Match<MenuButton>() {
			public boolean is(MenuButton b) {
				return button.equals(b.getText());
			}
		});
		if (item == null) {
			click(top);
			return;
		}
		// The items are looked up in the popup without opening it.
		for (Component c : top.getPopupMenu().getComponents())
			if (c instanceof AbstractButton && item.equals(((AbstractButton) c).getText())) {
				click((AbstractButton) c);
				return;
			}
		throw new AssertionError("no menu item " + item);
	}

	public static <T extends Component> T text(final Class<T> type, final String text) throws Exception {
		return waitFor(type, new Match<T>() {
			public boolean is(T c) {
				// Only buttons ever match, whatever type is given.
				return c instanceof AbstractButton && text.equals(((AbstractButton) c).getText());
			}
		});
	}

	/** a private field of a first-commit object, for the fields a user types into */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** runs r on a new thread, for calls that block in a modal dialog */
	public static Thread background(Runnable r) {
		Thread t = new Thread(r);
		// Daemon, so a thread still blocked in a dialog does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** picks the file in the file chooser that shows */
	public static void choose(final File file) throws Exception {
		final JFileChooser chooser = waitFor(JFileChooser.class, new Match<JFileChooser>() {
			public boolean is(JFileChooser c) {
				return true;
			}
		});
		edt(new Callable<Object>() {
			public Object call() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
				return null;
			}
		});
	}

	private static JTable footTable() {
		return StatContext.getInstance().getWorkPane().getFootTabbedPane().getTable().getJTable();
	}

	/** the rows of the newest result in the foot pane, once it shows */
	public static String footRows() throws Exception {
		// A fixed half-second wait for the result to reach the foot table; nothing checks that it
		// has.
		Thread.sleep(500);
		return rows(edt(new Callable<JTable>() {
			public JTable call() {
				return footTable();
			}
		}));
	}

	/** a table's rows: cells separated by a space, rows ended by "| " */
	public static String rows(final JTable t) throws Exception {
		return edt(new Callable<String>() {
			public String call() {
				StringBuilder sb = new StringBuilder();
				for (int r = 0; r < t.getRowCount(); r++) {
					for (int c = 0; c < t.getColumnCount(); c++)
						sb.append(t.getValueAt(r, c)).append(' ');
					sb.append("| ");
				}
				return sb.toString();
			}
		});
	}

	/** right-clicks the first row of that result, which shows its menu */
	public static void footMenu() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTable table = footTable();
				// A right-button press flagged as a popup trigger. At the default row height, y 5
				// lies in the first row.
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						InputEvent.BUTTON3_DOWN_MASK, 10, 5, 1, true, MouseEvent.BUTTON3));
			}
		});
	}

	/** the text of the work pane's editor, as typed */
	public static void editor(final String text) throws Exception {
		edt(new Callable<Object>() {
			public Object call() {
				StatContext.getInstance().getWorkPane().getEditor().getJTextArea().setText(text);
				return null;
			}
		});
	}
}
