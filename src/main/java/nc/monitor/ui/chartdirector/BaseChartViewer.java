/*
 * Base class for chart components that connects ChartDirector events to a shared ChartViewerModel
 * and leaves the drawing to subclasses. The constructor registers a view-port listener that calls
 * drawChartViewer, so any updateViewPort call leads to a redraw. ChartViewerModel makes that call
 * after each batch of new data. Clicking a hot spot opens a PropDlg near the pointer, and dragging
 * over a hot spot does nothing. setModel has to be called before data arrives, because it is what
 * puts this viewer on the model's update list.
 */
package nc.monitor.ui.chartdirector;

import ChartDirector.ChartViewer;
import ChartDirector.HotSpotAdapter;
import ChartDirector.HotSpotEvent;
import ChartDirector.HotSpotMotionAdapter;
import ChartDirector.ViewPortAdapter;
import ChartDirector.ViewPortChangedEvent;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.SwingConstants;

/**
 * chart viewer的基类，负责事件响应，绘制由子类实现
 */
public abstract class BaseChartViewer extends ChartViewer{
	private static final long serialVersionUID = 1L;
    protected ChartViewerModel model = null;
    protected ChartType type = ChartType.LINE_CHART;//默认折线图
    protected String name = null;
    protected double max = 0.0;//最大点数
    protected boolean scatter = false;//是否散点图
    protected int lineWidth = 2;
    protected int scatterSize = 8;
    /* 背景绘图区网格线的颜色 */
    protected int gridColor = 13421772;
    /* 背景绘图区的颜色 */
    protected int chartBgColor = 16777215;
    public int getChartBgColor() {
		return chartBgColor;
	}

	public void setChartBgColor(int chartBgColor) {
		this.chartBgColor = chartBgColor;
	}

	public int getGridColor() {
		return gridColor;
	}

	public void setGridColor(int gridColor) {
		this.gridColor = gridColor;
	}

	public int getScatterSize() {
		return scatterSize;
	}

	public void setScatterSize(int scatterSize) {
		this.scatterSize = scatterSize;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public BaseChartViewer(){
        this(ChartType.LINE_CHART, null);
    }
    public BaseChartViewer(ChartType type){
        this(type, null);
    }
    public BaseChartViewer(ChartType type, String name){
        this(type, name, 0.0D);
    }
    
    /**
     * All the shorter constructors end here. The type defaults to a line chart, the name to null
     * and max to 0.
     */
    public BaseChartViewer(ChartType type, String name, double max){
        this.type = type;
        this.name = name;
        this.max = max;
        this.setOpaque(true); //设置组件是否不透明
        this.setHorizontalAlignment(SwingConstants.CENTER); //样式，居中
        // Redraws on every view-port change, which is how model updates, zooming and relayouts
        // from ChartViewerPanel reach the subclass's drawing code.
        this.addViewPortListener(new ViewPortAdapter() {
            @Override
            public void viewPortChanged(ViewPortChangedEvent e) {
            	drawChartViewer();
            }
        });
        this.setHotSpotCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        this.addHotSpotListener(new HotSpotAdapter(){
        	public void hotSpotClicked(HotSpotEvent e){
        		onChartClick(e);
        	}
        });
        //鼠标拖动时不做处理
        this.addHotSpotMotionListener(new HotSpotMotionAdapter(){
        	@Override
        	public void hotSpotDragged(HotSpotEvent e) {
        	}
        });
    }
    /**
     * 响应鼠标单击事件
     * @param e
     */
    private void onChartClick(HotSpotEvent e){
    	// The click position is relative to the chart, so it is added to the chart's screen origin
    	// to place the dialog in screen coordinates.
    	PropDlg dlg = new PropDlg(e);
    	Point topLeft = ((ChartViewer)e.getSource()).getLocationOnScreen();
    	
    	int x = topLeft.x + e.getX();
    	int y = topLeft.y + e.getY();
    	
    	Toolkit kit = Toolkit.getDefaultToolkit();
    	Dimension screenSize = kit.getScreenSize();
    	// Keeps the dialog from running off the screen. For example, on a 1920-pixel-wide screen a
    	// click at x=1600 gives 1600+400 ≥ 1920, so x moves left to 1220; near the bottom, y moves
    	// up by 100.
    	if(x + 400 >= screenSize.width){
    		x -= 380;
    	}
    	if(y + 150 >= screenSize.height){
    		y -= 100;
    	}
    	dlg.setLocation(x,y);
    	dlg.pack();
    	dlg.setVisible(true);
    }
	
    public ChartViewerModel getModel() {
        return model;
    }
    
    /**
     * Registers this viewer with the model so that addNewDatas refreshes it. Each call adds the
     * viewer again, and replacing the model does not remove it from the old one.
     */
    public void setModel(ChartViewerModel model) {
        this.model = model;
        this.model.addChartViewer(this);
    }
    
    public void setScatter(boolean scatter) {
    	this.scatter = scatter;
    }
    
    /**
     * 绘制chart viewer对象
     */
    public abstract void drawChartViewer();
}
