/*
 * Robolectric tests in which account A, signed in on the app, picks a message kind on its chat
 * screen, and account B, signed in at channel level, receives it. Each test calls open, which
 * signs A in, signs B in through the ChatTest field b and opens A's chat with B. ChatTest.await
 * then takes B's message from b.received, and the test checks its subtype and content: the smiley
 * text, the image's bytes or the voice bytes, the last two fetched from the message's URL. The
 * voice test swaps MediaRecorder for the Microphone shadow, so the recording holds bytes the test
 * knows in advance.
 */
package com.alibaba.mobileim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.mobileim.ui.multi.lightservice.MultiPickGalleryActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The message kinds that the chat's reply bar offers to the app's accounts, each chosen on A's chat
 * screen as a user taps it and received by B at channel level. The reply bar offers fast replies
 * to seller accounts only and no file message, so neither has a test here.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageKindsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own ChatTest, and its
     * received queue holds only what that test's B receives.
     */
    private final ChatTest b = new ChatTest();

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the class; each test then uses its own pair of account
        // names.
        HttpApiServer.start();
    }

    @Test
    public void smileyFromTheFacePanelReachesTheOther() throws Exception {
        Activity chat = open("facea", "faceb");
        chat.findViewById(R.id.face_button).performClick();
        ViewPager panel = (ViewPager) chat.findViewById(R.id.outer_view_pager);
        // The pager may get its adapter after the click returns; this polls up to 150 times 100
        // ms, running the looper each time, and then carries on either way.
        for (int i = 0; i < 150 && panel.getAdapter() == null; i++) {
            ChatTest.idle();
            Thread.sleep(100);
        }
        // The test expects the view under id 0 in the panel to insert the first entry of
        // aliwx_smiley_shortcuts.
        tap(panel.findViewById(0));
        chat.findViewById(R.id.chat_send).performClick();
        IMsg message = ChatTest.await(b.received);
        // A smiley is expected to arrive as subtype 0, with the shortcut text itself as its
        // content.
        assertEquals(0, message.getSubType());
        assertEquals(chat.getResources().getStringArray(R.array.aliwx_smiley_shortcuts)[0], message.getContent());
    }

    @Test
    public void aHeldDeleteInTheFacePanelStopsWhenThePagerTakesTheTouch() throws Exception {
        Activity chat = open("dela", "delb");
        // 36 characters with the cursor at the end, so each delete removes from the end.
        String typed = "abcdefghijklmnopqrstuvwxyz0123456789";
        EditText input = (EditText) chat.findViewById(R.id.chat_inputtext);
        input.setText(typed);
        input.setSelection(typed.length());
        chat.findViewById(R.id.face_button).performClick();
        ViewPager panel = (ViewPager) chat.findViewById(R.id.outer_view_pager);
        for (int i = 0; i < 150 && panel.getAdapter() == null; i++) {
            ChatTest.idle();
            Thread.sleep(100);
        }
        View delete = panel.findViewById(R.id.deleteButton);
        long time = SystemClock.uptimeMillis();
        // The press is held for 800 ms of looper time; to pass, the held key must remove at least
        // two characters, that is, leave fewer than 35.
        delete.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(800, TimeUnit.MILLISECONDS);
        // A cancel is what the view gets when a parent such as the pager takes the touch; after
        // it, 3 s more of looper time must delete nothing.
        delete.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 1, 1, 0));
        String left = input.getText().toString();
        assertTrue(left, left.length() < typed.length() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(3000, TimeUnit.MILLISECONDS);
        assertEquals(left, input.getText().toString());
    }

    @Test
    public void imageChosenFromTheAlbumReachesTheOther() throws Exception {
        Activity chat = open("albuma", "albumb");
        chat.findViewById(R.id.reply_bar_expand).performClick();
        ChatTest.idle();
        ChatTest.idle();
        // The first GridView in the window is taken as the expanded bar's items, and its first
        // item as the album entry.
        GridView items = ChatTest.find(chat.getWindow().getDecorView(), GridView.class);
        items.performItemClick(items.getChildAt(0), 0, 0);
        // The item asks for a permission; the test grants it and then calls
        // onRequestPermissionsResult itself with a single granted result.
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        shadowOf(chat).grantPermissions(asked.requestedPermissions);
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(chat).getNextStartedActivity();
        assertEquals(MultiPickGalleryActivity.class.getName(), picker.getComponent().getClassName());

        // A 4 by 3 PNG is written to the cache directory and is returned below as the picker's
        // only choice.
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0xFF0000);
        File picture = new File(chat.getCacheDir(), "album.png");
        ImageIO.write(image, "png", picture);
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(picture.getPath());
        // NEED_COMPRESS is false, and the test expects the uploaded image to equal the file byte
        // for byte.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(MultiPickGalleryActivity.RESULT_LIST, chosen)
                .putExtra(MultiPickGalleryActivity.NEED_COMPRESS, false));
        IMsg message = ChatTest.await(b.received);
        assertEquals(1, message.getSubType());
        // The message content is a URL; read fetches it so its bytes can be compared.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), read(message.getContent()));
    }

    @Test
    @Config(shadows = Microphone.class)
    public void voiceHeldOnTheRecordButtonReachesTheOther() throws Exception {
        // Mounted external storage with registered StatFs figures gives the recorder somewhere to
        // write that reports free space.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        Activity chat = open("voicea", "voiceb");
        chat.findViewById(R.id.reply_bar_record).performClick();
        View record = chat.findViewById(R.id.chat_record);
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // held: the long press starts the recorder, which keeps a recording of a second or more
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Waits up to 300 times 50 ms of real time for the shadow's start, then holds 1.1 s more
        // of real time, so the recording lasts over a second.
        for (int i = 0; i < 300 && !Microphone.recording; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(1100);
        // The up uses the current uptime, so the event ends the hold that began at down.
        record.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        IMsg message = ChatTest.await(b.received);
        assertEquals(2, message.getSubType());
        // The expected bytes are the ones Microphone.stop wrote into the recorder's output file.
        assertArrayEquals(Microphone.VOICE, read(message.getContent()));
    }

    /** A signed in on the app with a chat open to B, who is signed in at channel level. */
    private Activity open(String a, String other) throws Exception {
        // A is signed in first, then B, then A's chat with B is opened; the returned activity is
        // that chat screen.
        ChatTest.signIn(a);
        b.channelAccount(other);
        return ChatTest.openChat(other);
    }

    /**
     * A down and an up at the view's centre with one timestamp: a click with no movement or delay.
     */
    private static void tap(View view) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2, 0));
    }

    /**
     * Copies the stream into memory in chunks of 4096 bytes until read returns 0 or less.
     */
    private static byte[] read(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The host's recorder writes no file: this one leaves what the microphone heard in its output file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * The bytes that stop writes to the output file and that the voice test expects B to
         * receive.
         */
        static final byte[] VOICE = "#!AMR\n voice".getBytes();
        /**
         * Volatile, so the test's polling loop sees the flag set by start on whichever thread
         * calls it.
         */
        static volatile boolean recording;

        @Implementation
        protected void start() {
            // The superclass call keeps ShadowMediaRecorder's own state in step before the flag is
            // set.
            super.start();
            recording = true;
        }

        @Implementation
        protected void stop() {
            super.stop();
            try {
                // On stop, the file at the output path the app set is overwritten with VOICE; an
                // IOException is rethrown unchecked because stop declares none.
                Files.write(new File(getOutputPath()).toPath(), VOICE);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
