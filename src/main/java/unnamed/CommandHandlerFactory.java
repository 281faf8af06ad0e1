/*
 * Builds one handler per caller; the handler launches TransActivity with the command's data and
 * answers every command through WxCommandService's callback. It remembers the action name of the
 * last run so query can report it, and cancel or stop clear it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.mobileim.service.WxCommandService;
import com.alibaba.mobileim.ui.thirdapp.ParamConstant;
import com.alibaba.mobileim.ui.thirdapp.TransActivity;

/**
 * 为调用方创建命令处理者：命令是客户端的第三方动作（ParamConstant），交给TransActivity执行，
 * 结果回给调用方
 */
public class CommandHandlerFactory {

    public static CommandHandler create(String caller, Context context) {
        // A null caller yields no handler, so callers must check for null.
        return caller == null ? null : new TransCommandHandler(caller, context);
    }

    static class TransCommandHandler implements CommandHandler {
        private final String mCaller;
        private final Context mContext;
        /**
         * Action name of the last run; null before any run and after cancel or stop.
         */
        private String mRunning;

        TransCommandHandler(String caller, Context context) {
            mCaller = caller;
            mContext = context;
        }

        @Override
        public void run(Bundle data) {
            mRunning = data.getString(ParamConstant.ACTION_NAME);
            Intent intent = new Intent(mContext, TransActivity.class);
            intent.putExtras(data);
            // Starting an activity from a context that is not an activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            reply("run", mRunning);
        }

        @Override
        public void cancel(Bundle data) {
            mRunning = null;
            reply("cancel", null);
        }

        @Override
        public void query(Bundle data) {
            reply("query", mRunning);
        }

        @Override
        public void stop(Bundle data) {
            mRunning = null;
            reply("stop", null);
        }

        private void reply(String command, String action) {
            WxCommandService service = WxCommandService.getInstance();
            // When no service instance exists the reply is dropped.
            if (service != null) {
                Bundle result = new Bundle();
                result.putString(ParamConstant.CALLER, mCaller);
                result.putString("command", command);
                result.putString(ParamConstant.ACTION_NAME, action);
                service.fireCallBack(result);
            }
        }
    }
}
