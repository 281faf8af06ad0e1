package com.alibaba.mobileim.fundamental.model;

/**
 * A set of gif smileys: each page is filled with smileys, with no delete button.
 */
public class TaoGifSmiley extends YWIMSmiley {
}
