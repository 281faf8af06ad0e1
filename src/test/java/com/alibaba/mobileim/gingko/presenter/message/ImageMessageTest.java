package com.alibaba.mobileim.gingko.presenter.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.imserver.HttpApiServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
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
 * its URL, and the receiver downloads the same picture from there.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageMessageTest {

    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    @BeforeClass
    public static void startServer() throws Exception {
        HttpApiServer.start();
    }

    @Test
    public void imageSentByOneIsDownloadedByTheOther() throws Exception {
        SignedIn.channel("cnhhupaneve", "pe", new Inbox());
        IWangXinAccount amy = SignedIn.app("amy", "pa");
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0xFF0000);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        ImageIO.write(image, "png", picture);

        final Message message = (Message) YWMessageChannel.createImageMessage(picture.getPath(), picture.getPath(), 4, 3,
                (int) picture.length(), "png");
        new MessagePresenter().sendP2PMessage(amy.getWXContext(), "cnhhupaneve", message, new IWxCallback() {
            public void onSuccess(Object... result) {
                events.add("sent");
            }

            public void onError(int code, String info) {
                events.add("error " + code);
            }

            public void onProgress(int progress) {
            }
        });

        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.size() >= 2;
            }
        });
        String first = events.poll();
        String second = events.poll();
        String url = "sent".equals(first) ? second : first;
        assertTrue(first + " / " + second, "sent".equals(first) || "sent".equals(second));
        assertTrue(url, url.startsWith(HttpApiServer.getInstance().url()));
        assertEquals(url, message.getContent());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), HttpChannel.getInstance().downloadFile(url, null));
    }

    private class Inbox implements IP2PMessageCallback {
        public boolean onPushMessage(String contactId, List<IMsg> msgs, boolean dingdong) {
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
