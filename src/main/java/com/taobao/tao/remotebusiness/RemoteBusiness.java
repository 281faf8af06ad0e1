package com.taobao.tao.remotebusiness;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;

/**
 * An mtop request of a business, with its protocol settings.
 */
public class RemoteBusiness extends MtopBuilder {

    protected RemoteBusiness(Mtop mtop, MtopRequest request, String ttid) {
        super(mtop, request, ttid);
    }
}
