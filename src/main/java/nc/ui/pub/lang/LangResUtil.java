/*
 * Translates Chinese UI strings into English for a monitoring console, by exact-match lookup in a
 * Chinese-to-English table. One lazily created instance reads the clang system property once, in
 * its constructor, and builds the table through initResMap only when that value is exactly "en".
 * getRes returns the English value for a key. It hands back its argument unchanged when the
 * language is null or "chs", when the table was never built, or when no usable entry exists.
 * getResMap exposes the same table object, and main prints every pair separated by a tab.
 */
package nc.ui.pub.lang;

import java.util.HashMap;
import java.util.Map;

import nc.monitor.pub.Toolkit;

/**
 * 多语资源转换类。
 */
public class LangResUtil {
    /**
     * Set lazily by getInstance while holding the class lock. Once assigned, it stays the one
     * shared instance for the rest of the run, so every caller sees the same lang and the same
     * table.
     */
    private static LangResUtil instance = null;
    /**
     * Read once from the clang system property in the constructor, and null when the property is
     * absent. Changing the property after the first getInstance call has no effect, because the
     * instance is never rebuilt and this value is never read again.
     */
    private String lang = null;
    /**
     * Chinese-to-English table, built only when lang is exactly "en"; otherwise it stays null.
     * getResMap returns this same object, so changes made through that reference show up in later
     * getRes lookups.
     */
    private Map<String, String> resMap = null;
    private final String lang_chs = "chs";
    private final String lang_eng = "en";

    /**
     * Private, so getInstance is the only way to get the object. Running with clang unset, set to
     * "chs" or set to any other code skips every put in initResMap.
     */
    private LangResUtil() {
        lang = System.getProperty("clang");
        // This early return leaves resMap null. getRes tolerates that through its null check
        // before any lookup.
        if (!isEngEnv()) return;
        initResMap();
    }

    /**
     * Exact, case-sensitive comparison. clang=en gives true, while clang=EN, clang=en_US or a
     * missing property all give false, so those settings never build the table.
     */
    public boolean isEngEnv() {
        if (lang != null && "en".equals(lang)) {
            return true;
        }
        return false;
    }

    /**
     * Synchronized on the class so that two threads making the first call cannot each run the
     * constructor. The first caller creates the instance and every later call returns that same
     * object. The lock is taken on every call, including after creation.
     */
    public synchronized static LangResUtil getInstance() {
        if (LangResUtil.instance == null) {
            LangResUtil.instance = new LangResUtil();
        }
        return LangResUtil.instance;
    }

    /**
     * Lookup order: a null lang or "chs" returns the argument at once without touching the table.
     * Any other lang goes to the table, which exists only for "en". With clang=en, getRes("取消")
     * returns "Cancel". getRes("端口:") with an ASCII colon matches no key, because only "端口：" with
     * a full-width colon and the bare "端口" exist, so it returns "端口:" unchanged.
     */
    public String getRes(String res_name) {
        if (lang == null || "chs".equals(lang)) {
            return res_name;
        } else {
            // Covers a lang other than "en" and "chs", say "jp": the constructor skipped
            // initResMap, resMap is null, retString becomes null and the argument is returned. A
            // key missing from a built table also yields null here.
            String retString = resMap == null ? null : resMap.get(res_name);
            // Entries stored with an empty English value, such as "标识" or the final value of
            // "数据源", reach this check as "". For those keys, whether the caller gets "" or its own
            // Chinese text back depends on how Toolkit.isEmpty treats an empty string.
            if (Toolkit.isEmpty(retString)) {
                return res_name;
            } else {
                return retString;
            }
        }
    }

    /**
     * Fills the table with a run of put calls in source order. HashMap.put replaces the value of
     * an existing key, so a key that appears more than once keeps the value from its last put.
     * Keys are compared exactly, including spaces, tabs, newlines, letter case and full-width
     * versus ASCII punctuation, so near-identical spellings are separate entries. To change what
     * getRes returns for a key, edit that key's last put.
     */
    private void initResMap() {
        // A HashMap is created here, which is why getResMap can cast resMap back to HashMap.
        resMap = new HashMap<String, String>();
        // Login and connection dialog labels. "管理员:" with an ASCII colon maps to "Admin:" here,
        // while "管理员：" with a full-width colon, added later, is a different key that maps to
        // "Administrator:".
        resMap.put("通信方式:", "Transportal Protocol:");
        resMap.put("监控域名称:", "Domain:");
        resMap.put("服务中心地址:", "Service Center Address:");
        resMap.put("端口：", "Port:");
        resMap.put("管理员:", "Admin:");
        resMap.put("管理员密码:", "Password:");
        // Both "确定" and the spaced "确 定" are stored because lookups do not normalise whitespace.
        // Each spelling a caller may pass needs its own key.
        resMap.put("确定", "OK");
        resMap.put("确 定", "OK");
        resMap.put("取消", "Cancel");

        // About-box strings. These keys match only the whole displayed text, so any change to the
        // Chinese wording shown on screen needs the same change to the key here.
        resMap.put("版本:6.3", "Version:6.3");
        resMap.put("版权所有(c)2013用友软件股份有限公司", "Copyright(C)2013 Acme Corp.");

        // Main window menus and the server table. "状态" gets "Status" here, but a later put in the
        // remote patch section replaces it with " state", with a leading space, and that is the
        // value getRes returns.
        resMap.put("配置", "Config");
        resMap.put("退出", "Exit");
        resMap.put("增加监控域", "Add Domain");
        resMap.put("删除配置", "Delete domain");
        resMap.put("刷新配置", "Refresh config");
        resMap.put("刷新", "Refresh");
        resMap.put("工具", "Tools");
        resMap.put("日志数据库", "Log DB");
        resMap.put("历史性能图表", "History performance chart");
        resMap.put("在线用户图表", "Online user chart");
        resMap.put("客户端实时监控", "Client Monitor");
        resMap.put("文件查找", "File search");
        resMap.put("分析缓存快照", "Cache snapshot Analyze");
        resMap.put("文件下载", "File download");
        resMap.put("自动刷新设置", "Frefreshconfig");
        resMap.put("服务名", "Service Name");
        resMap.put("状态", "Status");
        resMap.put("主机", "Host");
        resMap.put("端口", "Port");
        resMap.put("重启定时", "Restart Schedule");
        resMap.put("吞吐量", "TPM");
        resMap.put("WEB线程池", "WEBPOOL");
        resMap.put("远程调用", "REMOTECALL");
        resMap.put("后台服务", "Services");
        resMap.put("重启次数", "Restart Times");
        resMap.put("上次重启时间", "Latest Restarted Time");
        resMap.put("端口检查耗时", "Check Port Response time");
        resMap.put("可管理", "can manage");

        resMap.put("索引对比", "Index Compare");
        resMap.put("另一个【生成报告】任务正在执行,请稍后再试！", "another job is processing ,please try later!");
        resMap.put("获得数据源时发生错误", "Error ocur when get datasource!");
        resMap.put("了解系统数据状态请查看附件性能报告。", "to get the system performance ,pelase view attached  performance report!");
        resMap.put("或者访问", " or you can access url:");
        resMap.put("此报告基于NPR2.0.20120424，由系统自动生成并发布，请勿回复！", "");
        resMap.put("未指定参数，请检查", "no parameter!");
        resMap.put("请指定执行时间", "please input time!");
        resMap.put("处理文件", "process file");
        resMap.put("调度配置", "Schedule");
        resMap.put("生成报告", "generate report");
        resMap.put("打开报告", "open report");
        resMap.put("下载报告", "download report");
        resMap.put("清空", "clear");
        resMap.put("生成报告发生错误！", "ERROR:");
        resMap.put("刷新BPR报告记录失败", "REFRESH ERROR");
        resMap.put("请选中某一行报告", "please select one report.");
        resMap.put("打开报告失败，请将报告地址复制到浏览器中打开", "open file failure,please open the url by internet browser.");
        resMap.put("请先选择一行！", "please select one row!");
        resMap.put("请至少先选择一行！", "please select one row!");
        resMap.put("请选中表体一行或多行报告", "please select one or mutiple rows!");
        resMap.put("选择性能报告保存路径", "choose file path");
        resMap.put("下载文件失败", "download file failure");
        resMap.put("下载完成", "finished.");
        resMap.put("报告选项", "report dialogure");
        // "数据源" gets "datasource" here, but a later put of the same key with "" replaces it, so
        // the stored value ends up empty.
        resMap.put("数据源", "datasource");
        // "确定" and "取消" are put again with the same values as in the login block, so these repeats
        // leave the table unchanged.
        resMap.put("确定", "OK");
        resMap.put("取消", "Cancel");
        resMap.put("执行时间", "execute time");
        resMap.put("立即执行", "execute immediatelly");
        resMap.put("将报告发送至邮箱", "email to");
        resMap.put("请指定执行时间或立即执行", "please set execute time or execute immediatelly");
        // Schedule keys such as "首次", "运行，之后每隔" and "小时运行一次" are pieces of one sentence. Each is
        // matched only as a whole key, so a caller has to look up each piece separately and join
        // the results.
        resMap.put("首次运行时间格式不符合要求，格式应为", "time formate is wrong,format like :");
        resMap.put("启用调度", "Schedule");
        resMap.put("生成报告任务设置", "Set");
        resMap.put("首次", "first");
        resMap.put("运行，之后每隔", "Run per ");
        resMap.put("小时运行一次", "Hour later");
        resMap.put("Email订阅设置", "email ");
        resMap.put("请录入订阅BPR的邮箱，如果有多个，请以分号(;)隔开", "please input email box:");
        resMap.put("请设置首次运行时间和运行间隔时间", "please set schedule time.");

        // Master HA solution wizard and its error messages. Keys such as "备用Mater：" and
        // "Profile路径：" must be passed with exactly this Chinese spelling and full-width colon. A
        // different spelling or an ASCII colon will not match, and getRes returns the Chinese
        // text.
        resMap.put("名称", "name");
        resMap.put("描述", "describe");
        resMap.put("备用Master", "standby master");
        resMap.put("Profile路径", "profile path");
        resMap.put("方案脚本路径", "solution script file path");
        resMap.put("切换脚本", "swich script file path");
        resMap.put("恢复脚本", "restore script path");
        resMap.put("方案中没有找到备用Master", "No standby master");
        resMap.put("server信息格式不符合规范", "format is wrong");
        resMap.put("执行MasterHA方案失败，由于获得NCHome地址失败", "execute masterha solution error,because can't get NCHome address.");
        resMap.put("执行MasterHA方案失败，由于没有找到prop.xml文件", "execute masterha solution error,because can't find prop.xml.");
        resMap.put("执行MasterHA方案失败，由于方案名称为空，无法创建目录", "execute masterha solution error,because solution name is empty.");
        resMap.put("MasterHA调试", "debug masterha");
        resMap.put("解析prop.xml出错", "parse prop.xml failed");
        resMap.put("未找到备用Master的peer节点", "can't the peer as  standy master");
        resMap.put("执行Master恢复异常", "error when masterha restore");

        // Solution list actions. "删除" maps to "delete" here, but the UBD section puts "Delete" for
        // the same key later, and that value is the one kept.
        resMap.put("新增方案", "new ");
        resMap.put("删除", "delete");
        resMap.put("询问", "dialoge");
        resMap.put("是否要删除所有选中方案？", "do you want to delete the chosed solution?");
        resMap.put("是否要清空所有方案？", "do you want to delete all solution?");
        resMap.put("Master恢复", "master restore");
        resMap.put("提示", "hint");
        resMap.put("请选中一行方案", "please choose one solution");
        resMap.put("方案名为空，不能执行Master恢复操作", "solution name is empty,can't do master ha restore");
        resMap.put("错误", "ERROR");
        resMap.put("保存失败方案", "Save solution file error");
        resMap.put("刷新失败", "refresh error");
        resMap.put("请选择要删除的方案", "please choose the solution to delete");
        resMap.put("方案内容", "solution ");
        resMap.put("请选择作为备用Master的Node", "please choose Node as standby master");
        resMap.put("Profile的bin路径", "the Path of the was Profile bin");
        resMap.put("指定Profile的bin所在路径", "Was Profile bin path");
        resMap.put("方案名称", "solution name");
        resMap.put("方案描述", "solution describe");
        resMap.put("服务器信息", "server information");
        resMap.put("MasterHA方案", "master ha solution");
        resMap.put("完成", "finish");
        resMap.put("方案基本信息", "solution describe");
        resMap.put("选择备用Master的Server", "choose the server as master standby");
        resMap.put("方案信息确认", "check the information");
        resMap.put("备用Mater：", "standby master");
        resMap.put("Profile路径：", "Profile path");
        resMap.put("请指定一个方案名称", "Please Specify a Solution Name");
        resMap.put("方案名称重复，请重现指定", "the solution name is used,input another one");
        resMap.put("请至少指定一个备用Master", "please input at least one standby master");
        resMap.put("请指定Profile路径", "please input was profile path");
        // Within this block, "远程调用异常" is put twice, and the second value "remotecallerror"
        // replaces "remotecall error". "数据源" is also reset to an empty value here.
        resMap.put("时间", "Time");
        resMap.put("远程调用异常", "remotecall error");
        resMap.put("没有操作权限，请和管理员联系！", "permision denied!");
        resMap.put("主机地址", "Address");
        resMap.put("数据源名称", "datasource");
        resMap.put("数据库类型", "db type");
        resMap.put("用户名", "username");
        // "连接池大小" gets "datasource pool size" here. The datasource admin block later replaces it
        // with "connection pool size".
        resMap.put("连接池大小", "datasource pool size");
        resMap.put("活动会话数", "sessions");
        resMap.put("上次检查时间", "last check time");
        resMap.put("上次检查事件", "last check event");
        resMap.put("主动手工快照", "snaphost manul");
        resMap.put("数据源", "");
        resMap.put("连接池使用超过了", "datasource");
        resMap.put("服务器地址", "address");
        resMap.put("是否主服务器", "isMater");
        resMap.put("线程池大小", "threadpoolsize");
        resMap.put("线程池已用", "threadpoolused");
        resMap.put("上次检查结果", "lastcheck");
        resMap.put("主动生成快照", "dosnapshot");
        resMap.put("远程调用异常", "remotecallerror");
        resMap.put("输入的服务中心地址或者端口错误", "wrong service center server address");
        resMap.put("开始监控", "begin monitor");
        resMap.put("停止监控", "stop monitor");
        resMap.put("生成快照", "gensnapshot");
        resMap.put("分析快照", "analyzesnapshot");
        resMap.put("计算缓存大小", "calculatecachesize");
        resMap.put("请先选择一行要查看的region！", "please choose one row");
        resMap.put("区域名称", "regionname");
        resMap.put("在服务器上缓存对象快照文件为:", "the snapshot file name is :");
        resMap.put("没有启动缓存监控或者没有使用缓存！", "cache monitor service is not started!");
        resMap.put("对象展示", "view the object");
        resMap.put("选择类文件", "choose class file");
        resMap.put("设置", "Set");

        // Dashboard panel titles. "集群吞吐量/分钟" includes the slash as part of the key, so a title
        // built with any other separator is not found.
        resMap.put("线程监控", "Thread Monitor");
        resMap.put("在线用户统计","Online User Statistics");
        resMap.put("中间件运行状态","Middleware Status");
        resMap.put("最新消息","New Messages");

        resMap.put("数据库活动会话","Database Active Session");
        resMap.put("集群吞吐量/分钟","Cluster Throughput/Minute(TPM)");

        resMap.put("在线用户","Online User");
        resMap.put("总吞吐量","Total Throughput");
        resMap.put("选中点的信息","Selected Message");

        // Online-user filter labels. "IP地址" and "ip地址" are both present because keys are
        // case-sensitive, and both map to "ip". "用户ID" and "用户id" are handled the same way and
        // both give "userid".
        resMap.put("显示快照", "show snapshot");
        resMap.put("隐藏快照", "hide snapshot");
        resMap.put("显示过滤", "view filter");
        resMap.put("用户编码", "usercode");
        resMap.put("用户id", "userid");
        resMap.put("ip地址", "ip");
        resMap.put("主机名", "hostname");
        resMap.put("启用缓存", "isCahced");
        resMap.put("是否压缩", "isCompressed");
        resMap.put("是否IE", "is IE");
        resMap.put("过滤条件设置", "filter rule set");
        resMap.put("IP地址", "ip");
        resMap.put("用户ID", "userid");
        resMap.put("不限", "nolimit");
        resMap.put("是", "Yes");
        resMap.put("否", "No");
        resMap.put("线程id或者线程名称(只是用于线程堆栈)", "Threadid or threadname");
        resMap.put("客户端地址：", "client address");
        resMap.put("命令：", "command");
        resMap.put("线程列表", "thread list");
        resMap.put("线程堆栈", "thread stack");
        resMap.put("内存", "Memory");
        resMap.put("环境", "Env");
        resMap.put("缓存", "Cache");
        resMap.put("客户端地址和端口不能为空！", "address or port can't be empty!");
        resMap.put("网络连接失败，请检查地址和端口", "connector failed,check address");
        resMap.put("结果同时写到文件", "log to file");
        resMap.put("监控结果", "result");

        // Config save messages. "服务" and "值" are put here, again just below, and "服务" once more in
        // the SQL block, each time with the same value, so the repeats change nothing.
        resMap.put("保存配置", "save config");
        resMap.put("配置保存完毕!", "save config over!");
        resMap.put("说明", "describe");
        resMap.put("属性", "property");
        resMap.put("值", "value");
        resMap.put("服务", "service");

        //新增监控域
        resMap.put("保存成功", "save over");
        resMap.put("退出?", "exit?");
        resMap.put("服务", "service");
        resMap.put("值", "value");

        // SQL monitor labels. "线程名称", "调试模式", "线程状态", "当前事件" and "客户端地址" get first values here
        // that the thread-monitor block later replaces. For example, "当前事件" ends as "Event" rather
        // than "current event".
        resMap.put("选择数据源", "choose datasource");
        resMap.put("选择数据库", "choose database");
        resMap.put("监控", "Monitor");
        resMap.put("执行", "execute");
        resMap.put("格式化", "format");
        resMap.put("联查线程", "link thread");
        resMap.put("导出sql", "export to sql");
        resMap.put("导出xml", "export to xml");
        resMap.put("导出文本", "export to text");
        resMap.put("详细", "detail");
        resMap.put("日志", "log");
        resMap.put("联查条件", "link condition");
        resMap.put("共联查到", "linked");
        resMap.put("个线程", " thread");
        resMap.put("服务", "service");
        resMap.put("线程名称", "threadname");
        resMap.put("线程状态", "threadstatus");
        resMap.put("当前事件", "current event");
        resMap.put("耗时", "cost");
        resMap.put("性能统计", "performance statistics");
        resMap.put("远程调用方法", "remotecall");
        resMap.put("客户端地址", "client address");
        resMap.put("操作员", "operator");
        resMap.put("调试模式", "debugmode");
        resMap.put("线程堆栈", "thread stack");
        resMap.put("SQL堆栈", "sql stack");
        resMap.put("不能执行delete,update,truncate 操作！", "update is denied");
        resMap.put("默认本地存储路径", "the default storage path");
        resMap.put("远程地址", "remote address");
        resMap.put("远程当前路径", "current address");
        resMap.put("密码", "password");
        // Log extraction progress messages. Several keys carry leading or trailing spaces, such as
        // " 不存在,创建表....." and "进行日志抽取的线程数为 ". Those spaces must be in the string passed to getRes
        // for a match.
        resMap.put("日志抽取条件对话框", "Dialog");
        resMap.put("时间范围:", "time");
        resMap.put("抽取", "extract");
        resMap.put("抽取日志进度条", "extract process");
        resMap.put("jvmlog成功创建.", "jvmlog created.");
        resMap.put("日志抽取开始......", "begin extract log......");
        resMap.put("查询：", "query");
        resMap.put("onlineuserlog成功创建.", "onlineuserlog created.");
        resMap.put("clientlog成功创建.", "clientlog created.");
        resMap.put("开始检查服务器时间是否同步......", "check time sync");
        resMap.put("检查服务器时间同步完成.", "check time sync over.");
        resMap.put("成功创建.", "created.");
        resMap.put("正在抽取日志...", "begin extract log......");
        resMap.put("全部查询结束!", "all query job finished!");
        resMap.put(" 不存在,创建表.....", "the table is not exist,create the table......");
        resMap.put("重建此表.....", "rebuild the table");
        resMap.put("表重新生成完毕.", "rebuild table over.");
        resMap.put("进行日志抽取的线程数为 ", "thread number is :");
        resMap.put("正在查询文件个数，如果日志数较多可能需很长时间，请耐心等待...", "please wait......");

        // Fragments such as " 和 " and " 服务器时间相差" are joined by callers around server names or
        // numbers. Each fragment is translated on its own, with its surrounding spaces kept in the
        // key.
        resMap.put("-日志抽取", "-log extract");
        resMap.put(" 和 ", " and ");
        resMap.put(" 服务器时间相差", "the time diff");
        resMap.put("查询完成，查询结果的文件数量为", "Query complete. The query result's number of files is:");
        resMap.put("文件", "file");
        resMap.put("抽取结束!查询结果为空!", "extract over,the result is null");
        resMap.put("开始下载文件", "begin download");
        resMap.put("完成下载文件", "download over");
        resMap.put("开始将结果写入数据库，记录数为： ", "begin syc result to db,the record number is:");
        resMap.put(",对应文件：", ",file:");
        resMap.put("写入数据库结束,对应文件： ", "syc to db over,filename:");
        resMap.put("开始清理临时目录......", "begin to clear temp directory......");
        resMap.put("清理临时目录 ", "clear temp directory");
        resMap.put(" 结束!", "over!");
        resMap.put("抽取结束!共耗时:", "extract over! total cost:");

        // Second put of "抽取结束!共耗时:". The stored value is "Extract over,total cost:", with a
        // capital E, not the lower-case value put just above.
        resMap.put("抽取结束!共耗时:", "Extract over,total cost:");

        // Log query dialog labels. "操作员" appears here and in two other blocks, always as
        // "operator", so its repeats do not change the stored value.
        resMap.put("自定义条件:", "Def");
        resMap.put("日志文件全名包含(like):", "logfilenameLike");
        resMap.put("统计日志表", "statisticstable");
        resMap.put("原始日志表", "originallogtable");
        resMap.put("操作员", "operator");
        resMap.put("时间范围", "time");
        resMap.put("待查询的日志服务器", "server");
        resMap.put("已选服务器", "choosed server");
        resMap.put("选择操作员", "operator");

        resMap.put("日志服务器必选", "log server must choose");
        resMap.put("开始时间必输", "start time needed");
        resMap.put("追加模式", "appendmode");
        resMap.put("覆盖模式", "covermode");

        resMap.put("详细", "detail");
        resMap.put("隐藏", "hide");
        // Log import. The progress keys "正在导入第[", "]个文件,[", "],共[" and "]个文件" are bracketed
        // fragments of one message. Their English values drop the brackets: "]个文件,[" becomes
        // "file" and "],共[" becomes "total".
        resMap.put("常用脚本", "Query");
        resMap.put("导入", "import");
        resMap.put("导入NCLOGS", "import NCLOGS");
        resMap.put("导入CPU", "import cpu");
        resMap.put("导入MEMORY", "import memory");
        resMap.put("导入JVM", "import jvm");
        resMap.put("导入快照", "import snapshot");
        resMap.put("导入CLIENT", "import client");
        resMap.put("导入ONLINEUSER", "import onlineuser");
        resMap.put("重新导入", "Repeat import");
        resMap.put("文本显示", "text show");
        resMap.put("选择导入日志文件的目录", "choose logfile path");
        resMap.put("导入完毕", "import over");
        resMap.put("正在导入第[", "import the ");
        resMap.put("]个文件,[", "file");
        resMap.put("],共[", "total");
        resMap.put("]个文件", "files");
        resMap.put("文本", "text");
        resMap.put("开始时间", "begin time");
        resMap.put("结束时间", "end time");

        // Message sync and snapshot labels. Unlike the import fragments, "]个快照,共[" keeps its
        // brackets in the English value "]snapshot,total[", while "]个快照." becomes just "]".
        resMap.put("消息来源", "message source");
        resMap.put("是否有快照", "havesnapshot");
        resMap.put("同步消息", "sync message");
        resMap.put("过滤消息", "filter message");
        resMap.put("删除服务器端消息", "deletemessageFromServer");
        resMap.put("删除本地消息","deletelocalmessage");
        resMap.put("执行快照", "execute snapshot");
        resMap.put("-消息", "-message");
        resMap.put("快照", "snapshot");
        resMap.put("确定删除消息吗?", "are you sure to delete message?");
        resMap.put("主动快照消息已发出,请稍后同步消息!", "snapshot command is issued,please sync message later!");
        resMap.put("]个快照,共[", "]snapshot,total[");
        resMap.put("]个快照.", "]");
        resMap.put("同步完毕", "sync over");
        resMap.put("同步完毕,共耗时:", "sync over,total cost:");
        resMap.put("消息", "message");
        resMap.put("消息ID", "messageid");
        resMap.put("没有消息,可以先同步消息!", "no message,you can sync message first.");
        resMap.put("快照文件", "snapshot file");
        resMap.put("关键字", "keyword");
        resMap.put("快照抽取条件设置", "snapshot filter");
        resMap.put("选择用户对话框", "choose user dialog");
        resMap.put("选择数据源...", "choose datasource");
        resMap.put("全部", "all");
        resMap.put("用户编码或者用户名称", "usercode or username");
        resMap.put("查询", "query");

        // Monitor settings menu. "显示过虑" here and "显示过滤" in the online-user block are separate keys
        // that both map to "view filter".
        resMap.put("监控设置", "MonitorSet");
        resMap.put("全局调试开", "debug global on");
        resMap.put("全局调试关", "debug global off");
        resMap.put("选择调试用户", "choose debug user");
        resMap.put("取消用户调试", "debug user off");
        resMap.put("服务线程调试开", "service debug on");
        resMap.put("服务线程调试关", "service debug off");
        resMap.put("汇总显示", "view all");
        resMap.put("显示过虑", "view filter");
        resMap.put("联查数据库", "link to db");
        resMap.put("联查操作员", "link operator");
        resMap.put("垃圾线程", "garbage thread");
        resMap.put("单个线程", "single thread");
        resMap.put("联查业务", "link busiaction");
        resMap.put("操作员", "operator");
        resMap.put("操作员编码:", "operatorcode");
        resMap.put("操作员姓名:", "operatorname");
        resMap.put("打开节点:", "open function");

        //线程监控
        resMap.put("线程名称", "threadname");
        resMap.put("调试模式", "debug");
        resMap.put("只有调试模式的的线程可以被kill！", "only debug thread can be kill");
        resMap.put("是否要强制杀掉线程？", "kill thread now?");
        resMap.put("没有查询数据库的权限！", "query database denied!");
        resMap.put("请先选择一行要联查的线程！","please choose one thread to link");
        resMap.put("-线程监控","-Thead Monitor");
        resMap.put("sql堆栈","sql stack");
        resMap.put("Thread堆栈","thread stack");
        resMap.put("没有操作员信息,是否需要同步操作员信息?","no operator message,sync it?");
        resMap.put("业务动作","busication");
        resMap.put("线程状态","status");
        resMap.put("当前事件", "Event");
        resMap.put("耗时", "cost");
        resMap.put("性能统计","statistcs");
        resMap.put("远程调用方法","remotecallmethod");
        resMap.put("客户端地址","clientaddr");
        resMap.put("sql执行数量总计=","sqlnumber total:");
        resMap.put("sql执行时间总计=","sqltotalcosttime=");
        resMap.put("占用数据库连接数总计=","dbconnectionused:");
        resMap.put("执行状态","status");
        resMap.put("执行耗时","cost");
        resMap.put("读取记录数","fetch rows");
        resMap.put("数据库连接ID","connectionid");
        resMap.put("正在执行","running");
        resMap.put("执行完毕","finished");
        resMap.put("请先选中需要格式化的SQL字符串再点击格式化","please choose the sql then format");
        resMap.put("关闭","close");
        // The colon-suffixed labels are keys separate from the bare ones above. For example,
        // "线程名称:" gives "threadname:" while "线程名称" gives "threadname". "线程状态:" is put again in the
        // filter block with the same value.
        resMap.put("线程名称:","threadname:");
        resMap.put("业务动作：","busiaction:");
        resMap.put("线程状态:","status:");
        resMap.put("当前事件:","event:");
        resMap.put("耗时:","cost:");
        resMap.put("性能统计:","statustics:");
        resMap.put("远程调用方法:","remotecallmethod:");
        resMap.put("客户端地址:","clientaddr:");
        resMap.put("操作员:","operator:");
        resMap.put("调试模式:","debugmode:");
        resMap.put("数据库连接ID:","connectionid:");
        resMap.put("数据源:","datasource:");
        resMap.put("执行状态:","status:");
        resMap.put("执行耗时:","cost:");
        resMap.put("读取记录数:","fetch row number:");
        // This key contains literal newline characters and matches only a string with the same
        // line breaks in the same places.
        resMap.put("\nsqlstack:\nsql执行数量总计=","\nsqlstack:\nsqlexecutenumber=");

        //设置监控
        resMap.put("过虑条件设置","filter rule");
        // Filter labels ending in ">=" or ":" keep those symbols in both key and value, so callers
        // pass the label text exactly as displayed.
        resMap.put("线程耗时>=","threadcost>=");
        resMap.put("线程状态:","status:");
        resMap.put("远程方法:","remotecallmethod:");

        resMap.put("显示服务","showService");
        resMap.put("默 认","deault");

        // Lock viewer labels. "请选择一行！" is a separate key from "请先选择一行！" in the report block,
        // though both give a "choose one row" style message.
        resMap.put("解锁","unlock");
        resMap.put("请选择一行！","please choose one row");
        resMap.put("申请人主键","requesterkey");
        resMap.put("数据源或者申请人主键不能为空!","the datasource or rquester key can't be null!");
        resMap.put("请求时间","request time");
        resMap.put("持有人主键","holder key");
        resMap.put("持有人名称","holder name");
        resMap.put("申请人名称","requeter name");

        resMap.put("管理员设置","admin config");
        resMap.put("增加","add");
        resMap.put("修改","edit");

        //权限设置
        resMap.put("权限管理","Security Admin");
        resMap.put("管理员","admin");
        resMap.put("管理员信息","admin Information");
        resMap.put("用户：","username");
        resMap.put("密码：","password");
        resMap.put("权限","Permission");
        resMap.put("用户名为空！","username is null!");
        resMap.put("密码为空！","password is null");

        // Schedule fragments such as "每隔", "天" and "时执行,上次定时执行时间：" are looked up one by one and
        // joined around the numbers by the caller.
        resMap.put("每隔","Every");
        resMap.put("天", "days");
        resMap.put("时执行,上次定时执行时间：","run,lasted regular run time:");

        // Datasource and server admin labels. "连接池大小" is put again here as "connection pool size",
        // replacing the earlier value. Later in this block, "设置" changes from "Set" to "set".
        resMap.put("连接字符串", "connect string");
        resMap.put("连接池大小", "connection pool size");
        resMap.put("最近检查时间", "last check time");
        resMap.put("最新警告", "last warning");
        resMap.put("管理", "Administration");
        resMap.put("启动", "Start");
        resMap.put("停止", "Stop");
        resMap.put("重启", "Restart");
        resMap.put("定时", "Schedule");
        resMap.put("全局线程监控","Global");
        resMap.put("连接池详细","Connection Pool Detail");
        resMap.put("SQL堆栈设置","sqlstackset");
        resMap.put("保存图片","save Pic");
        resMap.put("服务状态", "status");
        resMap.put("请先选择一行要监控的中间件！","please choose one server!");
        resMap.put("请先选择一行要管理的中间件！","please choolse one server");
        // Command progress fragments. The tab in " 执行完毕\t" is part of the key, so " 执行完毕\t" and "
        // 执行完毕" are different entries, mapping to "run over " and "execute over".
        resMap.put("正在执行命令 ","run ");
        resMap.put("命令 ","command ");
        resMap.put(" 执行完毕\t","run over ");
        resMap.put("选择一行需要查询的数据库！","choolse one database");
        resMap.put("内存堆","JVM Heap");
        resMap.put(" 执行完毕","execute over");
        resMap.put("-进程监控","-Process Monitor");
        resMap.put("定时重启设置","Schedule");
        resMap.put("天执行一次","per day");
        resMap.put("仅执行一次","only once");
        resMap.put("设置[","set[");
        resMap.put("设置Sql堆栈的大小","set sqlstack size");
        resMap.put("设置","set");
        resMap.put(" 取 消 ","cancel");
        resMap.put("已经超过了最大使用次数,如继续使用请申请license.","no license!");
        resMap.put("导出","export");
        resMap.put("请先选择一个监控域!","choose one monitor domain");
        resMap.put("是否确定退出?","exit?");
        resMap.put("导出完毕！文件为：","export over!file is:");
        resMap.put("导入文件为","import file is");
        resMap.put("是否确定删除监控域?","are you sure to delete?");
        resMap.put("保存为","save as");
        resMap.put("内容","message");

        resMap.put("版本:6.3","Version:6.3");
        resMap.put("版权所有(c)2012用友软件股份有限公司","Copyright(C)2012 Acme Corp.");
        resMap.put("监控域名称：","Domain Name:");
        resMap.put("管理员密码：","Password:");
        resMap.put("管理员：","Administrator:");
        resMap.put("服务中心地址：","Service Center IP:");
        resMap.put("服务中心邮箱：","Service Center E-Mail:");
        resMap.put("接收服务器：","POP3 Server:");
        resMap.put("发送服务器：","STMP Server:");
        resMap.put("邮箱地址：","E-Mail:");
        resMap.put("邮箱密码：","Password:");
        resMap.put("邮箱地址无效!","Invalid E-Mail address!");
        resMap.put("通信方式：","Transportal Protocol:");
        resMap.put("（未注册版本）","(Unregistered)");

        resMap.put("用户或密码错误！","username or password error!");
        resMap.put("监控域名为空!","domain name is null");
        resMap.put("服务中心为空!","service center is null");
        resMap.put("执行进度","execute progress");

        // "刷新时间间隔为 5 秒" is a whole sentence with a fixed number. Any other interval can only be
        // translated through the pieces "刷新时间间隔为: " and " 秒".
        resMap.put("刷新频率设置","fresh frequency set");
        resMap.put("刷新时间间隔为 5 秒","refresh frequency is :5s");
        resMap.put("刷新时间间隔为: ","refresh frequency:");
        resMap.put(" 秒","s");
        resMap.put("停 止","stop");
        resMap.put("输入的服务中心地址或者端口错误!","service center address or port is wrong");
        resMap.put("详细信息","detail");

        //查找
        resMap.put("输入需要搜索的关键字","search key word");
        resMap.put("搜 索", "search");
        resMap.put("监控域", "Domain");
        resMap.put("查找结果", "search result");
        resMap.put("这个目录", "the directory");
        resMap.put("不存在！", "is not exist");
        resMap.put("查找文件名：", "search filename");
        resMap.put("开始查找根目录：","search file root directory");
        resMap.put(" 查 找 ","search");
        resMap.put("查找根目录或者查找文件名不能为空！", "the root directory can't be null");

        //邮件配置
        resMap.put("邮件配置", "mail configure");
        resMap.put("帐号：", "username:");
        resMap.put("接收邮件服务器(POP)：", "PoP");
        resMap.put("发送邮件服务器(SMTP)：", "");
        resMap.put("发送测试", "send test");
        resMap.put("测试失败！ ", "test failed");
        resMap.put("测试成功！", "test succeed");
        resMap.put("邮箱", "email");
        resMap.put("主题", "caption");
        resMap.put("内容", "content");
        resMap.put("邮件配置测试", "mail config test");

        // Monitor service configuration labels. The snapshot-item format message and the Local
        // Server prompts contain English words inside their keys and must be passed with those
        // exact letters and spaces.
        resMap.put("监控服务配置", "service config");
        resMap.put("属性配置", "property config");
        resMap.put("快照项目", "snapshot config");
        resMap.put("实现类", "implement class");
        resMap.put("消息处理方式", "message handle type");

        resMap.put("快照项目必须符合（服务|范围）格式","the fomat of the snapshot item must be (service|scope)");

        resMap.put("请录入Local Server Host","please input Local Server Host");
        resMap.put("请录入Local Server Port","please input Local Server Port");

        resMap.put("是否启动","isStarted");
        resMap.put("是否域内单例","isSingle");
        resMap.put("是否安全检查","needSecurity");

        //性能报告
        resMap.put("执行分析","analyze");
        resMap.put("打开文件","open file");

        resMap.put("在线用户数","Online user count");
        resMap.put("服务器","Server");

        resMap.put("服务器间代码版本存在不一致问题，请执行服务器版本比较检查!","Inconsistent code versions among the servers. Please check and compare the versions on the servers.");

        resMap.put("补丁列表状态发生变化,请刷新","Patch list status changed. Please refresh.");
        resMap.put("]被更新的补丁[ ","]the Updated Patch(es)[");
        resMap.put("]覆盖，请先回滚补丁[","]Overwrite, please rollback the patch first.[");
        resMap.put("其它补丁管理操作正在执行,请稍后","Other patch-management operations are underway. Please wait.");

        resMap.put("补丁","Patch");
        resMap.put("上传成功","Upload Successful");
        resMap.put("上传【失败】","Upload Failed");
        resMap.put("上传【失败】，原因","Upload Failed. Reason");
        resMap.put("查询补丁记录出错","Error occurs while querying the patch result");

        resMap.put("部署发生错误","Error occurred during deployment.");
        resMap.put("生成ncLogin.jar发生错误","Error occurs while generating ncLogin.jar.");
        resMap.put("重启发生错误","Error occurs during reboot");
        resMap.put("查询数量应大于0","The number of queries should be above 0");
        resMap.put("补丁记录状态发生变化,请刷新","Patch record status changed. Please refresh.");

        // Patch-management menu and table column labels. "应用时间" gets "Apply Time" here and is
        // replaced later by "Apply time" in the remote patch block.
        resMap.put("档案管理", "Repository Manager");
        resMap.put("补丁上传", "Patch Upload");
        resMap.put("补丁下载", "Patch Download");
        resMap.put("补丁删除", "Patch Delete");
        resMap.put("档案查询", "Repository Search");
        resMap.put("补丁应用", "Patch Apply");
        resMap.put("补丁回滚", "Patch Rollback");
        resMap.put("操作日志", "Operation Log");
        resMap.put("服务器代码版本比较", "Code Version Compare");

        resMap.put("补丁名", "Patch name");
        resMap.put("已应用", "Applied");
        resMap.put("已备份", "Backuped");
        resMap.put("适用版本", "For Version");
        resMap.put("应用时间", "Apply Time");
        resMap.put("模块", "Module");
        resMap.put("资源", "Resources");

        resMap.put("需部署", "Deployment required");
        resMap.put("需重新生成LoginJar", "Need to rebuild the file LoginJar");
        resMap.put("生成时间", "Build time");
        resMap.put("上传时间", "Upload time");
        resMap.put("提供者", "Provider");
        resMap.put("部门", "Department");
        resMap.put("依赖", "Depend");
        resMap.put("最后操作人", "The last operator");

        resMap.put("部署", "Deploy");
        resMap.put("生成ncloginjar", "Build NCLoginJar");
        resMap.put("重启NC服务器", "Restart NC Server");

        //右键
        resMap.put("应用的补丁不能删除！", "Cannot Delete Applied Patch.");
        resMap.put("补丁删除将会把这个补丁从补丁档案库中删除，无法恢复，是否删除？", "Removing the patch will delete this patch from the patch repository. The removed patch cannot be recovered. Continue?");
        resMap.put("补丁已删除！", "Patch has been removed.");

        // Patch upload dialog. "测试成功！" gets "Test success!" here, replacing "test succeed" from
        // the mail block. "浏览" is put again in the UBD block with the same value.
        resMap.put("本地文件夹", "Upload from local");
        resMap.put("用友补丁服务器", "Upload from server");
        resMap.put("浏览", "Browse");
        resMap.put("测试连接", "Connect Test");
        resMap.put("地址", "URL");
        resMap.put("从本地文件上传补丁文件。", "Upload patch from local");
        resMap.put("从FTP服务器上传补丁, 建议导入之前测试连接。输入形式如：ftp://user:password@ip/filename。", "Upload patch from FTP server. Test the connection before import. The input format is as the following: ftp://user:password@ip/filename");
        resMap.put("从HTTP服务器上传补丁,输入形式如：http://ip/filename。", "Upload patch from the HTTP server. Input format as the following: http://ip/filename.");
        resMap.put("补丁上传模式选择", "Patch Upload Mode Option");
        resMap.put("地址不合法", "Illegal URL");
        resMap.put("正在测试", "Testing...");
        resMap.put("测试成功！", "Test success!");
        resMap.put("测试失败！", "Test failed!");
        resMap.put("地址不合法！", "Illegal URL!");
        resMap.put("补丁已上传！", "Patch uploaded sucess");
        resMap.put("请指定补丁路径", "Please specify patch path");
        resMap.put("找不到补丁", "Can not find patch");
        resMap.put("上传结果", "Upload results");
        resMap.put("选择上传补丁文件", "Please select upload file");

        resMap.put("耗时操作，运行中，请等候！", "Time-consuming operation underway. Please Wait.");

        // Patch download and apply prompts. "选择补丁文件保存路径" gets a value here, but the remote patch
        // block later puts "Choose patch file save path", which is kept.
        resMap.put("选择补丁文件保存路径", "Select patch file's storage directory");
        resMap.put("补丁已下载！\n下载路径为： ", "The patch has been downloaded.\nThe path is:");
        resMap.put("补丁已经应用，是否继续？", "The patch is applied. Continue?");
        resMap.put(" 应用此补丁需重新部署.", " To apply this patch, re-deploy.");
        resMap.put(" 应用此补丁需重新生成LoginJar.", " To apply this patch, re-generate the  LoginJar.");
        resMap.put("补丁没有应用！", "Patch not applied.");
        resMap.put(" 回滚此补丁需重新部署.", " To rollback this patch, re-deploy.");
        resMap.put(" 回滚此补丁需重新生成LoginJar.", " To apply this patch, re-generate the  LoginJar.");
        resMap.put("操作时间", "Operation time");
        resMap.put("操作", "Operation");
        resMap.put("补丁ID", "PatchID");
        resMap.put("耗时操作，是否继续？", "Time-consuming operation. Continue?");
        resMap.put("结果", "Results");

        // Version comparison and connection errors. "试图检查补丁文件信息出错！ " ends with a space that
        // callers must include.
        resMap.put("比较结果", "Comparison results");
        resMap.put("所有版本与服务中心相同！", "All versions are the same as those of the service center");
        resMap.put("重启服务器，是否继续？", "About to Reboot Server. Continue?");
        resMap.put("已经执行重启命令，请通过监控信息查看服务器状态!", "Reboot command executed. For server status, see the monitoring info.");
        resMap.put("id已经存在！", "ID already exists");
        resMap.put("不能连接，请测试连接！", "Cannot connect. Please test connection.");
        resMap.put("不能正确登陆，请检查用户名和密码！", "Cannot login. Please check user name and password.");
        resMap.put("找不到文件，请检查文件名！", "Cannot find the file. Please check the file name.");
        resMap.put("未知IO错误！", "Unkown I/O error");
        resMap.put("试图检查补丁文件信息出错！ ", "Failure in checking the patch file info.");

        //补丁档案查询
        resMap.put("补丁档案查询", "Patch file query");
        resMap.put("起始时间", "Begin date");
        resMap.put("终止时间", "End date");
        resMap.put("补丁ID", "Patch ID");
        resMap.put("补丁名称", "Patch name");
        resMap.put("是否已应用", "Applied");
        resMap.put("模块名称", "Module name");

        //补丁日志操作查询
        resMap.put("操作日志查询", "Operation log query");
        resMap.put("产品标识", "product serial");
        resMap.put("补丁文件格式错误", "Patch file format error");
        resMap.put("测试系统", "Test system");
        resMap.put("没有该补丁信息", "No this patch information");
        resMap.put("没有配置生产系统信息", "No product system information");
        resMap.put("没有权限同步", "No permission synchronization");
        resMap.put("上传补丁失败，已经存在", "Upload patch failed,exsit");
        resMap.put("相同的补丁", "same patch");
        resMap.put("同步成功", "Synchronization success");
        resMap.put("补丁验证状态更新成功！", "Update patch validation state success");

        //远程连接补丁
        resMap.put("补丁查询时间：", "Patch query time:");
        resMap.put("是否显示已下载", "display downloaded");
        resMap.put("补丁服务器查询结果", "Patch server query result");
        resMap.put("所有", "all");
        resMap.put("远程服务查询失败，原因：", "Query failed,reason:");
        resMap.put("是否上传", "upload flag");
        resMap.put("cq问题号", "cq id");
        resMap.put("cq名称", "cq name");
        resMap.put("cq问题描述信息", "cq discription information");
        resMap.put("是否已经下载过", "download flag");
        resMap.put("补丁id", "patch id");
        resMap.put("补丁名称", "patch name");
        resMap.put("补丁类型", "patch type");
        resMap.put("补丁所属模块", "patch module");
        resMap.put("补丁对应产品版本", "product version");
        resMap.put("补丁描述信息", "patch discription information");
        resMap.put("补丁上传时间", "time of patch upload");
        resMap.put("补丁文件下载路径", "patch file download path");
        resMap.put("查询结果", "query result");
        resMap.put("没有补丁服务器的连接地址", "No patch server ip address");
        resMap.put("正在下载补丁", "Downloading");
        resMap.put("成功下载补丁", "Download success");
        resMap.put("下载 补丁", "Download");
        resMap.put("失败,原因：", "failure,reason:");
        resMap.put("正在上传补丁", "Uploading");
        resMap.put("补丁服务器", "Patch server");
        resMap.put("正在上传补丁", "Uploading");
        resMap.put("成功", "success");
        resMap.put("上传补丁", "Upload");
        resMap.put("失败：已经存在相同id补丁", "failed:exsit the same patch");
        resMap.put("失败:补丁格式不对", "failed:patch format error");
        resMap.put("失败:", "failure:");
        resMap.put("正在回写补丁", "Updating patch ");
        resMap.put("状态", " state");
        resMap.put("回写补丁", "Update ");
        resMap.put("失败,原因：", " failed,reason:");
        resMap.put("本地上传", "Local upload");
        resMap.put("检测补丁与下面的补丁的冲突，如打上补丁有问题，请回滚该补丁！", "Conflict with the following patch,such as patch has a problem,please roll back the patch");
        resMap.put("补丁id：", "patch id:");
        resMap.put("补丁名称：", "patch name:");
        resMap.put("冲突资源为：", "conflict resource:");
        resMap.put("补丁来源", "Patch source");
        resMap.put("是否同步生产系统", "Synchronization product system");
        resMap.put("是否验证", "Test state");
        resMap.put("应用时间", "Apply time");
        resMap.put("搜索的关键字", "Search keys");
        resMap.put("应用的数据库类型", "Can Applied DB");
        resMap.put("补丁版本", "Patch version");
        resMap.put("适用的中间件", "Can Applied Middleware");
        resMap.put("验证结果", "Test result");
        resMap.put("未验证", " No test");
        resMap.put("验证通过", " Test success");
        resMap.put("验证失败", " Test failed");
        resMap.put("同步到生产系统", "Synchronization product system");
        resMap.put("补丁格式不对", " Error Patch Format");
        resMap.put("补丁查询", "Patch query");
        resMap.put("项目id：", "Project id:");
        resMap.put("正在保存补丁", "Saveing");
        resMap.put("补丁已经下载到", "Patch download to ");
        resMap.put("保存补丁", " Save patch");
        resMap.put("失败：", " failed");
        resMap.put("选择补丁文件保存路径", "Choose patch file save path");
        resMap.put("地址：", "Patch server address:");
        resMap.put("没有配置补丁存储数据库信息", "No saving patch db information");
        resMap.put("补丁存储数据库配置", "Patch storage database configuration");

        // Patch database settings. "密码：" gets its final value "Password:" here. "名称：" is a
        // separate key from the bare "名称" and gives "DBname:".
        resMap.put("数据库类型：", "Db type");
        resMap.put("请输入数据库ip", "Please enter db ip");
        resMap.put("请输入数据库 端口", "Please enter db port");
        resMap.put("请输入数据库名称", "Please enter db name");
        resMap.put("请输入数据库的用户名", "Please enter db username");
        resMap.put("请输入补丁服务器的查询地址", "Please enter patch server query address");
        resMap.put("请输入补丁服务器的端口号", "Please enter patch server port");
        resMap.put("请输入补丁服务器的下载地址", "Please enter patch down address");
        resMap.put("请输入补丁服务器的更新地址", "Please enter patch update address");
        resMap.put("端口号：", "Port:");
        resMap.put("名称：", "DBname:");
        resMap.put("用户名：", "Username:");
        resMap.put("密码：", "Password:");

        //系统配置
        resMap.put("是否测试系统：", "Is test system:");
        resMap.put("生产系统NMC的IP：", "Produce System Nmc ip:");
        resMap.put("系统配置", "System configuration");
        resMap.put("项目ID配置", "Project id configuration");
        resMap.put("项目ID：", "Project ID:");
        resMap.put("生产系统的ID可以点查询按钮自动生成，测试系统的ID必须输入和生产系统一样的ID", "Production system can generate project id by read button,test system must input the production system id");
        resMap.put("管理员账号：", "Admin account:");
        resMap.put("补丁服务器配置", "Patch server configuration");
        resMap.put("服务器ip:", "Server ip:");
        resMap.put("读取", "Load");
        resMap.put("没有获取到产品标识id，请手动输入产品标识id,测试系统产品标识必须和生产系统的标识一样", "No project id.Please input the production system id");
        resMap.put("补丁服务配置", "Patch server configuration");
        resMap.put("下载详细信息", "Download detail message");
        resMap.put("您还没有配置补丁数据库的相关信息,请先配置补丁数据库的相关信息", "No Patch Db Information,Please Config Db Information firstly");
        resMap.put("连接测试", "Connect Test");

        //网络测试
        resMap.put("NMC服务的IP地址:", "The IP address of NMC service center:");
        resMap.put("上行流量（默认0bytes）:", "Upload trffic(default 0 bytes)");
        resMap.put("下行流量（默认0bytes）:", "Download trffic(default 0 bytes)");
        resMap.put("调用次数(默认1次):", "Call times(default 1)");
        resMap.put("间隔时间（默认0ms）", "Interval time(default 0 ms)");
        resMap.put("网络测试", "Network testing");
        resMap.put("测试参数", "Test parameters");
        resMap.put("上行流量", "Upload trffic");
        resMap.put("调用次数", "Call times");
        resMap.put("次", " times");
        resMap.put("下行流量", "Download traffic");
        resMap.put("调用间隔", "Call interval");
        resMap.put("日志保存至本地", "Log saved to local");
        resMap.put("明细信息显示条数", "The number of detail informations");
        resMap.put("日志刷新间隔", "Interval of log refresh");
        resMap.put("执行结果", "Result");
        resMap.put("失败", "Fail");
        //网络测试执行结果界面
        resMap.put("发送时间", "Send cost");
        resMap.put("发送时间=", "Send time=");
        resMap.put("接收时间", "Receive time");
        resMap.put("  接收时间=", "  Receive time");
        resMap.put("  上行流量=", "  Upload traffic=");
        resMap.put("  下行流量=", "  Download traffic=");
        resMap.put("  耗时=", "  Cost time=");
        resMap.put("间隔时间", "Interval");
        resMap.put("  时间间隔=", "  Interval=");
        resMap.put("成功", "Success");
        resMap.put("标识", "");
        resMap.put("统计结果：", "Statistical results");
        resMap.put("开始时间=", "Start time=");
        resMap.put("结束时间=", "End time=");
        resMap.put("总耗时", "Total time");
        resMap.put("失败总耗时", "Failed cost time=");
        resMap.put("单次上行流量", "Single Upload Traffic Volume");
        resMap.put("单次下行流量", "Single download traffic");
        resMap.put("上行流量总计", "Total upload traffic");
        resMap.put("下行流量总计", "Total download traffic");
        resMap.put("连接次数", "Number of Connection Times");
        resMap.put("成功次数", "The number of successful");
        resMap.put("失败次数", "The number of failures");
        resMap.put("失败比例", "Failure rates");
        resMap.put("最长耗时", "Longest time cost");
        resMap.put("最短耗时", "Shortest Time Usage");
        resMap.put("平均每次耗时", "The average time of per time");
        resMap.put("平均成功耗时", "The average time of total success time");
        resMap.put("平均失败耗时", "The average time of total failer time");

        //远程调用
        resMap.put("-远程调用明细","-detail info of remote call");
        resMap.put("统计","Statistic");
        resMap.put("日志目录","Log path");
        resMap.put("信息显示条数","The number of information shows");
        //UBD日志
        resMap.put("请先配置UBD的数据源信息!","Please set UBD datasource firstly!");
        resMap.put("新增","Add");
        resMap.put("查询","Query");
        resMap.put("删除", "Delete");
        resMap.put("没有查到数据","No Data");
        resMap.put("请选择一行要删除的概要信息","Please select a data for deleting!");
        resMap.put("确定删除?","Confirm to delete?");
        resMap.put("删除失败,错误代码","Delete failure,the error code is:");
        resMap.put("删除成功!","Delete success!");
        resMap.put("业务操作","busiaction");
        resMap.put("调用方法","remoteCallMethod");
        resMap.put("耗时","costtime");
        resMap.put("sql耗时","sqlcosttime");
        resMap.put("sql数量","sqlnum");
        resMap.put("结果集","readrownum");
        resMap.put("读结果集耗时","readresulttime");
        resMap.put("上行流量","readfromclientbytes");
        resMap.put("下行流量","writetoclientbytes");
        resMap.put("上行网络耗时","readfromclienttime");
        resMap.put("下行网络耗时","writetoclienttime");
        resMap.put("未关闭连接数","notclosedconnectioncount");
        resMap.put("事务数","cc");
        resMap.put("访问Master次数","cm");
        resMap.put("耗时","costtime");
        resMap.put("结果集","rownum");
        resMap.put("远程调用次数","remotecall");
        resMap.put("UBD版本","UBD version");
        resMap.put("环境配置","App param");
        resMap.put("测试场景","Test case");
        resMap.put("版本说明","Product version");
        resMap.put("概要","Summary");
        resMap.put("远程调用","RemoteCall");
        resMap.put("新增UBD","Add Ubd");
        resMap.put("日志目录：","Log Path:");
        resMap.put("浏览","Browse");
        resMap.put("请选择要导入的日志目录","Please select log path");
        resMap.put("必须包含服务器端日志!","Must have server log");
        resMap.put("正在新增UBD，请稍后......","Adding Ubd,please waiting");
        resMap.put("新增成功","Add Ubd success!");
        resMap.put("新增失败","Add Ubd failure");
        resMap.put("新增失败，错误代码：","Add Ubd Failure,the error code:");
        resMap.put("选择导入日志文件目录","Please select log path");
        resMap.put("业务操作：","Busiaction:");
        resMap.put("请输入要查询的业务操作！","Please insert busiaction!");

    }

    /**
     * Returns the internal table itself, not a copy, so a caller that modifies it changes later
     * getRes results. The cast succeeds because initResMap assigns a HashMap. When lang is not
     * "en", the table was never built and this returns null.
     */
    public HashMap<String, String> getResMap() {
        return (HashMap<String, String>) this.resMap;
    }

    /**
     * Prints every entry as key, tab and value, in HashMap iteration order rather than insertion
     * order. Each duplicated key appears once, with its final value. The table exists only when
     * the JVM runs with clang set to en.
     */
    public static void main(String ary[]) {

        HashMap<String, String> map = LangResUtil.getInstance().getResMap();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            System.out.println(entry.getKey() + "\t" + entry.getValue());
        }
    }
}
