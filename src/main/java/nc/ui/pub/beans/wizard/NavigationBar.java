/*
 * Draws a wizard's visible steps as a horizontal row of images over a tiled background, and turns
 * mouse clicks on a step into a model step change. setSteps builds one Step per visible
 * WizardStep. updateStepsState keeps bit flags on those Steps: 0x10 on the current step and 8 on
 * the last one. The mouse handlers add and clear 0x80 and 0x40 on the same Steps. paintComponent
 * lays out and paints the Steps on every repaint, and stepChanged rebuilds everything from the
 * model when it gets event types 1, 2 or 4.
 */
package nc.ui.pub.beans.wizard;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.ToolTipManager;

import nc.ui.pub.beans.UIPanel;

/**
 * 步骤状态的画布控件，包含了背景图和步骤的状态描述<br>
 * 背景图：平铺背景图片形成步骤栏的背景<br>
 * 步骤状态：每个步骤包含普通、选中两种状态图标和步骤描述，最后一个步骤使用单独的结束图标<br>
 * 步骤从控件左方10个像素处开始绘制，鼠标停留在步骤上时显示步骤描述的tip
 */
public class NavigationBar extends UIPanel implements
IWizardStepChangedListener {

	private static final long serialVersionUID = -5288241525500930503L;

	// 步骤绘制的起始位置
	private final int leftMargin = 10;

	/**
	 * Vertical offset that layoutSteps gives to every step; the horizontal start is leftMargin.
	 */
	private final int topMargin = 4;

	// 每个步骤最小宽度
	private final int minStepWidth = 150;

	// 每个步骤的最大宽度
	private final int maxStepWidth = 200;

	// 两个步骤之间的间隔像素数
	private final int minStepSpace = 20;

	/**
	 * Each prefix gets the 1-based position and ".png" appended, so the step at index 0 uses
	 * "/image/navigation/1.png" normally and "/image/navigation/f1.png" when focused.
	 */
	private final String normalImagePathPrefix = "/image/navigation/";
	private final String focusImagePathPrefix = "/image/navigation/f";
	private final String endImagePathPrefix = "/image/navigation/end";
	private final String focusEndImagePathPrefix = "/image/navigation/fend";

	private final String bgImagePath = "/image/navigation/bg.gif";

	/**
	 * Loaded once, on first use, by getBgImage, then reused on every paint.
	 */
	private Image bgImage = null;

	/**
	 * One Step per visible WizardStep, in visible order; positions here are visible indexes, and
	 * they differ from model indexes when some steps are hidden.
	 */
	private final List<Step> steps = new ArrayList<Step>();

	/**
	 * Index into steps, not into the model's list; updateStepsState marks this entry with 0x10.
	 */
	private int curStep = 0;

	private WizardModel model = null;

	private IWizardExceptionHandler exceptionHandler = null;

	/**
	 * wizardModel must be non-null, because its steps are read right away to build the bar.
	 */
	public NavigationBar(WizardModel wizardModel){

		model = wizardModel;
		this.setSteps(model.getSteps());
		// 设置tip
		ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
		// Without this registration Swing never asks getToolTipText, and no step descriptions
		// would show on hover.
		toolTipManager.registerComponent(NavigationBar.this);
		this.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
				if(!NavigationBar.this.isEnabled())
					return;
				// i counts the steps tested so far, so that when a step is hit it equals that
				// step's index in steps.
				int i = 0;
				int foucsStep = 0;
				boolean isIn = false;
				Iterator<Step> itt = steps.iterator();
				while (itt.hasNext()) {
					Step step = itt.next();
					if (!step.isPointIn(e.getPoint())) {
						i++;
						continue;
					}
					else {
						// A press on a step that still carries 0x80 from an earlier gotoStep does
						// nothing until the release clears it.
						if ((step.getState() & 0x80) == 0x80)
							return;
						foucsStep = i;
						isIn = true;
						break;
					}
				}
				if (isIn)
					gotoStep(foucsStep);
			}

			public void mouseReleased(MouseEvent e) {
				if(!NavigationBar.this.isEnabled())
					return;
				// XOR is used only after checking that 0x80 is set, so it always clears the bit;
				// only the first flagged step is cleared.
				for (Step step : steps) {
					if ((step.getState() & 0x80) == 0x80) {
						step.setState(step.getState() ^ 0x80);
						break;
					}
				}
				repaint();
			}
		});

		this.addMouseMotionListener(new MouseMotionListener() {
			public void mouseDragged(MouseEvent e) {
			}

			public void mouseMoved(MouseEvent e) {
				// Adds hover flag 0x40 to each step under the pointer unless it carries 0x80, and
				// removes 0x40 from every step that is not under the pointer.
				for (Step step : steps) {
					if (step.isPointIn(e.getPoint())) {
						if ((step.getState() & 0x80) == 0x80) {
							continue;
						}
						step.setState(step.getState() | 0x40);
						continue;
					}
					if ((step.getState() & 0x40) == 0x40) {
						step.setState(step.getState() ^ 0x40);
					}
				}
				repaint();
			}
		});
	}

	public void gotoStep(int stepIndex) {
		// Read before the model call, so an out-of-range index fails here before the model is
		// touched.
		Step step = steps.get(stepIndex);
		try {
			// The model indexes all of its steps, hidden ones included, so the visible index is
			// mapped back first.
			int orignStepIndex = getOrignStepIndex(stepIndex);
			model.gotoStep(orignStepIndex);
		} catch (WizardStepValidateException e1) {
			System.out.println(e1.getMsgs());
			if (exceptionHandler != null)
				exceptionHandler.handleException(e1);
			return;
		}
		setCurStep(stepIndex);
		step.setState(step.getState() | 0x80);
		repaint();
	}

	/**
	 * 由于会出现隐藏某个步骤导致后面步骤显示被打乱的问题，所以这里根据实际的步骤计算出其orign
	 * index
	 * 
	 * @param stepIndex
	 * @return
	 */
	private int getOrignStepIndex(int stepIndex) {
		// Walks the model's steps until the visible count reaches stepIndex + 1; for [A visible, B
		// hidden, C visible] and stepIndex 1 it returns 2. If no such step exists it returns the
		// size of the model's list.
		List<WizardStep> modelSteps = model.getSteps();
		int orignStepIndex = 0;
		int visibleStepCount = 0;
		for (WizardStep tempStep : modelSteps) {
			if (tempStep.isVisible())
				visibleStepCount++;
			if (visibleStepCount == stepIndex + 1)
				break;
			orignStepIndex++;
		}
		return orignStepIndex;
	}

	private void updateStepsState() {
		// Needed because the last-step marking below reads steps.get(size - 1).
		if (steps.size() == 0)
			return;
		for (Step step : steps) {
			if ((step.getState() & 0x10) == 0x10) {
				step.setState(step.getState() ^ 0x10);
			}
		}
		// A curStep past the end, for example after a deletion, leaves no step marked current.
		if (curStep >= 0 && curStep < steps.size())
			steps.get(curStep).setState(
					steps.get(curStep).getState() | 0x10);

		for (Step step : steps) {
			if ((step.getState() & 8) == 8)
				step.setState(step.getState() ^ 8);
		}
		// Only the final entry of steps gets flag 8, whatever its model index.
		steps.get(steps.size() - 1).setState(
				steps.get(steps.size() - 1).getState() | 8);
	}

	public void setCurStep(int stepIndex) {
		this.curStep = stepIndex;
		// Negative values are clamped to 0, but large values are not clamped; updateStepsState's
		// range check covers them.
		if (curStep < 0)
			curStep = 0;
		updateStepsState();
	}

	/**
	 * 本控件一次最多只能放8个步骤，重写本方法可以实现具体的异常报出<br>
	 * 
	 * @param stepList
	 */
	public void validateStepSize(List<WizardStep> stepList) {
		// The whole list is counted, hidden steps included, so nine steps with one hidden are
		// still rejected.
		if ((stepList != null) && stepList.size() > 8) {
			throw new IllegalArgumentException("本向导控件最多支持八个步骤!");
		}
	}

	/**
	 * 根据WizardStep生成一个用来在NavigationBar中显示的Step<br>
	 * 
	 * @param step
	 * @param index
	 * @return
	 */
	public Step createStep(WizardStep step, int index) {
		// The image paths depend on index, so index must be the step's position in steps.
		return new Step(step.getDescription(),
				getStepNormalImagePath(index), getStepFocusImagePath(index),
				getStepEndImagePath(index), getStepFocusEndImagePath(index));
	}

	/**
	 * 插入一个步骤(外部调用)<br>
	 * 
	 * @param step
	 * @param index
	 */
	public void insertStep(WizardStep step, int index) {
		Step nstep = createStep(step, index);
		steps.add(index, nstep);
		// Every step after the insertion point moves one place right, so its images are reloaded
		// for its new number.
		for (int i = index + 1; i < steps.size(); i++) {
			steps.get(i).setEndImage(
					new ImageIcon(this.getClass().getResource(
							getStepEndImagePath(i))).getImage());
			steps.get(i).setFocusImage(
					new ImageIcon(this.getClass().getResource(
							getStepFocusImagePath(i))).getImage());
			steps.get(i).setNormalImage(
					new ImageIcon(this.getClass().getResource(
							getStepNormalImagePath(i))).getImage());
		}
		// Keeps the same step current after the shift.
		if (curStep >= index)
			curStep++;
		updateStepsState();
	}

	/**
	 * 删除一个步骤(外部调用)<br>
	 * 
	 * @param index
	 */
	public void deleteStep(int index) {
		steps.remove(index);
		for (int i = index; i < steps.size(); i++) {
			steps.get(i).setEndImage(
					new ImageIcon(this.getClass().getResource(
							getStepEndImagePath(i))).getImage());
			steps.get(i).setFocusImage(
					new ImageIcon(this.getClass().getResource(
							getStepFocusImagePath(i))).getImage());
			steps.get(i).setNormalImage(
					new ImageIcon(this.getClass().getResource(
							getStepNormalImagePath(i))).getImage());
		}
		// Deleting the current step makes the one before it current; deleting index 0 while it is
		// current sets curStep to -1, and then no step is marked.
		if (curStep >= index)
			curStep--;
		updateStepsState();
	}

	/**
	 * 设置步骤显示。<br>
	 * 
	 * @param wizardSteps
	 */
	public void setSteps(List<WizardStep> wizardSteps) {
		// A null list leaves the steps currently shown unchanged.
		if (wizardSteps == null)
			return;
		validateStepSize(wizardSteps);
		List<WizardStep> visibleSteps = new ArrayList<WizardStep>();
		// Null and hidden entries are skipped, so the image number of a Step follows its visible
		// position, not its model position.
		for (WizardStep step : wizardSteps) {
			if (step != null && step.isVisible())
				visibleSteps.add(step);
		}
		steps.clear();
		for (int i = 0; i < visibleSteps.size(); i++) {
			Step step = createStep(visibleSteps.get(i), i);
			// The enabled state is copied only when the list is rebuilt; a later change on the
			// WizardStep is not seen until setSteps runs again.
			step.setEnable(visibleSteps.get(i).isEnable());
			steps.add(step);
		}
		updateStepsState();
	}

	private String getStepNormalImagePath(int step) {
		return normalImagePathPrefix + (step + 1) + ".png";
	}

	private String getStepFocusImagePath(int step) {
		return focusImagePathPrefix + (step + 1) + ".png";
	}

	private String getStepEndImagePath(int step) {
		return endImagePathPrefix + (step + 1) + ".png";
	}

	private String getStepFocusEndImagePath(int step) {
		return focusEndImagePathPrefix + (step + 1) + ".png";
	}

	/**
	 * 暂不支持，调用时抛出UnsupportedOperationException
	 */
	public void setStepMeta(int step, String info, String normalImage,
			String selectedImage, String endImage) {
		throw new UnsupportedOperationException();
	}
	public void setStepMeta(int step, String info, Image normalImage,
			Image selectedImage, Image endImage) {
		throw new UnsupportedOperationException();
	}

	protected Step getStep(int stepIndex) {
		return steps.get(stepIndex);
	}

	protected Image getBgImage() {
		if (bgImage == null) {
			bgImage = new ImageIcon(this.getClass().getResource(bgImagePath))
			.getImage();
		}
		return bgImage;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// With no steps even the background is left unpainted.
		if (steps.size() == 0)
			return;
		int width = this.getWidth();
		int height = this.getHeight();
		g.clearRect(0, 0, width, height);
		Graphics2D g2 = (Graphics2D) g;
		Image bgImage = getBgImage();
		int bgImageWidth = bgImage.getWidth(null);
		int bgImageHeight = bgImage.getHeight(null);
		// The +1 covers a partly visible last tile: a width of 500 with 64-pixel tiles gives 7 + 1
		// = 8 tiles, which covers 512 pixels.
		int hBgNum = width / bgImageWidth + 1;
		int vBgNum = height / bgImageHeight + 1;
		int x=0;
		int y=0;
		for(int i=0;i<vBgNum;i++){			
			for(int j=0;j<hBgNum;j++){
				g2.drawImage(bgImage, x, y, null);
				x+=bgImageWidth;
			}	
			x=0;
			y+=bgImageHeight;
		}
		// Layout runs on every paint, so steps follow the panel's current width.
		layoutSteps();
		for (Step step : steps) {
			step.paint(g2);
		}
	}

	/*
	 * 保证每一个步骤的宽度处于一定的范围之内：宽度加上间隔超过200个像素时使用200进行绘图，
	 * 小于150个像素时使用170进行绘图；总宽度超出控件宽度时平均裁减每个步骤。
	 */
	private void layoutSteps() {
		// 计算本控件总的宽度
		int width = this.getWidth();
		// 修正每个步骤的宽度
		for (Step step : steps) {
			// A preferred width of 190 gives 190 + 20 > 200, so the step gets 200; a width of 100
			// gives 120 < 150, so it gets 170; a width of 150 gives 170 and keeps 150.
			Dimension stepSize = step.getPreferredSize().getSize();
			if (stepSize.getWidth() + minStepSpace > (double) maxStepWidth) {
				stepSize.setSize((double) maxStepWidth, stepSize.getHeight());
				step.setSize(stepSize);
				continue;
			}
			if (stepSize.getWidth() + minStepSpace < (double) minStepWidth) {
				stepSize.setSize((double) minStepWidth + minStepSpace,
						stepSize.getHeight());
				step.setSize(stepSize);
			}
		}

		// 剪裁需要剪裁掉的宽度
		int wholeWidth = 0;
		for (Step step : steps) {
			wholeWidth += step.getSize().getWidth();
		}

		if (wholeWidth > width) {
			// The +1 rounds the cut up; eight steps of 170 pixels in a 1000-pixel panel give (1360
			// - 1000) / 8 + 1 = 46 pixels taken from each step.
			int stepOverWidth = (wholeWidth - width) / steps.size() + 1;
			for (Step step : steps) {
				step.getSize().setSize(
						step.getSize().getWidth() - stepOverWidth,
						step.getSize().getHeight());
			}
		}

		// 设置每个步骤的起点
		int x = leftMargin;
		int y = topMargin;
		// Steps sit side by side from leftMargin, with no gap added here; any spacing is inside
		// each width from the sizing above.
		for (Step step : steps) {
			step.setPos(new Point(x, y));
			x += step.getSize().getWidth();
		}
	}

	// 覆盖父类的方法，增加了tip
	@Override
	public String getToolTipText(MouseEvent event) {
		// The first step containing the point supplies the tip; outside every step the panel's
		// default tip is used.
		for (Step step : steps) {
			if (step.isPointIn(event.getPoint())) {
				return step.getDescription();
			}
		}
		return super.getToolTipText(event);
	}

	public void stepChanged(WizardStepEvent event) {
		// Both the steps and the current index are read from the model again, so hidden and shown
		// steps are rebuilt, not patched.
		if (event.getType() == 2
				|| event.getType() == 4
				|| event.getType() == 1) {
			this.setSteps(event.getStep().getModel().getSteps());
			this.setCurStep(event.getStep().getModel().getCurVisibleStepIndex());
			this.repaint();
		}
	}

	public IWizardExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}

	public void setExceptionHandler(
			IWizardExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}
}
