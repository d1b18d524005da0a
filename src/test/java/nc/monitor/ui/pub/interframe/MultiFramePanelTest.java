/*
 * Builds frame layouts in a MultiFramePanel by splitting an existing frame by title. It checks
 * which side each frame ends on and the resize weight each split gets. A layout with a nested
 * panel is saved to a file and loaded into a new panel. The loaded panel rebuilds each frame's
 * content through getInternalComp from its title.
 */
package nc.monitor.ui.pub.interframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

import org.junit.Test;

/**
 * The overview's layout: frames split beside and below each other, a nested panel saved in place
 * of its frame, and the saved layout loaded back with each frame's content from its title.
 */
public class MultiFramePanelTest {

	/**
	 * The label names its title, so after loading, each frame's content can be matched to the
	 * title it was built for.
	 */
	private static MultiFramePanel panel(String file) {
		return new MultiFramePanel(file) {
			private static final long serialVersionUID = 1L;

			@Override
			public JComponent getInternalComp(String title) {
				return new JLabel("content of " + title);
			}
		};
	}

	/**
	 * Every frame is taken to be a JPanel named after its title.
	 */
	private static String title(java.awt.Component frame) {
		return ((JPanel) frame).getName();
	}

	@Test
	public void aSavedLayoutLoadsBackWithTheSameSplitsAndTitles() throws Exception {
		String file = new File(Files.createTempDirectory("frames").toFile(), "interframe.xml").getPath();
		MultiFramePanel top = new MultiFramePanel("unused");
		top.addInternal(new JLabel(), "mw");
		top.addInternal(new JLabel(), "mw", SwingConstants.RIGHT, "users", 0.72);
		top.addInternal(new JLabel(), "users", SwingConstants.BOTTOM, "db", 0.65);
		MultiFramePanel outer = panel(file);
		// The whole nested panel becomes the single frame "top" of the outer panel.
		outer.addInternal(top, "top");
		outer.addInternal(new JLabel(), "top", SwingConstants.BOTTOM, "tpm", 0.7);
		outer.save();

		MultiFramePanel loaded = panel(file);
		loaded.LoadDataFromConfig();
		JSplitPane root = (JSplitPane) loaded.getComponent(0);
		assertEquals(JSplitPane.VERTICAL_SPLIT, root.getOrientation());
		// The weight is the share the existing frame keeps when the new one goes below: 0.7 for
		// top, with tpm on the right side of the vertical split.
		assertEquals(0.7, root.getResizeWeight(), 1e-9);
		assertEquals("tpm", title(root.getRightComponent()));
		JSplitPane upper = (JSplitPane) root.getLeftComponent();
		assertEquals(JSplitPane.HORIZONTAL_SPLIT, upper.getOrientation());
		assertEquals("mw", title(upper.getLeftComponent()));
		JSplitPane right = (JSplitPane) upper.getRightComponent();
		assertEquals("users", title(right.getLeftComponent()));
		assertEquals("db", title(right.getRightComponent()));
		// The content sits at index 1 of the frame's panel.
		JLabel content = (JLabel) ((JPanel) right.getRightComponent()).getComponent(1);
		assertEquals("content of db", content.getText());
	}

	@Test
	public void aFrameAddedOnTheLeftComesFirstAndKeepsItsShare() {
		MultiFramePanel p = panel("unused");
		p.addInternal(new JLabel(), "a");
		p.addInternal(new JLabel(), "a", SwingConstants.LEFT, "b", 0.8);
		JSplitPane split = (JSplitPane) p.getComponent(0);
		assertEquals("b", title(split.getLeftComponent()));
		// When the new frame goes on the left, the weight is one minus the share: 1 − 0.8 = 0.2.
		assertEquals(0.2, split.getResizeWeight(), 1e-9);
		// No frame is titled "missing", so the layout stays as it was and the root is the same
		// split.
		p.addInternal(new JLabel(), "missing", SwingConstants.TOP, "c", 0.5);
		assertTrue(p.getComponent(0) == split);
	}
}
