/*
 * Pairs seven bean property names with seven localized column labels, by position, for
 * BeanTableFormat. The frame, the model and the renderer all find columns by these labels, so the
 * label text must stay in step with their lookups.
 */
package nc.monitor.ui.serviceconfig;

import nc.ui.pub.lang.LangResUtil;

public class ServiceTableFormat extends BeanTableFormat {

    private static String[] propertyNames = { "serviceName", "implementClass",
            "single", "start", "needSecurityCheck", "msgHandler", "dumpItems" };

    /**
     * Labels are resolved once, when the class loads, so the language active at that moment is
     * fixed for every table.
     */
    private static String[] columnLabels = { LangResUtil.getInstance().getRes("服务"), LangResUtil.getInstance().getRes("实现类"), LangResUtil.getInstance().getRes("是否域内单例"), LangResUtil.getInstance().getRes("是否启动"),
            LangResUtil.getInstance().getRes("是否安全检查"), LangResUtil.getInstance().getRes("消息处理方式"), LangResUtil.getInstance().getRes("快照项目") };

    public ServiceTableFormat() {
        super(propertyNames, columnLabels);
    }

}
