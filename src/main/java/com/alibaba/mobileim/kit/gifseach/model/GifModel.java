/*
 * Mutable bean for one GIF search result. GifSearchPresenter builds the sent message from main,
 * width, height and size, and passes main as both address arguments.
 */
package com.alibaba.mobileim.kit.gifseach.model;

/**
 * 搜到的一张gif：缩略图、原图地址和尺寸
 */
public class GifModel {

    private String thumb;
    private String main;
    private String gifThumb;
    private String md5;
    /**
     * Dimensions passed unchanged into the GIF image message.
     */
    private int width;
    private int height;
    /**
     * Passed as the size argument when the message is created.
     */
    private int size;
    private int is_animated;

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public String getGifThumb() {
        return gifThumb;
    }

    public void setGifThumb(String gifThumb) {
        this.gifThumb = gifThumb;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getIs_animated() {
        return is_animated;
    }

    public void setIs_animated(int is_animated) {
        this.is_animated = is_animated;
    }
}
