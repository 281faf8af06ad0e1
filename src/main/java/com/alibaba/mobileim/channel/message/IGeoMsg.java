/*
 * A message carrying a location, given by latitude and longitude values.
 */
package com.alibaba.mobileim.channel.message;

public interface IGeoMsg extends IMsg {

    double getLatitude();

    double getLongitude();
}
