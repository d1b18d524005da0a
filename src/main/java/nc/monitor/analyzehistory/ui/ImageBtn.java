/*
 * Fixed-size panel that acts as a toggle button, drawing one of three images named after its
 * label: unselected, selected and hover. A click flips isSelected through doActionPerformed, which
 * subclasses may override. Entering shows the hover image, and leaving restores the image that
 * matches the current state.
 */
package nc.monitor.analyzehistory.ui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import nc.monitor.ui.pub.ImageLoader;
import nc.monitor.ui.pub.MonitorBgPnl;

public class ImageBtn extends MonitorBgPnl {

	private static final long serialVersionUID = -6807333525301131415L;

	protected Image unselectedImg = null;
	protected Image selectedImg = null;
	protected Image enteredImg = null;
	protected boolean isSelected = false;
	protected String name = null;

	private JLabel lb = null;

	public ImageBtn(String name) {
		super(null);
		this.name = name;
		this.lb = new JLabel(name);
		// A 35-pixel left inset shifts the label text right across the background image.
		this.lb.setBorder(BorderFactory.createEmptyBorder(0, 35, 0, 0));
		// Paths come from the name, e.g. name "cpu" gives analyze/selected_cpu.png,
		// analyze/unselected_cpu.png and analyze/entered_cpu.png.
		String selected = new StringBuilder("analyze/selected_").append(name)
				.append(".png").toString();
		String unselected = new StringBuilder("analyze/unselected_")
				.append(name).append(".png").toString();
		String entered = new StringBuilder("analyze/entered_").append(name)
				.append(".png").toString();

		unselectedImg = ImageLoader.loadImage(unselected).getImage();
		selectedImg = ImageLoader.loadImage(selected).getImage();
		enteredImg = ImageLoader.loadImage(entered).getImage();

		this.setImg(unselectedImg);
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.add(lb);
		// Preferred, actual and maximum size are all 157x24, so box layouts cannot stretch it.
		this.setPreferredSize(new Dimension(157, 24));
		this.setSize(new Dimension(157, 24));
		this.setMaximumSize(new Dimension(157, 24));

		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				doActionPerformed();
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				setImg(enteredImg);
				// Each image change is followed by updateUI so the panel is redrawn with the new
				// background.
				updateUI();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				// Hover replaced the state image, so leaving chooses it again from isSelected.
				if (isSelected) {
					setImg(selectedImg);
				} else {
					setImg(unselectedImg);
				}
				updateUI();
			}
		});
	}

	/**
	 * Clicking while hovering shows the new state image at once, because setSelected replaces the
	 * hover image.
	 */
	protected void doActionPerformed() {
		this.setSelected(!isSelected);
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		if (isSelected) {
			setImg(selectedImg);
		} else {
			setImg(unselectedImg);
		}
		updateUI();
	}
}
