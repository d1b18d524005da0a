/*
 * Shared data store behind one or more chart viewers. It keeps a ChartData window per indicator
 * name, plus parallel windows of timestamps and point types of the same maximum length.
 * addNewDatas appends one sample per indicator, trims the windows, derives the sample interval and
 * asks every registered viewer to redraw. addPoint and addPoints also notify IModelChangeListener
 * listeners. Array getters pad their results to maxCount so that viewers always get fixed-length
 * series.
 */
package nc.monitor.ui.chartdirector;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import nc.monitor.ui.graph.DefaultPoint;
import nc.monitor.ui.graph.IDataModel;
import nc.monitor.ui.graph.IModelChangeListener;
import nc.monitor.ui.graph.IPoint;

/**
 * 存放ChartViewerPanel需要的数据
 */
public class ChartViewerModel implements IDataModel {
    /**
     * Keyed by indicator name. Entries are created on demand by addNewDatas and setColor, as well
     * as by the constructor.
     */
    private final Map<String, ChartData> datas = new HashMap<String, ChartData>();
    /**
     * Filled by BaseChartViewer.setModel; each viewer here is refreshed after every addNewDatas.
     */
    private final List<BaseChartViewer> chartViewers = new LinkedList<BaseChartViewer>();
    private List<Date> scatterX = new ArrayList<Date>();
    private List<Double> scatterY = new ArrayList<Double>();

    /**
     * Each ChartData copies this value when it is created, so changing it later only affects
     * indicators added afterwards and the time and point-type windows.
     */
    public int maxCount = 100;
    
   
    public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	/**
	 * Holds one entry per addNewDatas call, trimmed to maxCount like the values.
	 */
	private final LinkedList<Date> timeStamps = new LinkedList<Date>(); 
	private final LinkedList<Double> pointType = new LinkedList<Double>();
	
	private double markInterval = 1.048576E06;  
	/**
	 * Updated from the gap between the last two timestamps; it is used to extrapolate future time
	 * slots in getTimeStamps.
	 */
	private long interval = 5000L; 
	
	private float maxValue = 0.0f;
	private String title = null;
	
	private final List<IModelChangeListener> alListener = new ArrayList<IModelChangeListener>();
	
	/**
	 * The map gives each indicator's colour; the ChartData windows take the field's default
	 * maxCount of 100, because field initialisers run before this body.
	 */
	public ChartViewerModel(Map<String, Integer> values) {
		Iterator<Entry<String, Integer>> it = values.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, Integer> value = it.next();
			ChartData data = new ChartData(maxCount);
			data.setName(value.getKey());
			data.setColor(value.getValue());
			datas.put(value.getKey(), data);
		}
	}
	public ChartViewerModel(){
		
	}
	
	public void setScatterX(List<Date> date){
		scatterX = date;
	}
	public void setScatterY(List<Double> scattery){
		scatterY = scattery;
	}
	public void addScatterData(Date date, Double result){
		scatterX.add(date);
		scatterY.add(result);
	}
	public List<Date> getScatterX(){
		return scatterX;
	}
	public List<Double> getScatterY(){
		return scatterY;
	}
	
	/**
	 * Indicators missing from values get no new sample this call, so their windows can fall out of
	 * step with timeStamps.
	 */
	public void addNewDatas(Date ts, Map<String, Double> values) {
		Iterator<Entry<String, Double>> it = values.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, Double> value = it.next();
			ChartData data = datas.get(value.getKey());
			if (data == null) {
				data = new ChartData(maxCount);
				data.setName(value.getKey());
				datas.put(value.getKey(), data);
			}
			data.addNewData(value.getValue().doubleValue());
		}
		boolean isAlarm = false;		
		// Trim before adding so the window never exceeds maxCount.
		if (pointType.size() == maxCount) {
		    pointType.remove(0);
		}
		if (isAlarm) {
		    pointType.add(1.);
		} else {
		    pointType.add(0.);
		}
			
		if (timeStamps.size() == maxCount) {
		    timeStamps.remove(0);
		}
		timeStamps.add(ts);
			
		// Example: samples at 10:00:00 and 10:00:05 give an interval of 5000 ms.
		if (timeStamps.size() > 1) {
		    interval = timeStamps.get(timeStamps.size() - 1).getTime()
			    - timeStamps.get(timeStamps.size() - 2).getTime();
		}
		
		// Viewers are refreshed through updateViewPort, whose listener in BaseChartViewer calls
		// drawChartViewer.
		if(chartViewers.size() > 0){
			for(BaseChartViewer chartViewer : chartViewers){
				chartViewer.updateViewPort(true, false);
			}
		}
	}
	
	/**
	 * Names this model does not hold are ignored, which lets ChartViewerPanel push every alarm to
	 * every model.
	 */
	public void setAlarmValue(String name, double alarmValue) {
	    if (datas.containsKey(name)) {
	    	ChartData data = datas.get(name);
	        data.setAlarm(true);
	        data.setAlarmValue(alarmValue);
	    }
	}
	
	public Collection<ChartData> getDatas(){
		return datas.values();
	}
	
	public ChartData getData(String key){
		return datas.get(key);
	}
	
	/**
	 * Returns exactly maxCount dates so the time axis keeps a fixed width. Slots past the recorded
	 * ones are extrapolated forward from the last timestamp. Example: 3 recorded, maxCount 5,
	 * interval 5000: slot 3 gets the last time plus 0 and slot 4 gets the last time plus 5000.
	 * With no samples, every slot is null.
	 */
	public Date[] getTimeStamps() {
	    int tsSize = timeStamps.size();
	    Date[] result = new Date[maxCount];
	    for (int i = 0; i < tsSize; i++) {
	    	result[i] = timeStamps.get(i);
	    }
	    if(tsSize > 0 && tsSize < maxCount) {
	    	long beginTime = timeStamps.get(tsSize - 1).getTime();
	    	for(int i = tsSize; i < maxCount; i++) {
	    		result[i] = new Date(beginTime + (i - tsSize) * interval);
	    	}
	    }
	    return result;
	}
	
	public void addChartViewer(BaseChartViewer chartViewer){
		chartViewers.add(chartViewer);
	}
	
	/**
	 * Also padded to maxCount; unused trailing slots stay 0.
	 */
	public double[] getPointType() {
		double[] result = new double[maxCount];
	    for (int i = 0; i < pointType.size(); i++) {
	    	result[i] = pointType.get(i);
	    }
	    return result;
	}
	
	public double getMarkInterval() {
	    return markInterval;
	}
	
	public void setMarkInterval(double markInterval) {
	    this.markInterval = markInterval;
	}
	
	public long getInterval() {
	    return interval;
	}
	
	public void setInterval(long interval) {
	    this.interval = interval;
	}
	  
	public void addModelChangedListener(IModelChangeListener l) {
		this.alListener.add(l);
	}
	  
	/**
	 * The sample is stamped with the current time; only the point's y value is kept.
	 */
	public void addPoint(String indexName, IPoint point) {
		Map<String, Double> values = new HashMap<String, Double>();
		values.put(indexName, new Double(point.getY()));
		this.addNewDatas( new Date(),values);
		firedChanged();
	}
	
	public void addPoints(Map<String, Double> values) {
		this.addNewDatas( new Date(),values);
		firedChanged();
	}
	  
	/**
	 * Runs after addNewDatas, so listeners see data that has already been trimmed and redrawn.
	 */
	private void firedChanged() {
		for (int i = 0; i < this.alListener.size(); i++) {
			this.alListener.get(i).dataChanged();
		}
	}
	
	public Color getColor(String indName) {
		return new Color(this.datas.get(indName).getColor());
	}
	
	public ArrayList<String> getIndNames() {
		ArrayList<String> names = new ArrayList<String>();
		names.addAll(datas.keySet());
		return names;
	}
	
	public int getMaxCount() {
		return maxCount;
	}
	
	public float getMaxValue() {
		return maxValue;
	}
	
	/**
	 * Each value becomes a point with x fixed at -1; the caller must pass a known name, since
	 * getData returns null otherwise.
	 */
	public LinkedList<IPoint> getPoints(String indName) {
		List<Double> values = this.getData(indName).getViewDatas();
		LinkedList<IPoint> points = new LinkedList<IPoint>();
		for (int i = 0; i < values.size(); i++) {
			IPoint point = new DefaultPoint(-1.0F, new Float(
					values.get(i).doubleValue()),null);
			points.add(point);
		}
		return points;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Creates the indicator if it is missing, so colours can be set before any data arrives.
	 */
	public void setColor(String indName, Color color){
		ChartData data = datas.get(indName);
		if(data == null) {
			data = new ChartData(maxCount);
			data.setName(indName);
			datas.put(indName, data);
		} 
		data.setColor(color.getRGB());
	}
	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}
	/**
	 * Rescales each named indicator's history by its own divisor from the map. A missing divisor
	 * means 2; for example, [4,8] becomes [2,4]. The new list is built before setViewData clears
	 * the live list, because points is that same list.
	 */
	public void updatePoints(String[] indName, Map<String, Double> map) {
		for(String name : indName){
			ChartData data = datas.get(name);
			if(data != null){
				LinkedList<Double> points = data.getViewDatas();
				LinkedList<Double> newpoints = new LinkedList<Double>();
				for(Double point : points){
					Double flator = map.get(name);
					if(flator == null)flator = 2D;
					newpoints.add(point/flator);
				}
				data.setViewData(newpoints);
			}
		}
	}
}
