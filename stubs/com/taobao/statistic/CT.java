// Stand-in for the UserTrack (TBS) control-type enum of the analytics SDK.
package com.taobao.statistic;

public enum CT {
    Button, Image, Check, Dialog, List, ListItem, Text
}
