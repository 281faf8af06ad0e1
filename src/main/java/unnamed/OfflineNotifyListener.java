/*
 * Callback contract for one contact operation notification delivered as a packed message.
 */
package unnamed;

import com.alibaba.mobileim.itfpack.MimscPacker.NotifyContactOperate;

/**
 * 联系人操作通知
 */
public interface OfflineNotifyListener {

    void onContactOperate(NotifyContactOperate notify);
}
