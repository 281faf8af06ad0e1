package com.alibaba.mobileim.gingko.model.lightservice;

/**
 * A buyer's detail as the buyer detail request answers it (kept in LsUser.jsonDetail).
 */
public class LsBuyerDetail {

    public Data data;

    public static class Data {
        private String paticipateActivityCount;

        public String getPaticipateActivityCount() {
            return paticipateActivityCount;
        }
    }
}
