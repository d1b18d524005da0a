/*
 * Chart plugin that keeps all of the default chart behavior it inherits, unchanged.
 */
package nc.npr.service.plugin;

public class OnlineUserChartImpl extends ChartPluginDefultImpl {

}
