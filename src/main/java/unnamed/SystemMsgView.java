/*
 * View contract driven by the system message presenter: the title, then the start and end of a
 * refresh.
 */
package unnamed;

/**
 * 系统消息小秘书界面
 */
public interface SystemMsgView {

    void setTitleText(String title);

    /**
     * 开始刷新
     */
    void onProcess();

    /**
     * 刷新结束
     */
    void finishProcess();
}
