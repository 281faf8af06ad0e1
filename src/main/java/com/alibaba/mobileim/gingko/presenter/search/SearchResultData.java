/*
 * One search result row. It either wraps an ISearchable or, for message hits, holds a conversation
 * id with its matched messages. It also carries the search keyword and an optional highlight
 * range, and builds text with matching parts colored in the keyword color.
 */
package com.alibaba.mobileim.gingko.presenter.search;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.message.Message;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResultData {
    private ISearchable searchable;
    private int type;
    private String title;//搜索跳转后的界面的标题
    List<SearchResultData> moreData;
    String conversationId;
    List<Message> msgList;

    private String searchKeyword;//具体搜索的关键字
    /**
     * Both default to 0, and matcherSearchTitle(String) treats start >= end as no stored range.
     */
    private int start,end;//只在转拼音的时候的时候有效，方便查找关键字起始位（只支持一个关键字）
    private SpannableString spannableString;//缓存spannableString
    private String searchTaskMark;
    private Object extra;

    public SearchResultData() {
    }

    /**
     * searchTaskMark can only be set through this constructor.
     */
    public SearchResultData(String searchTaskMark, ISearchable searchable) {
        this.searchTaskMark = searchTaskMark;
        this.searchable = searchable;
    }

    public String getSearchTaskMark() {
        return searchTaskMark;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setKeywordPos(int start,int end){
        this.start=start;
        this.end=end;
    }
    public String getSearchKeyword() {
        return searchKeyword;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public List<Message> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<Message> blobs) {
        this.msgList = blobs;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }



    public ISearchable getSearchable() {
        return searchable;
    }

    public void setSearchable(ISearchable searchable) {
        this.searchable = searchable;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<SearchResultData> getMoreData() {
        return moreData;
    }

    public void setMoreData(List<SearchResultData> moreData) {
        this.moreData = moreData;
    }

    /**
     * Built once on first call and cached, so later changes to searchKeyword or msgList do not
     * change the returned text.
     */
    public SpannableString getSpannableString() {
        if (spannableString==null) {
            spannableString = matcherSearchTitle(YWChannel.getApplication().getResources().
                            getColor(R.color.wxcolor_search_keyword),
                    getRawContentText(),
                    searchKeyword);
        }
        return spannableString;
    }

    /**
     * With more than one message the text is the count followed by a label. With exactly one, it
     * is that message's content.
     */
    private String getRawContentText() {
        if (msgList.size() > 1) {
            return msgList.size()+"条相关显示";
        }
        return msgList.get(0).getContent();
    }
    /**
     * Pattern.quote makes the keyword match literally, so "a.b" matches only "a.b". Every
     * occurrence is colored. Any exception, including a null keyword reaching Pattern.compile, is
     * caught and the text is returned uncolored.
     */
    private static SpannableString matcherSearchTitle(int color, String title, String keyword) {
        SpannableString s = new SpannableString(title);
        String keywordTmp = keyword;
        if (!TextUtils.isEmpty(keyword)) {
            keywordTmp = Pattern.quote(keyword);
        }

        try {
            Pattern p = Pattern.compile(keywordTmp);
            Matcher m = p.matcher(s);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                s.setSpan(new ForegroundColorSpan(color), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return s;
    }
    /**
     * The parameter is the text to display. The stored range is used when 0 <= start < end <=
     * length: start 1 and end 3 on "zhang" color "ha". Otherwise every literal occurrence of
     * searchKeyword is colored instead.
     */
    public SpannableString matcherSearchTitle(String keyword) {
        SpannableString spannableString = new SpannableString(keyword);
        if (start<0||start>=end||spannableString.length()<end){
            spannableString= matcherSearchTitle(YWChannel.getApplication().getResources().
                    getColor(R.color.wxcolor_search_keyword),
                    keyword,
                    getSearchKeyword());
        }else{
            spannableString.setSpan(new ForegroundColorSpan(YWChannel.getApplication().getResources().
                            getColor(R.color.wxcolor_search_keyword)), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
