/*
 * Declares an empty public class with no fields or methods.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

public class LsArtistBizDefine {
}
