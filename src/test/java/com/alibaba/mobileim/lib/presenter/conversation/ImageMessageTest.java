/*
 * Checks that a picture sent in a chat reaches the other account as the same picture. One account
 * is signed in on the channel with an Inbox callback. Another signs in to the app and sends it a
 * 4×3 PNG with one red pixel. Inbox puts the first pushed message's content on the shared events
 * queue, which the test reads as the picture's URL. That URL must point at the HTTP API server
 * started before the tests, and a network image view must then load it with the same size and
 * pixels.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.imserver.HttpApiServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An image message: the sender's picture is uploaded to the HTTP API server, the message carries
 * its URL, and the receiver's chat shows the same picture from there.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageMessageTest {

    /**
     * Inbox adds to this queue from a callback thread while the test thread polls it;
     * LinkedBlockingQueue is a concurrent queue, so the two threads can share it without extra
     * locking.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    /**
     * Runs once for the class, so every test in it shares one server, whose url() the sent
     * picture's URL is checked against.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        HttpApiServer.start();
    }

    @Test
    public void imageSentFromAChatIsTheSamePictureForTheOther() throws Exception {
        // The receiving account: passing Inbox here means messages pushed to it are recorded in
        // events.
        SignedIn.channel("cnhhupaneve", "pe", new Inbox());
        SignedIn.app("amy", "pa");
        // The image is black everywhere except pixel (1,1), which is set to pure red; the last
        // asserts read back exactly these two colors.
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0xFF0000);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        ImageIO.write(image, "png", picture);

        // as the chat's send does it: the conversation's sender (the picture is uploaded first)
        YWMessage message = YWMessageChannel.createImageMessage(picture.getPath(), picture.getPath(), 4, 3,
                (int) picture.length(), "png");
        // The message is sent with a null callback, so the test learns of delivery only through
        // the receiver's Inbox.
        WangXinApi.getInstance().getIMKit().getConversationService().getConversationCreater()
                .createConversationIfNotExist("eve").getMessageSender().sendMessage(message, 120, null);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !events.isEmpty();
            }
        });
        String url = events.poll();
        // The message content must begin with the server's base URL rather than being the local
        // file path given to createImageMessage, which shows the picture was uploaded before
        // sending.
        assertTrue(url, url.startsWith(HttpApiServer.getInstance().url()));

        // the other side's chat draws the message's picture with its image view, from that URL
        final WXNetworkImageView view = new WXNetworkImageView(RuntimeEnvironment.getApplication());
        view.setImageUrl(url, false, false, 100);
        // Until the download finishes, the drawable may be null or of another type; instanceof is
        // false for null, so the wait lasts until a real bitmap is set.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getDrawable() instanceof BitmapDrawable;
            }
        });
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // getPixel returns ARGB, so the red stored as 0xFF0000 with no alpha reads back opaque as
        // 0xFFFF0000, and an untouched pixel reads back as opaque black 0xFF000000.
        assertEquals(4, shown.getWidth());
        assertEquals(0xFFFF0000, shown.getPixel(1, 1));
        assertEquals(0xFF000000, shown.getPixel(0, 0));
    }

    /**
     * Only onPushMessage records anything; every other callback is ignored, and onPushMessages
     * returns false.
     */
    private class Inbox implements IP2PMessageCallback {
        public boolean onPushMessage(String contactId, List<IMsg> msgs, boolean dingdong) {
            // Only the first message of a pushed batch is recorded, and only its content string.
            events.add(msgs.get(0).getContent());
            return true;
        }

        public boolean onPushMessages(Map<String, List<IMsg>> msgs, boolean dingdong) {
            return false;
        }

        public void onPushSyncContactMsg(String contactId, IMsg msg, boolean dingdong) {
        }

        public void onInputStatus(byte status, String contactId) {
        }

        public void onReadTime(String contactId, int readTime) {
        }

        public void onReadTimes(List<IReadedNotify> readTimes, boolean self) {
        }

        public void onMsgReallyReaded(List<IMsg> msgs, String contactId) {
        }

        public void onNeedAuthCheck(long authId, String senderId, String receiverId) {
        }

        public void onMsgFilter(long filterType, String filter) {
        }

        public void onMsgSecurity(long securityType, String details, List<String> keywords, int otherConditions) {
        }

        public void onConversationAccountChanged(String conversationId) {
        }
    }
}
