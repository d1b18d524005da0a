/*
 * Lays out several named chart viewers in a scrollable grid, one column for a single chart and two
 * otherwise. It can also show a toolbar to export the grid as a JPEG and to reset or scale chart
 * sizes. Sizes are recomputed from the scroll pane's size on every resize and every addChartViewer
 * call, and each recalculation ends with updateViewPort so the charts redraw. Data is routed by
 * name: addNewData looks up the viewer and feeds its model, which then refreshes every viewer
 * sharing that model.
 */
package nc.monitor.ui.chartdirector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import nc.monitor.ui.pub.ImageLoader;
import nc.ui.pub.lang.LangResUtil;

/**
 * 集合多张chart图到一个panel。目前采用两列来显示（只有一个图时为一列）。 使用方法：
 * 1. 在构造方法中指定或者使用setViewNum(int viewNum)来设置要显示的图形个数。
 * 2. 调用addChartViewer(String name, BaseChartViewer viewer)加入要显示的chart图。
 * 3. 定时的增加数据addNewData(String name, Map<String, Double> values)。
 */
public class ChartViewerPanel extends JPanel {
	private static final long serialVersionUID = -4821256506648517355L;

	// 存放要显示的chartviewer
	private final Map<String, BaseChartViewer> viewers = new HashMap<String, BaseChartViewer>();

	// 需要对图形进行显示的panel
	private final JPanel viewPanel = new JPanel();

	// 集合图形显示的panel
	private final JScrollPane scrollPanel = new JScrollPane();

	/**
	 * Only chooses the initial column count; updateChartLayout later sets the columns from the
	 * number of viewers actually added.
	 */
	private int viewNum = 0; // 指定显示panel中图形的个数

	private boolean hideToolbar = false;

	public ChartViewerPanel() {
		this.initialize();
	}

	public ChartViewerPanel(int viewNum) {
		this.viewNum = viewNum;
		this.initialize();
	}

	public ChartViewerPanel(boolean hideToolbar) {
		this.hideToolbar = hideToolbar;
		this.initialize();
	}

	private void initialize() {
		// 设置默认的layout样式，使得图形占用所给定所有的区域。
		// 显示一个指标则设置成一列，否则显示成两列
		if (1 == viewNum) {
			// The default viewNum of 0 falls through to two columns.
			viewPanel.setLayout(new GridLayout(0, 1));
		} else {
			viewPanel.setLayout(new GridLayout(0, 2));
		}
		scrollPanel.setViewportView(viewPanel);

		// 添加事件监听
		this.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				ChartViewerPanel.this.updateChartLayout();
			}
		});

		this.setLayout(new BorderLayout());
		if (!hideToolbar) {
			this.add(createToolBar(), BorderLayout.NORTH);
		}
		this.add(scrollPanel, BorderLayout.CENTER);
	}

	/**
	 * The buttons export an image, fit the charts back to the panel, and scale them by 1.1 or 0.9.
	 * The tooltip text comes from LangResUtil.
	 */
	private Component createToolBar() {
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);

		toolbar
				.add(
						new AbstractAction("", ImageLoader.loadImage("workbench/save.gif")) {
							public void actionPerformed(ActionEvent e) {
								ChartViewerPanel.this.exportImage();
							}
						}).setToolTipText(
						LangResUtil.getInstance().getRes("输出为文件") + "(ctrl+s)");
		toolbar
				.add(
						new AbstractAction("", ImageLoader.loadImage("workbench/zoom.gif")) {
							public void actionPerformed(ActionEvent e) {
								ChartViewerPanel.this.updateChartLayout();
							}
						}).setToolTipText(
						LangResUtil.getInstance().getRes("恢复显示比例"));

		toolbar
				.add(
						new AbstractAction("", ImageLoader
								.loadImage("workbench/zoomin.gif")) {
							public void actionPerformed(ActionEvent e) {
								ChartViewerPanel.this.zoomControlViewSize(1.1d);
							}
						}).setToolTipText(
						LangResUtil.getInstance().getRes("放大"));

		toolbar
				.add(
						new AbstractAction("", ImageLoader
								.loadImage("workbench/zoomout.gif")) {
							public void actionPerformed(ActionEvent e) {
								ChartViewerPanel.this.zoomControlViewSize(0.9d);
							}
						}).setToolTipText(
						LangResUtil.getInstance().getRes("缩小"));
		return toolbar;
	}

	/**
	 * 按比例缩放所有图形的大小
	 * 
	 * @param scale
	 */
	private void zoomControlViewSize(double scale) {
		// With no viewers there is no size to scale from, so nothing happens.
		Iterator<BaseChartViewer> iter = viewers.values().iterator();
		if (!iter.hasNext())
			return;
		BaseChartViewer view = iter.next();
		Dimension oldDimen = view.getPreferredSize();
		// The first viewer's size serves as the basis for all of them, which works because layout
		// gives every viewer the same size. Example: 480x250 at 1.1 becomes 528x275, and at 0.9
		// becomes 432x225, with fractions truncated.
		Dimension newDimen = new Dimension((int) (oldDimen.width * scale),
				(int) (oldDimen.height * scale));
		for (BaseChartViewer viewer : viewers.values()) {
			viewer.setPreferredSize(newDimen);
			viewer.updateViewPort(true, false);
		}
	}

	/**
	 * 导出图形
	 */
	private void exportImage() {
		// The user picks a directory, and the file is always written there as monitor.jpeg,
		// replacing any earlier export.
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		String filePath = "";
		int result = chooser.showOpenDialog(null);
		if (result == JFileChooser.CANCEL_OPTION) {
			return;
		} else {
			filePath = chooser.getSelectedFile().getPath();
		}
				
		// The whole grid panel is painted into an offscreen image, so all charts go into one
		// picture.
		BufferedImage bi = (BufferedImage) viewPanel.createImage(
				viewPanel.getWidth(), viewPanel.getHeight());
		viewPanel.paint(bi.getGraphics());
		
		OutputStream out = null;
		try {
			File file = new File(filePath, "monitor" + ".jpeg");
			out = new FileOutputStream(file);
			ImageIO.write(bi, "jpeg", out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void addChartViewer(String name, BaseChartViewer viewer) {
		// A starting size that stays in effect until the panel has a real size, because
		// updateChartLayout returns early while the scroll pane is 0x0.
		viewer.setPreferredSize(new Dimension(500, 100));
		viewPanel.add(viewer);
		viewers.put(name, viewer);

		this.updateChartLayout();
	}

	/**
	 * 设置告警值
	 */
	public void setAlarmValues(Map<String, Double> alarmValues) {
		// Each alarm goes to every viewer's model; models skip names they do not contain.
		if (alarmValues != null && alarmValues.size() > 0) {
			for (Map.Entry<String, Double> alarmValue : alarmValues.entrySet()) {
				for (BaseChartViewer viewer : viewers.values()) {
					viewer.getModel().setAlarmValue(alarmValue.getKey(),
							alarmValue.getValue().doubleValue());
				}

			}
		}
	}

	/**
	 * 设置实时更新的数据
	 * 
	 * @param name
	 * @param values
	 */
	public void addNewData(String name, Map<String, Double> values) {
		Date date = new Date();
		this.addNewData(name, values, date);
	}

	/**
	 * 设置历史数据
	 * 
	 * @param name
	 * @param values
	 * @param date
	 */
	public void addNewData(String name, Map<String, Double> values, Date date) {
		// The name must have been registered with addChartViewer, or viewer is null here.
		BaseChartViewer viewer = viewers.get(name);
		ChartViewerModel viewModel = viewer.getModel(); 
		viewModel.addNewDatas(date, values);
	}

	/**
	 * 更新图形的layout，以适应当前panel大小。
	 */
	private void updateChartLayout() {
		// A zero size means the panel has not been laid out yet, so there is nothing to fit to.
		Dimension dimen = scrollPanel.getSize();
		if (dimen.height == 0 || dimen.width == 0)
			return; // 避免初始化时调用
		if (viewers.isEmpty())
			return;

		Dimension d = null;
		// A single chart fills the pane except for a 20-pixel margin.
		if (viewers.size() == 1) {
			viewPanel.setLayout(new GridLayout(0, 1));
			d = new Dimension(dimen.width - 20, dimen.height - 20);
		} else {
			viewPanel.setLayout(new GridLayout(0, 2));
			// The height is split across the row count. Example: a 1000x600 pane with 3 viewers
			// gives 2 rows, so each chart is 480 wide and 600/2-50 = 250 high.
			d = new Dimension(dimen.width / 2 - 20, dimen.height
					/ (int) Math.ceil(viewers.size() / 2.) - 50);
		}
		
		// Minimum sizes; when they apply, the scroll pane scrolls instead of the charts shrinking
		// further.
		if (d.width < 320)
			d.width = 320;
		if (d.height < 100)
			d.height = 100;

		for (BaseChartViewer viewer : viewers.values()) {
			viewer.setPreferredSize(d);
			viewer.updateViewPort(true, false);
		}
	}

	/**
	 * 设置显示多少个指标，以决定每次排列的方式
	 * 
	 * @param viewNum
	 */
	public void setViewNum(int viewNum) {
		// Sets the layout immediately, but the next updateChartLayout replaces it based on the
		// real viewer count.
		this.viewNum = viewNum;
		// 显示一个指标则设置成一列，否则显示成两列
		if (this.viewNum == 1) {
			viewPanel.setLayout(new GridLayout(0, 1));
		} else {
			viewPanel.setLayout(new GridLayout(0, 2));
		}
	}
	
	public Map<String, BaseChartViewer> getViewers(){
		return viewers;
	}
}
