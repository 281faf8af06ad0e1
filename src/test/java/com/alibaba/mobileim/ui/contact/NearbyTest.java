/*
 * Tests people-nearby searches made through the IM server. In each, another account first searches
 * from almost the same point. The location test enables GPS, confirms the dialog the screen opens
 * and then feeds a fix. The shake test registers an accelerometer before the screen starts and
 * then sends a series of readings. The search helper waits until the other account's search is
 * answered, and found waits for the first list row and returns its shown name.
 */
package com.alibaba.mobileim.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.common.lbs.LBSManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * People nearby, found through the IM server: by the place that the location service gives, and
 * by shaking the phone at the same time as someone else.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    /** the location service is kept once a process; an earlier test's holds an earlier application's */
    @Before
    public void freshLocationService() {
        // Clearing the static field makes the next use create an instance for this test's
        // application.
        ReflectionHelpers.setStaticField(LBSManager.class, "sInstance", null);
    }

    @Test
    public void userWhoSearchedNearbyIsFound() throws Exception {
        // The other account searches before this user signs in, so its entry is on the server when
        // the app searches.
        search(SignedIn.channel("cnhhupanneighbour", "pw"), WXType.WXLatentContactType.lbsNeighbour);
        SignedIn.app("lbsuser", "pw");
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the screen starts, so the provider is on when the screen asks for
        // updates.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        FriendFindByLBSActivity nearby = Robolectric.buildActivity(FriendFindByLBSActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper after the dialog's positive click lets the click's work finish
        // before any location arrives.
        ShadowLooper.idleMainLooper();
        // The fix is 0.0001 degree from the other account's point in each coordinate, and the test
        // expects that to be near enough to find it.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2705);
        here.setLongitude(120.1005);
        shadowOf(locations).simulateLocation(here);

        assertEquals("neighbour", found((ListView) nearby.findViewById(R.id.friendlist)));
    }

    @Test
    public void shakingAtTheSameTimeFindsTheOther() throws Exception {
        search(SignedIn.channel("cnhhupanshaker", "pw"), WXType.WXLatentContactType.lbsOneKey);
        SignedIn.app("shakeuser", "pw");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The sensor must exist before the screen starts, so the accelerometer can be found when
        // the screen opens.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        FriendFindByShakeActivity shake = Robolectric.buildActivity(FriendFindByShakeActivity.class).setup().get();
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The first reading is zero on every axis, and the next three are 40 on every axis.
        float[][] moves = {{0, 0, 0}, {40, 40, 40}, {40, 40, 40}, {40, 40, 40}}; // still, a jolt, still, still
        long[] pauses = {60, 60, 600, 0};
        for (int i = 0; i < moves.length; i++) {
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, moves[i]).build());
            // Each event is followed by a real sleep of 60, 60, 600 and 0 ms, about 720 ms in all,
            // so time passes between readings as it would on a device.
            Thread.sleep(pauses[i]);
        }

        assertEquals("shaker", found((ListView) shake.findViewById(R.id.friendlist)));
    }

    /** another user's search from the same place */
    private static void search(EgoAccount other, WXType.WXLatentContactType type) throws Exception {
        final boolean[] answered = new boolean[1];
        // Success and error both set the flag, so the wait ends on any answer. The two coordinates
        // given are the point the simulated fix is placed next to.
        SocketChannel.getInstance().searchLatentContact(other, new com.alibaba.mobileim.channel.event.IWxCallback() {
            public void onSuccess(Object... result) {
                answered[0] = true;
            }

            public void onError(int code, String info) {
                answered[0] = true;
            }

            public void onProgress(int progress) {
            }
        }, type, 120.1006, 30.2706, 10);
        SignedIn.waitFor(() -> answered[0]);
    }

    /**
     * Waits for at least one row and reads the first item as a contact, so the expected account
     * must be the first row.
     */
    private static String found(ListView list) throws Exception {
        SignedIn.waitFor(() -> list.getAdapter().getCount() > 0);
        return ((IWxContact) list.getAdapter().getItem(0)).getShowName();
    }
}
