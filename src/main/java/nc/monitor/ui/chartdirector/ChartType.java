/*
 * Names the two chart kinds a viewer can be built with.
 */
package nc.monitor.ui.chartdirector;

/**
 * 显示chart的类型，分别为折线图、面积图
 *
 */
public enum ChartType {
	LINE_CHART,
	AREA_CHART
}
