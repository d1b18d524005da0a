package nc.ui.pub;

/**
 * 功能窗口标记：按钮栏在它上面注册快捷键。
 */
public interface IFuncWindow {
}
