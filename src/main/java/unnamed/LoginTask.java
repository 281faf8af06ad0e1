/*
 * Runnable that performs one mtop login on whatever thread runs it, passing the form values and
 * callback to MtopServiceManager.login. A JSON parsing failure is printed and reported to the
 * callback as code 0.
 */
package unnamed;

import com.alibaba.mobileim.mtop.MtopServiceManager;

import org.json.JSONException;

/**
 * 在后台线程做mtop登录
 */
public class LoginTask implements Runnable {

    private final MtopServiceManager mManager;
    private final String mUsername;
    private final String mPassword;
    private final String mQrsig;
    private final String mCheckcode;
    private final LoginCallback mCallback;

    public LoginTask(MtopServiceManager manager, String username, String password, String qrsig,
            String checkcode, LoginCallback callback) {
        mManager = manager;
        mUsername = username;
        mPassword = password;
        mQrsig = qrsig;
        mCheckcode = checkcode;
        mCallback = callback;
    }

    @Override
    public void run() {
        try {
            mManager.login(mUsername, mPassword, mQrsig, mCheckcode, mCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            // With a null callback the failure is only printed.
            if (mCallback != null) {
                mCallback.onFail(0);
            }
        }
    }
}
