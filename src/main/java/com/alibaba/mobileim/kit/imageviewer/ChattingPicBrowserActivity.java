/*
 * Shows a four-column black grid of the picture and video thumbnails passed in the "picinfo"
 * extra. Tapping an item returns that item's message-list position under "position" with
 * RESULT_OK. The grid and its cells are built in code. Each cell is a square a quarter of the
 * screen wide, holding a network image and a duration label that is visible only for videos.
 */
package com.alibaba.mobileim.kit.imageviewer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.kit.common.IMBaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天里的图片和视频按宫格浏览，点一张返回它的位置
 */
public class ChattingPicBrowserActivity extends IMBaseActivity {

    private static final int COLUMNS = 4;

    /**
     * 一张图片或视频：缩略图地址、在消息列表里的位置，视频另有时长（秒）
     */
    public static class BrowserPicInfo implements Serializable {
        /**
         * picUrl feeds the cell image. position is the value the activity returns, not the grid
         * index.
         */
        public String picUrl;
        public int position;
        public boolean isVideo;
        /**
         * Seconds, shown as minutes and two-digit seconds.
         */
        public int playTime;
    }

    /**
     * Stays empty if the extra is missing or is not a List, which gives an empty grid.
     */
    private List<BrowserPicInfo> mPicInfos = new ArrayList<BrowserPicInfo>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object infos = getIntent().getSerializableExtra("picinfo");
        if (infos instanceof List) {
            // Unchecked cast: the elements are assumed to be BrowserPicInfo.
            mPicInfos = (List<BrowserPicInfo>) infos;
        }
        GridView gridView = new GridView(this);
        gridView.setNumColumns(COLUMNS);
        gridView.setBackgroundColor(Color.BLACK);
        // Cell size is the screen width in pixels divided by 4; for example, 1080 gives 270.
        gridView.setAdapter(new PicAdapter(getResources().getDisplayMetrics().widthPixels / COLUMNS));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // Maps the grid index to the stored message position.
                data.putExtra("position", mPicInfos.get(position).position);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(gridView);
    }

    private class PicAdapter extends BaseAdapter {

        private final int mSize;

        PicAdapter(int size) {
            mSize = size;
        }

        @Override
        public int getCount() {
            return mPicInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mPicInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep the image as child 0 and the duration label as child 1, and the
            // lookups below rely on that order.
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(ChattingPicBrowserActivity.this);
                cell.setLayoutParams(new GridView.LayoutParams(mSize, mSize));
                WXNetworkImageView image = new WXNetworkImageView(ChattingPicBrowserActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(mSize, mSize));
                TextView duration = new TextView(ChattingPicBrowserActivity.this);
                duration.setTextColor(Color.WHITE);
                cell.addView(duration, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
            }
            BrowserPicInfo info = mPicInfos.get(position);
            ((WXNetworkImageView) cell.getChildAt(0)).setImageUrl(info.picUrl, false, true, mSize);
            TextView duration = (TextView) cell.getChildAt(1);
            duration.setVisibility(info.isVideo ? View.VISIBLE : View.GONE);
            // For example, playTime 125 shows "▶ 2:05". The text is also set for pictures, but
            // there it stays hidden.
            duration.setText(String.format("▶ %d:%02d", info.playTime / 60, info.playTime % 60));
            return cell;
        }
    }
}
