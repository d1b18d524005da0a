/*
 * Holds one indicator's label, line colour, alarm settings and a bounded history of values.
 * addNewData appends a value and drops the oldest once maxCount is reached, so the list works as a
 * sliding window. setViewData replaces the whole window through the same path, and alarm() looks
 * only at the newest value.
 */
package nc.monitor.ui.chartdirector;

import java.util.LinkedList;

/**
 * 存放单个指标的数据。包括指标的基本信息，用于显示的数据。
 *
 */
class ChartData {
    private String name = null; // 显示label
    private int color = 13421772; // 线颜色
    
    private boolean isAlarm = false;
    private double alarmValue = 1.048576E06; // 默认告警值
    
    // 记录所有的有效实测数据
    private final LinkedList<Double> viewDatas = new LinkedList<Double>();
    
    private int maxCount  = 100; // 最多记录个数
    
    public ChartData(int maxCount){
    	this.maxCount = maxCount;
    }
    public void addNewData(double newValue) {
    	// Example: with maxCount 3 and values [1,2,3], adding 4 leaves [2,3,4].
    	if (viewDatas.size() == maxCount) {
    		viewDatas.remove(0); 
        }
    	viewDatas.add(Double.valueOf(newValue));
    }
    
    /**
     * Values are re-added one by one, so if more than maxCount are passed in, only the last
     * maxCount are kept.
     */
    public void setViewData(LinkedList<Double> newviewDatas) {
    	viewDatas.clear();
    	for(Double data : newviewDatas){
    		addNewData(data);
    	}
    }
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public LinkedList<Double> getViewDatas() {
        return viewDatas;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
    
    /**
     * The short-circuit means the list is read only when alarms are enabled; it then needs at
     * least one value, or get throws.
     */
    public boolean alarm(){
    	return (isAlarm && (viewDatas.get(viewDatas.size() - 1) > alarmValue));
    }
    
    public boolean isAlarm() {
        return isAlarm;
    }

    public void setAlarm(boolean isAlarm) {
        this.isAlarm = isAlarm;
    }
    
    public double getAlarmValue() {
        return alarmValue;
    }

    public void setAlarmValue(double alarmValue) {
        this.alarmValue = alarmValue;
    }
}
