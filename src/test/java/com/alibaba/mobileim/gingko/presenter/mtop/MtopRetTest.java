/*
 * Parses gateway JSON with TopApiResponse.edcode, then runs MtopServiceUtil's success and session
 * checks on the parsed ret list and on lists built by hand.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taobao.cli.vo.TopApiResponse;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How a gateway answer is read: TopApiResponse keeps ret and data as text, and the ret checks match codes inside it.
 */
@RunWith(RobolectricTestRunner.class)
public class MtopRetTest {

    @Test
    public void successAnswerIsReadWithItsData() {
        TopApiResponse rsp = new TopApiResponse().edcode(
                "{\"api\":\"mtop.bots.market.query\",\"v\":\"1.0\",\"ret\":[\"SUCCESS::ok\"],\"data\":{\"result\":[]}}");
        assertEquals("mtop.bots.market.query", rsp.getApi());
        // data comes back as the JSON text of the object, not as a parsed value.
        assertEquals("{\"result\":[]}", rsp.getData());
        assertTrue(MtopServiceUtil.isRetSuc(rsp.getRet()));
        assertFalse(MtopServiceUtil.isSidInvalid(rsp.getRet()));
    }

    @Test
    public void errorCodesAreFoundAndNothingElseCountsAsSuccess() {
        TopApiResponse rsp = new TopApiResponse().edcode("{\"ret\":[\"ERR_SID_INVALID::expired\"]}");
        assertFalse(MtopServiceUtil.isRetSuc(rsp.getRet()));
        assertTrue(MtopServiceUtil.isSidInvalid(rsp.getRet()));
        // A lowercase "success" does not count, and empty or null entries are passed over without
        // an exception.
        assertFalse(MtopServiceUtil.isRetSuc(Arrays.asList("", null, "success")));
        // A null list counts as no success and does not throw.
        assertFalse(MtopServiceUtil.isRetSuc(null));
    }
}
