/*
 * Carries a list of strings in a public field, stored as given without copying.
 */
package com.alibaba.mobileim.eventbus;

import java.util.List;

public class SelectTaobaoItemResultEvent {
    public List<String> results;

    public SelectTaobaoItemResultEvent(List<String> result) {
        this.results = result;
    }
}
