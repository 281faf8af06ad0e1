/*
 * Two-step contract for a finished request: the result notification, then dismissal of any
 * progress indicator.
 */
package unnamed;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

/**
 * 一次请求的结果：应答（失败时为null）与进度的结束
 */
public interface RequestListener {

    void reqStateNotify(Packer response, boolean success);

    void cancelProgress();
}
