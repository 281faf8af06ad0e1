/*
 * Drives the multi-image viewer in Robolectric with a serialized list of pictures and checks what
 * it shows. Each test builds the same intent: a Bundle holds a MulitImageVO under MULIT_IMAGE_VO,
 * that Bundle is put as an extra under the same key, and the activity is taken through its full
 * lifecycle with setup(). The first test signs in through the login service and writes two small
 * PNG files, so the pager has real files to show. The other two sign in through SignedIn.app and
 * give one picture whose file is never written.
 */
package com.alibaba.mobileim.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ali.user.mobile.login.LoginService;
import com.ali.user.mobile.login.LoginType;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.base.MulitImageVO;
import com.alibaba.mobileim.gingko.model.base.PicViewObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A chat's two images open in the multi-image viewer, which pages from the first to the second
 * and stays open when an image is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class WXMultiImageActivityTest {

    @Test
    public void twoImagesPageInTheViewer() throws Exception {
        // External storage reads as mounted for the whole test, from before sign-in starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginService.dispatch(LoginService.login("imageviewer", "secret", LoginType.TAOBAO_ACCOUNT), null);
        // Polls for the signed-in account at most 200 times with a 50 ms sleep each, so sign-in
        // gets about 10 seconds. Idling the main looper on each pass runs whatever the login
        // posted there; without it the account could not appear.
        for (int i = 0; i < 200 && WangXinApi.getInstance().getAccount() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<PicViewObject> pics = new ArrayList<PicViewObject>();
        // Two 8×8 ARGB bitmaps are compressed to pic0.png and pic1.png in the cache directory,
        // with ids 100 and 101. Each file's absolute path is both the full and the preview URL,
        // and the stream is closed before the viewer opens so each file is complete.
        for (int i = 0; i < 2; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + i + ".png");
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            PicViewObject pic = new PicViewObject();
            pic.setPicId(100 + i);
            pic.setPicType(1);
            pic.setPicUrl(file.getAbsolutePath());
            pic.setPicPreViewUrl(file.getAbsolutePath());
            pics.add(pic);
        }
        Bundle bundle = new Bundle();
        // The VO is serialized into the inner Bundle, and that Bundle, not the VO, becomes the
        // intent extra.
        bundle.putSerializable(WXMultiImageActivity.MULIT_IMAGE_VO, new MulitImageVO(0, pics));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXMultiImageActivity.class);
        intent.putExtra(WXMultiImageActivity.MULIT_IMAGE_VO, bundle);

        WXMultiImageActivity viewer = Robolectric.buildActivity(WXMultiImageActivity.class, intent).setup().get();
        assertFalse(viewer.isFinishing());
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.multi_image_viewpager);
        TextView page = (TextView) viewer.findViewById(R.id.multi_image_textview);
        // With two pictures the adapter holds two pages, and the counter must read "1/2" on the
        // first.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1/2", page.getText().toString());

        // Moving to index 1 and then idling the main looper lets the page-change work run, after
        // which the counter must read "2/2".
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", page.getText().toString());
    }

    @Test
    public void aTapOnAnImageKeepsTheViewerOpen() throws Exception {
        SignedIn.app("imagetap", "secret");
        PicViewObject pic = new PicViewObject();
        pic.setPicId(200);
        pic.setPicType(1);
        // Only a path is set, with no preview URL and no file written there, so the tap lands on a
        // picture with nothing behind it.
        pic.setPicUrl(new File(RuntimeEnvironment.getApplication().getCacheDir(), "tapped.png").getAbsolutePath());
        List<PicViewObject> pics = new ArrayList<PicViewObject>();
        pics.add(pic);
        Bundle bundle = new Bundle();
        bundle.putSerializable(WXMultiImageActivity.MULIT_IMAGE_VO, new MulitImageVO(0, pics));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXMultiImageActivity.class);
        intent.putExtra(WXMultiImageActivity.MULIT_IMAGE_VO, bundle);

        WXMultiImageActivity viewer = Robolectric.buildActivity(WXMultiImageActivity.class, intent).setup().get();
        // onSingleTouch is called directly in place of a real tap, and the viewer must not start
        // finishing afterwards.
        viewer.onSingleTouch();
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void selectModeOpensWithNothingCheckedWhenNoneIsGiven() throws Exception {
        SignedIn.app("imageselect", "secret");
        PicViewObject pic = new PicViewObject();
        pic.setPicId(300);
        pic.setPicType(1);
        pic.setPicUrl(new File(RuntimeEnvironment.getApplication().getCacheDir(), "chosen.png").getAbsolutePath());
        List<PicViewObject> pics = new ArrayList<PicViewObject>();
        pics.add(pic);
        Bundle bundle = new Bundle();
        bundle.putSerializable(WXMultiImageActivity.MULIT_IMAGE_VO, new MulitImageVO(0, pics));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXMultiImageActivity.class);
        intent.putExtra(WXMultiImageActivity.MULIT_IMAGE_VO, bundle);
        // Select pick mode is requested while no selection extra is given; the test only checks
        // that the viewer doesn't finish at once.
        intent.putExtra(WXMultiImageActivity.MULIT_IMAGE_PICK_MODE, WXMultiImageActivity.MULIT_IMAGE_PICK_MODE_SELECT);

        WXMultiImageActivity viewer = Robolectric.buildActivity(WXMultiImageActivity.class, intent).setup().get();
        assertFalse(viewer.isFinishing());
    }
}
