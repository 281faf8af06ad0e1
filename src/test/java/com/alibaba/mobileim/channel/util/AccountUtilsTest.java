/*
 * Checks the id helpers on ids with and without the leading "cnhhupan" or "cntaobao" prefix:
 * shortening an id, reading its prefix, and swapping one prefix for the other.
 */
package com.alibaba.mobileim.channel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Account ids carry an 8-character site prefix that the contact and login code strips and swaps.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountUtilsTest {

    @Test
    public void shortIdDropsThePrefixOnlyWhenThereIsOne() {
        assertEquals("alice", AccountUtils.getShortUserID("cnhhupanalice"));
        // A 12-character id with no known prefix comes back whole, so length alone does not
        // trigger the cut.
        assertEquals("123456789012", AccountUtils.getShortUserID("123456789012"));
        // An id that is nothing but the prefix is not cut to an empty string, and it has no prefix
        // to report, so the next check expects null.
        assertEquals("cnhhupan", AccountUtils.getShortUserID("cnhhupan"));
        assertEquals("cnhhupan", AccountUtils.getPrefixFromUserId("cnhhupanalice"));
        assertNull(AccountUtils.getPrefixFromUserId("cnhhupan"));
    }

    @Test
    public void taobaoAndHupanIdsSwapOnlyTheirOwnPrefix() {
        assertEquals("cnhhupanbob", AccountUtils.tbIdToHupanId("cntaobaobob"));
        assertEquals("cntaobaobob", AccountUtils.hupanIdToTbId("cnhhupanbob"));
        // An id with some other prefix is returned unchanged.
        assertEquals("cnpublicbob", AccountUtils.tbIdToHupanId("cnpublicbob"));
        // Only the leading prefix is swapped; a "cntaobao" later in the id is left as it is.
        assertEquals("cnhhupancntaobao", AccountUtils.tbIdToHupanId("cntaobaocntaobao"));
    }
}
