/*
 * Holds one parsed public account article, with the shared title, description and url fields in
 * the base class and type-specific fields in three nested subclasses. The static factory maps the
 * type number to a subclass whose constructor fixes the type, so callers then set fields through
 * the subclass found by instanceof, as PubMessagePacker.unpackData does.
 */
package com.alibaba.mobileim.channel.message.pub;

/**
 * An article as read from a public account message; what it is shows in its type and in which
 * of the item interfaces it is: {@link #create(int)} gives the right one.
 */
public class PublicPlatItem implements IPublicPlatItemMsg {

    /**
     * Protected so the subclasses can expose them through their own interface getters; description
     * has no getter in this base class.
     */
    protected int type;
    protected String title;
    protected String description;
    protected String url;

    public static PublicPlatItem create(int type) {
        switch (type) {
            case TYPE_IMAGE_TEXT:
                return new ImageItem();
            case TYPE_MUSIC:
                return new MusicItem();
            case TYPE_VIDEO:
                return new VideoItem();
            // Any other number gives a plain item carrying that number as its type.
            default:
                PublicPlatItem item = new PublicPlatItem();
                item.type = type;
                return item;
        }
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getItemTitle() {
        return title;
    }

    @Override
    public String getItemUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Picture-and-text article; its width and height stay 0 until setImageSize runs.
     */
    public static class ImageItem extends PublicPlatItem implements IPublicPlatImageItemMsg {
        String picUrl;
        int width;
        int height;

        public ImageItem() {
            type = TYPE_IMAGE_TEXT;
        }

        /**
         * Returns the description stored by the base class setDescription.
         */
        @Override
        public String getItemDesc() {
            return description;
        }

        @Override
        public String getItemPicUrl() {
            return picUrl;
        }

        @Override
        public int getItemImageWidth() {
            return width;
        }

        @Override
        public int getItemImageHeight() {
            return height;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public void setImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class MusicItem extends PublicPlatItem implements IPublicPlatMusicMsg {
        String hqUrl;
        String lqUrl;

        public MusicItem() {
            type = TYPE_MUSIC;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDescription() {
            return description;
        }

        /**
         * Falls back to the low-quality url when this one is null or empty: hq "" and lq "x" give
         * "x"; both null give null.
         */
        @Override
        public String getHQMusicUrl() {
            return hqUrl != null && hqUrl.length() > 0 ? hqUrl : lqUrl;
        }

        /**
         * Mirror of getHQMusicUrl, so both getters return a url when either one is non-empty.
         */
        @Override
        public String getLQMusicUrl() {
            return lqUrl != null && lqUrl.length() > 0 ? lqUrl : hqUrl;
        }

        public void setMusicUrls(String hqUrl, String lqUrl) {
            this.hqUrl = hqUrl;
            this.lqUrl = lqUrl;
        }
    }

    /**
     * Video article; its constructor fixes the type to TYPE_VIDEO, and title and description come
     * from the base fields.
     */
    public static class VideoItem extends PublicPlatItem implements IPublicPlatVideoMsg {
        String videoUrl;

        public VideoItem() {
            type = TYPE_VIDEO;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }
}
