package com.alibaba.mobileim.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.imserver.ImServer;
import com.alibaba.mobileim.model.AppManager;
import com.aliyun.mobile.imservice.IMService;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older version's screens on its own IM service, whose native library is shadowed and talks to
 * the IM server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OldVersionTest {

    @Before
    public void bindTheImService() {
        // the host starts no bound service by itself: the service is created and handed to bindService
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(IMService.class.getName()).setPackage(app.getPackageName());
        IMService service = Robolectric.setupService(IMService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, IMService.class), service.onBind(intent));
        AppManager.Exit();
    }

    @Test
    public void launcherSignsInThroughTheOldService() throws Exception {
        LoginActivity login = signIn("oldalice", "pa");
        assertEquals(ListTab.class.getName(), started(login).getComponent().getClassName());
        assertEquals(ImServer.LOGINED, ImServer.getInstance().loginState("cntaobaooldalice"));
        assertEquals(2, AppManager.aliwwInstance.mLoginStatus);
    }

    /** the old launcher opens the old sign-in, which signs the account in */
    static LoginActivity signIn(String name, String password) throws Exception {
        WWLauncherActivity launcher = Robolectric.buildActivity(WWLauncherActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(launcher)).setup().get();
        ((EditText) login.findViewById(R.id.login_user_name_edittext)).setText(name);
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
        login.findViewById(R.id.login_login_button).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return AppManager.aliwwInstance != null && AppManager.aliwwInstance.mLoginStatus == 2;
            }
        });
        return login;
    }

    static Intent started(final Activity from) throws Exception {
        return await(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(from).getNextStartedActivity();
            }
        });
    }

    /** runs the main looper (and its clock) until the condition holds */
    static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        fail("condition not met");
        return null;
    }
}
