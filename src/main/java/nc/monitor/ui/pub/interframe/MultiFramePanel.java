package nc.monitor.ui.pub.interframe;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import nc.monitor.pub.Toolkit;
import nc.ui.pub.lang.LangResUtil;

/**
 * Panel of titled frames split side by side or one above the other. The layout is saved to its
 * file and loaded back, each frame's content coming from getInternalComp(title). A right click on
 * a frame's title adds one of the known titles beside it, or closes the frame.
 */
public class MultiFramePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private String file = null;

	/**
	 * Sorted, so the popup lists the titles in alphabetical order.
	 */
	private Set<String> titles = new TreeSet<String>();

	public MultiFramePanel(String file) {
		super(new BorderLayout());
		this.file = file;
	}

	/** the content shown in a frame of this title; the owner overrides it */
	public JComponent getInternalComp(String title) {
		return null;
	}

	/** the titles a frame can be opened with */
	public void setTitles(Set<String> titles) {
		// The set is copied, so later changes to the caller's set have no effect here.
		this.titles = new TreeSet<String>(titles);
	}

	/** the first frame, filling the panel */
	public void addInternal(JComponent comp, String title) {
		// Whatever layout was shown is discarded.
		removeAll();
		add(createFrame(comp, title), BorderLayout.CENTER);
		revalidate();
	}

	/**
	 * Splits the frame titled at: the new frame goes on the given side (SwingConstants TOP, LEFT,
	 * BOTTOM or RIGHT) and the old one keeps ratio of the room.
	 */
	public void addInternal(JComponent comp, String at, int side, String title, double ratio) {
		Component old = findFrame(this, at);
		// An unknown title adds nothing.
		if (old == null)
			return;
		Container parent = old.getParent();
		boolean vertical = side == SwingConstants.TOP || side == SwingConstants.BOTTOM;
		JPanel frame = createFrame(comp, title);
		JSplitPane split;
		// The weight given is the first component's share. With side LEFT and ratio 0.7, the new
		// frame gets 0.3 and the old one 0.7. Any other side value acts as RIGHT.
		if (side == SwingConstants.TOP || side == SwingConstants.LEFT)
			split = createSplit(vertical, frame, old, 1 - ratio);
		else
			split = createSplit(vertical, old, frame, ratio);
		replace(parent, old, split);
	}

	private JSplitPane createSplit(boolean vertical, Component first, Component second, final double ratio) {
		final JSplitPane split = new JSplitPane(vertical ? JSplitPane.VERTICAL_SPLIT
				: JSplitPane.HORIZONTAL_SPLIT, true, first, second);
		// The weight shares out later resizes in the same proportion.
		split.setResizeWeight(ratio);
		split.setBorder(null);
		// the divider can be placed by ratio only once the split has a size
		split.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				split.setDividerLocation(ratio);
				// The listener removes itself, so later resizes follow the resize weight and do
				// not snap back to ratio.
				split.removeComponentListener(this);
			}
		});
		return split;
	}

	/** puts by where old was: in a split, or as this panel's only child */
	private void replace(Container parent, Component old, Component by) {
		if (parent instanceof JSplitPane) {
			JSplitPane split = (JSplitPane) parent;
			// The outer divider keeps its pixel place while a child is swapped.
			int loc = split.getDividerLocation();
			if (split.getLeftComponent() == old)
				split.setLeftComponent(by);
			else
				split.setRightComponent(by);
			split.setDividerLocation(loc);
		} else {
			// The parent is not a split, so it is this panel, with its BorderLayout.
			parent.remove(old);
			parent.add(by, BorderLayout.CENTER);
		}
		parent.validate();
		parent.repaint();
	}

	private JPanel createFrame(JComponent comp, final String title) {
		final JPanel frame = new JPanel(new BorderLayout());
		// findFrame and save rely on this name. Two frames with one title make the first one found
		// win.
		frame.setName(title);
		frame.setBorder(BorderFactory.createEtchedBorder());
		JLabel head = new JLabel(title);
		head.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		head.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)
					getFramePopup(frame).show(e.getComponent(), e.getX(), e.getY());
			}
		});
		frame.add(head, BorderLayout.NORTH);
		if (comp != null)
			frame.add(comp, BorderLayout.CENTER);
		return frame;
	}

	private JPopupMenu getFramePopup(final JPanel frame) {
		JPopupMenu pop = new JPopupMenu();
		for (final String title : titles) {
			if (findFrame(this, title) != null)
				continue;
			// A title that is already open is left out, so each title appears once. The new frame
			// opens to the right, at half.
			JMenuItem item = new JMenuItem(LangResUtil.getInstance().getRes("增加") + " " + title);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					addInternal(getInternalComp(title), frame.getName(), SwingConstants.RIGHT, title, 0.5);
				}
			});
			pop.add(item);
		}
		JMenuItem close = new JMenuItem(LangResUtil.getInstance().getRes("关闭"));
		close.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Container parent = frame.getParent();
				if (parent instanceof JSplitPane) {
					JSplitPane split = (JSplitPane) parent;
					Component other = split.getLeftComponent() == frame ? split.getRightComponent() : split
							.getLeftComponent();
					// The surviving side is taken out of the split first, so it can be re-parented
					// where the split stood.
					split.remove(other);
					replace(split.getParent(), split, other);
				} else {
					// Closing the only frame leaves the panel empty, and save() then writes
					// nothing.
					parent.remove(frame);
					parent.repaint();
				}
			}
		});
		pop.add(close);
		return pop;
	}

	/** the frame of this title, also inside a nested panel */
	private static Component findFrame(Container c, String title) {
		// Depth first, descending into splits and nested panels. The first component found with
		// that name is returned.
		for (Component child : c.getComponents()) {
			if (child instanceof JPanel && title.equals(child.getName()))
				return child;
			if (child instanceof Container) {
				Component found = findFrame((Container) child, title);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** writes the layout to the file; a nested panel is written in place of its frame */
	public void save() {
		// An empty panel leaves the old file as it was.
		if (getComponentCount() == 0)
			return;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		write(getComponent(0), sb);
		Toolkit.writeFile(file, sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	private void write(Component c, StringBuilder sb) {
		if (c instanceof JSplitPane) {
			JSplitPane split = (JSplitPane) c;
			int size = split.getOrientation() == JSplitPane.VERTICAL_SPLIT ? split.getHeight() : split.getWidth();
			// A divider at 300 in a split 1000 wide gives 0.3. A split not yet laid out has size 0
			// and falls back to its resize weight.
			double ratio = size > 0 ? (double) split.getDividerLocation() / size : split.getResizeWeight();
			sb.append("<split vertical=\"").append(split.getOrientation() == JSplitPane.VERTICAL_SPLIT)
					.append("\" ratio=\"").append(ratio).append("\">\n");
			write(split.getLeftComponent(), sb);
			write(split.getRightComponent(), sb);
			sb.append("</split>\n");
		} else {
			JPanel frame = (JPanel) c;
			Component content = ((BorderLayout) frame.getLayout()).getLayoutComponent(BorderLayout.CENTER);
			// A nested panel's frames are written as this panel's own, so after a reload they
			// belong to this panel.
			if (content instanceof MultiFramePanel && ((MultiFramePanel) content).getComponentCount() > 0) {
				write(((MultiFramePanel) content).getComponent(0), sb);
			} else {
				// &, " and < are escaped so that any title stays a valid attribute.
				sb.append("<frame title=\"").append(frame.getName().replace("&", "&amp;").replace("\"", "&quot;")
						.replace("<", "&lt;")).append("\"/>\n");
			}
		}
	}

	/** rebuilds the saved layout */
	public void LoadDataFromConfig() {
		try {
			// If the file is missing or unparsable, the current layout is kept, because removeAll
			// is not reached.
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file))
					.getDocumentElement();
			// From here on, a failure in read() leaves the panel empty.
			removeAll();
			add(read(root), BorderLayout.CENTER);
			revalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Component read(Element e) {
		if (e.getTagName().equals("frame")) {
			String title = e.getAttribute("title");
			return createFrame(getInternalComp(title), title);
		}
		Component[] parts = new Component[2];
		int n = 0;
		// Only the first two element children count. With fewer than two, a side of the split is
		// null.
		for (Node child = e.getFirstChild(); child != null && n < 2; child = child.getNextSibling()) {
			if (child instanceof Element)
				parts[n++] = read((Element) child);
		}
		// A missing ratio throws, and LoadDataFromConfig catches it.
		return createSplit(Boolean.parseBoolean(e.getAttribute("vertical")), parts[0], parts[1], Double
				.parseDouble(e.getAttribute("ratio")));
	}
}
