/*
 * Binder stub of the command service. Each of the four command calls looks up the handler for the
 * bundle and posts the matching handler method to the service's handler, so the work runs there
 * rather than on the calling thread. Commands with no handler are dropped. Callback registration
 * goes to the service's remote listener list, and null callbacks are ignored.
 */
package unnamed;

import android.os.Bundle;

import com.alibaba.mobileim.service.IWxCallBack;
import com.alibaba.mobileim.service.IWxCommandService;
import com.alibaba.mobileim.service.WxCommandService;

/**
 * 命令服务的Binder：每条命令交给调用方的处理者，在主线程执行；回调按调用方登记
 */
public class WxCommandServiceStub extends IWxCommandService.Stub {

    private final WxCommandService mService;

    public WxCommandServiceStub(WxCommandService service) {
        mService = service;
    }

    /**
     * op selects the method: 0 run, 1 cancel, 2 query, any other value stop. The handler is
     * resolved on the calling thread, before posting.
     */
    private void post(final Bundle data, final int op) {
        final CommandHandler handler = mService.getCommandHandler(data);
        if (handler == null) {
            // Dropped with no error reported to the caller.
            return;
        }
        mService.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (op == 0) {
                    handler.run(data);
                } else if (op == 1) {
                    handler.cancel(data);
                } else if (op == 2) {
                    handler.query(data);
                } else {
                    handler.stop(data);
                }
            }
        });
    }

    @Override
    public void runCommand(Bundle data) {
        post(data, 0);
    }

    @Override
    public void cancelCommand(Bundle data) {
        post(data, 1);
    }

    @Override
    public void queryCommand(Bundle data) {
        post(data, 2);
    }

    @Override
    public void stopCommand(Bundle data) {
        post(data, 3);
    }

    @Override
    public void registerCallBack(IWxCallBack callBack, Bundle data) {
        if (callBack != null) {
            mService.mRemoteListeners.register(callBack, data);
        }
    }

    @Override
    public void unregisterCallBack(IWxCallBack callBack, Bundle data) {
        if (callBack != null) {
            // Only the callback identifies the entry to remove; the bundle is not used.
            mService.mRemoteListeners.unregister(callBack);
        }
    }
}
