/*
 * Image message for animated GIF emoticons that holds only shared constants: a base download
 * address and tables of emoticon file names and hashes. Callers take a name from one table and, as
 * the note under the address says, append it to the base to get a URL. Interface fields are
 * implicitly public, static and final, so the array references can't be reassigned, and any
 * implementing class sees the same tables.
 */
package com.alibaba.mobileim.gingko.model.message;

/**
 * <p>gif message extends imageMessage</p>
 */
public interface IGifMessage extends IImageMessage {
    /**
     * The prefix ends with a slash, so a file name from the tables is appended directly without
     * adding a separator.
     */
    String GIFDOMAIN = "http://download.cdn.example/static/client/gif/";
    //根据图片的短码直接拼接出url地址

    public final static String[] NEW_GIF_PATHS = new String[]{
            "002.gif",
            "003.gif",
            "004.gif",
            "005.gif",
            "006.gif",
            "007.gif",
            "008.gif",
            "009.gif",
            "010.gif",
            "011.gif",
            "012.gif",
            "013.gif",
            "014.gif",
            "015.gif",
            "016.gif",
            "017.gif",
            "018.gif",
            "019.gif",
            "020.gif",
            "021.gif"
    };

    /**
     * Twenty-one short-code file names for the standard set, in a fixed order, each labelled by a
     * trailing comment with the feeling it shows.
     */
    String[] GIF_SHORT_CUTS = new String[]{
            "T1H_u4XhhrXXXXXXXX.gif",//微笑
            "T19FW5XjRlXXXXXXXX.gif",//开心
            "T19t55XaXcXXXXXXXX.gif",//笑喷
            "T1eU54Xa0oXXXXXXXX.gif",//憧憬
            "T1jdu5XhxdXXXXXXXX.gif",//色
            "T1ST14XiXqXXXXXXXX.gif",//媚眼
            "T1Dta5XgVeXXXXXXXX.gif",//可爱
            "T1wUq4XjNpXXXXXXXX.gif",//亲亲
            "T1Xc55XnpeXXXXXXXX.gif",//呲牙
            "T1XDO4Xo4qXXXXXXXX.gif",//委屈
            "T1pcu5XcpgXXXXXXXX.gif",//大哭
            "T1S9q4XhltXXXXXXXX.gif",//满意
            "T11YG5XlVhXXXXXXXX.gif",//发火
            "T12mi4XkFtXXXXXXXX.gif",//OS
            "T1p994XchsXXXXXXXX.gif",//点赞
            "T1SX15XhllXXXXXXXX.gif",//OK
            "T1zJ55XaVcXXXXXXXX.gif",//威武
            "T1bU94XX0nXXXXXXXX.gif",//囧
            "T1VaO5XkVjXXXXXXXX.gif",//睡觉
            "T1eJq5XkddXXXXXXXX.gif",//吐血
            "T1CJe5Xd0eXXXXXXXX.gif"//晕菜
    };
    /**
     * Twenty-one more short-code names in the same pattern for a second set, whose trailing labels
     * are greetings and wishes.
     */
    String[] GIF_SHORT_CUTS_DAILY = new String[]{
            "T1IYpcXh4IXXXXXXXX.gif",//瑞狗
            "T1gbJcXlxXXXXXXXXX.gif",//祝福
            "T16HlcXh8KXXXXXXXX.gif",//乖乖
            "T1aHVcXalbXXXXXXXX.gif",//别急别急
            "T1UYVcXfFeXXXXXXXX.gif",//旺树
            "T1NHlcXdNJXXXXXXXX.gif",//么么哒
            "T15HlcXdxJXXXXXXXX.gif",//今年你最靓
            "T15blcXdxJXXXXXXXX.gif",//新年好运
            "T1jrpcXddJXXXXXXXX.gif",//好运来了
            "T1YYlcXdFJXXXXXXXX.gif",//新的希望
            "T1HrpcXaVIXXXXXXXX.gif",//祝你新年吉祥
            "T1FblcXd0JXXXXXXXX.gif",//拜年行动
            "T1xYlcXd8JXXXXXXXX.gif",//新年加油
            "T1uYpcXdNJXXXXXXXX.gif",//旺旺
            "T13YpcXflLXXXXXXXX.gif",//超猛兔兔
            "T16HlcXiXKXXXXXXXX.gif",//发糕
            "T1YHJcXeBbXXXXXXXX.gif",//福羊
            "T1_HpcXcNIXXXXXXXX.gif",//兔子在走
            "T1AHlcXd4JXXXXXXXX.gif",//饺子来啦
            "T18blcXdJJXXXXXXXX.gif",//转身
            "T1SHlcXmlKXXXXXXXX.gif"//随手给个福字
    };
    //md5_key
    String[] GIF_PC_MD5_KEY = new String[]{
            "33bd5c9cd7038e2203d6ce6b91179ac3",
            "adb95dbf710753c2dc3709ea24d22b1c",
            "cf8d90b3925fe105b7c534b7afb886bd",
            "a0437f0b83879d5313958882ac744943",
            "1f2ed4c7f96a45849b6f01297bcbd8aa",
            "473aa840fd9fd6c91805df366e91eb23",
            "0cb4709242b2c54e36b1ade23ac22edb",
            "c03e4fe8f08b4ad508e8d73f6db3a040",
            "82a06562fb41763f15731ed243772fee",
            "1c9fa391712bc821b41acbe3b0e3c95c",
            "429c3c36c2aabffaeaecdb9d877a8f85",
            "a348c99a827ec36b881fcfc44557efdc",
            "fa12e9d97be71ea19fa759c1015afc61",
            "f19969c69e5f16f635a12ab693a3502e",
            "5bc9b3382f77da0e8a312118122ebd89",
            "758060f83a6c0aa8e0a574ab7f1c5c8e",
            "c602a2bd9e0dffb3b57163e158a82e49",
            "393939c13a3c7571413c9443fc22ed04",
            "ce50b3fc08e55f47fe3c9a0c6fc0e868",
            "00ba58aa32693fcd49ee4c19325de58d"
    };
}
