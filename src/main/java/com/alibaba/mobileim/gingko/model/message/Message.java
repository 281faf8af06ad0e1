/*
 * Represents one chat message as a flat set of fields. The Cursor constructor reads them from a
 * database row, and getContentValues writes them back under the same column names, so the two
 * lists must change together. Many interface methods are aliases over a few fields: content,
 * resource and file meta all share mContent, and picture size, duration and size share the image,
 * play-time and file-size fields. The @-mention fields feed three more row builders for separate
 * tables. getMessageBody builds a typed body from the subtype on its first call and caches it, so
 * later field changes do not reach a cached body.
 */
package com.alibaba.mobileim.gingko.model.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.helper.WXMsgSendHandler;
import com.alibaba.mobileim.channel.message.IVideoMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWFileMessageBody;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWPushInfo;
import com.alibaba.mobileim.conversation.YWVideoMessageBody;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseModel;
import com.alibaba.mobileim.gingko.model.datamodel.IAtMsgDBModel;
import com.alibaba.mobileim.gingko.model.datamodel.IAtUserDBModel;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two instances are equal when message id, author id and conversation id match, whatever their
 * content or states, and equals also requires the exact same runtime class.
 */
public class Message extends DataBaseModel implements WXMsgSendHandler.ISendAudioMsg, WXMsgSendHandler.ISendImageMsg,
        WXMsgSendHandler.ISendVideoMsg, IMessage,IAudioMessage,IImageMessage,IVideoMsg
, IGeoMessage, IAtMsgDBModel,IAtUserDBModel, YWMessage{

    public static final String CONTENTSPLIT = "\r";
    /**
     * Fixed serialization id; changing it makes instances serialized before the change fail to
     * deserialize.
     */
    private static final long serialVersionUID = -6204896113660279906L;
    /**
     * Public and not part of the database row: neither the Cursor constructor nor getContentValues
     * touches it, so a reloaded message always starts as DEFAULT.
     */
    public YWEnum.MessageShowType mShowType = YWEnum.MessageShowType.DEFAULT;

    protected String mCvsId;//所属会话Id

    protected long mMsgId;// 消息Id,每个消息的唯一标识

    protected String mAuthorId;// 发送者的userId

    protected String mAuthorName;//发送者的显示名

    protected String mContent;//消息体

    protected int mPlayTime;//音视频时长

    /**
     * Persisted in the column named mimeType, while the MIME string mMimeType goes to
     * mediamimetype; keep both mappings in the constructor and getContentValues aligned.
     */
    protected int mSubType;//音、图等（包含系统消息）

    protected int mFileSize;//文件大小，字节单位

    /**
     * The three state fields are stored as the ints returned by getValue and turned back into enum
     * values by valueOf in the Cursor constructor.
     */
    protected MessageType.ReadState mHasRead = MessageType.ReadState.init;// 消息是否已读

    protected MessageType.SendState mHasSend = MessageType.SendState.init;// 消息是否已发送

    protected MessageType.DownloadState mHasDowndload = MessageType.DownloadState.init;// 消息是否已下载

    /**
     * getTimeInMillisecond multiplies this by 1000, so the field holds seconds; for example 1500
     * becomes 1500000 milliseconds.
     */
    protected long mTime;//消息发送时间

    protected String mMimeType;//音视频格式

    protected double mLatitude;//纬度

    protected double mLongitude;//经度

    protected int mHeight;

    protected int mWidth;

    protected int mExtraInt1;//额外属性

    protected String mExtraStr1; //额外属性

    protected String mExtraStr2;

    protected String mExtraStr3;

    private String mTribeExtraInfo; //群固定扩展字段

    /**
     * Written as a boolean to isCloudMsg and read back as true only when that column holds 1.
     */
    protected boolean mIsCloud;//是否是云消息

    protected byte[] mBlob;

    protected String mPreviewUrl; //图片预览地址

    /**
     * Progress lives only in memory; it is neither read from nor written to the row.
     */
    protected int mDownloadProgress; //下载进度

    protected String mFrom;//消息来源

    /**
     * Transient, so it is null after deserialization; getOriImageSize then rebuilds it from
     * mContent.
     */
    protected transient Rect mOriImageSize; //图片原始尺寸

    protected String mTimeVisableString;//显示在界面上的 时间string

    /**
     * Defaults to BIG_IMAGE until setSendImageResolutionType changes it; not persisted.
     */
    private YWEnum.SendImageResolutionType imageResolutionType = YWEnum.SendImageResolutionType.BIG_IMAGE;

    private int atFlag;

    private boolean isAtMsgAck; //标记是否为有人@消息

    private String atMsgAckSendId;//当前@消息回执发送者id

    private String atMsgAckUUid; //当前@消息回执id

    private boolean isAtMsgHasRead;//标记当前有人@消息 是否已读

    /**
     * Only getAtMsgTargetsValues turns this list into rows; a null list yields no rows.
     */
    private List<String> atUserList; //@对象列表
    /**
     * None of the row builders in this class writes this list.
     */
    private List<HashMap<String, String>> atMemberList;

    private String mService;

    private String mDegrade_text;

    private List<String> securityTips;

    private int security;

    /**
     * Not in the message row; only getAtMsgContentValues writes it, to the @-message row.
     */
    private int direction;

    /**
     * May stay null: addMsgExInfo creates it on first insert and getSuggestions checks for null.
     */
    private Map<String,String> msgExInfo;//消息扩展信息




    public Message() {
    }


    /**
     * The cursor must already sit on a row that has every column named below. Fields outside the
     * row, such as author name, service, @-ack data, local paths and the message body, keep their
     * defaults.
     */
    public Message(Cursor cursor){
        this.mMsgId = cursor.getLong(cursor.getColumnIndex("messageId"));
        this.mCvsId = cursor.getString(cursor.getColumnIndex("conversationId"));
        this.mAuthorId = cursor.getString(cursor.getColumnIndex("sendId"));
        this.mContent= cursor.getString(cursor.getColumnIndex("content"));
        this.mPlayTime = cursor.getInt(cursor.getColumnIndex("duration"));
        this.mSubType = cursor.getInt(cursor.getColumnIndex("mimeType"));
        this.mFileSize = cursor.getInt(cursor.getColumnIndex("mediaSize"));
        // Stored ints go back through each enum's valueOf, the reverse of the getValue calls in
        // getContentValues.
        this.mHasRead = MessageType.ReadState.valueOf(cursor.getInt(cursor.getColumnIndex("hasRead")));
        this.mHasSend = MessageType.SendState.valueOf(cursor.getInt(cursor.getColumnIndex("hasSend")));
        this.mHasDowndload = MessageType.DownloadState.valueOf(cursor.getInt(cursor.getColumnIndex("hasDownLoad")));
        this.mTime = cursor.getLong(cursor.getColumnIndex("time"));
        this.mMimeType = cursor.getString(cursor.getColumnIndex("mediamimetype"));
        this.mLatitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        this.mLongitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
        this.mHeight = cursor.getInt(cursor.getColumnIndex("imageHeight"));
        this.mWidth = cursor.getInt(cursor.getColumnIndex("imageWidth"));
        this.mExtraInt1 = cursor.getInt(cursor.getColumnIndex("intData1"));
        this.mExtraStr1 = cursor.getString(cursor.getColumnIndex("stringData1"));
        this.mExtraStr2 = cursor.getString(cursor.getColumnIndex("stringData2"));
        this.mExtraStr3 = cursor.getString(cursor.getColumnIndex("stringData3"));
        this.mTribeExtraInfo = cursor.getString(cursor.getColumnIndex("tribeExtraInfo"));
        // Any value other than 1 in isCloudMsg, including 0, loads as not cloud.
        this.mIsCloud=(cursor.getInt(cursor.getColumnIndex("isCloudMsg"))==1);
        this.mBlob = cursor.getBlob(cursor.getColumnIndex("block"));
        // _dbId comes from the base class; it is read here, but getContentValues never puts it
        // into the values.
        this._dbId = cursor.getInt(cursor.getColumnIndex("_id"));
        this.mPreviewUrl = cursor.getString(cursor.getColumnIndex("imagePreUrl"));
        this.mFrom = cursor.getString(cursor.getColumnIndex("msgFrom"));
        this.atFlag = cursor.getInt(cursor.getColumnIndex("atFlag"));
    }

    public void setTribeExtraInfo(String mTribeExtraInfo) {
        this.mTribeExtraInfo = mTribeExtraInfo;
    }


    public String getTribeExtraInfo() {
    		return this.mTribeExtraInfo;
    		}

    @Override
    public List<String> getSecurityTips() {
        return securityTips;
    }

    /**
     * 群系统消息：被操作的成员id，存在额外属性stringData1中
     */
    public String getChangerId() {
        return mExtraStr1;
    }

    public void setChangerId(String changerId) {
        mExtraStr1 = changerId;
    }

    /**
     * 群系统消息类型（1退群、2踢人、3改群名……），存在额外属性intData1中；0为普通消息
     */
    public int getTribeSysMsgType() {
        return mExtraInt1;
    }

    public void setTribeSysMsgType(int type) {
        mExtraInt1 = type;
    }

    /**
     * 群系统消息所带的新群名、验证方式或昵称，存在额外属性stringData2中
     */
    public String getTribeInfo() {
        return mExtraStr2;
    }

    public void setTribeInfo(String tribeInfo) {
        mExtraStr2 = tribeInfo;
    }

    public void setSecurityTips(List<String> securityTips) {
        this.securityTips = securityTips;
    }

    @Override
    public int getSecurity() {
        return security;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    @Override
    public MessageType.ReadState getHasRead() {
        return mHasRead;
    }

    public void setHasDownload(MessageType.DownloadState mHasDowndload) {
        this.mHasDowndload = mHasDowndload;
    }

    @Override
    public long getMsgId() {
        return mMsgId;
    }

    public void setMsgId(long mMsgId) {
        this.mMsgId = mMsgId;
    }

    @Override
    public long getTime() {
        return mTime;
    }

    public void setTime(long mTime) {
        this.mTime = mTime;
    }

    @Override
    public String getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(String mAuthorId) {
        this.mAuthorId = mAuthorId;
    }

    @Override
    public String getAuthorName() {
        return mAuthorName;
    }

    public void setAuthorName(String mAuthorName) {
        this.mAuthorName = mAuthorName;
    }

    @Override
    public int getSubType() {
        return mSubType;
    }

    @Override
    public void setSubType(int mSubType) {
        this.mSubType = mSubType;
    }

    @Override
    public byte[] getBlob() {
        return mBlob;
    }

    public void setBlob(byte[] blob){
        this.mBlob = blob;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setFileSize(int fileSize) {
        this.mFileSize = fileSize;
    }

    /**
     * Ignores a null or empty url, so an existing preview address is never cleared this way;
     * setPic, by contrast, assigns whatever it gets.
     */
    public void setPreviewUrl(String url){
        if(!TextUtils.isEmpty(mPreviewUrl)&&!TextUtils.isEmpty(url)&&!mPreviewUrl.equals(url)
                &&!mPreviewUrl.startsWith("http")&&url.startsWith("http")) {//本地预览图换成网络地址时，把缓存中的图片移到新地址下
            // If no cache is returned, no bitmap is moved, but the address is still updated below.
            IMImageCache imageCache = IMImageCache.findOrCreateCache(IMChannel.getApplication(), Constants.imageRootPath);
            if(imageCache!=null){
                Bitmap cacheBitmap = imageCache.getBitmap(mPreviewUrl);
                if(cacheBitmap!=null){
                    // Removing before putting re-keys the cached bitmap so it is found under the
                    // new address. If nothing is cached under the old key, nothing moves.
                    imageCache.removeBitmap(mPreviewUrl);
                    imageCache.putBitmap(url, cacheBitmap);
                }
            }
        }
        if(!TextUtils.isEmpty(url))
            this.mPreviewUrl = url;
    }

    public void setPlayTime(int playTime) {
        this.mPlayTime = playTime;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    /**
     * Resource and content are the same field, so this overwrites mContent.
     */
    @Override
    public void setResource(String resource) {
        setContent(resource);
    }

    /**
     * Unlike setPreviewUrl, this assigns directly: there is no cache move, and null or empty
     * values are accepted.
     */
    @Override
    public void setPic(String pic) {
        this.mPreviewUrl = pic;
    }

    public void setSendImageResolutionType(YWEnum.SendImageResolutionType sendImageResolutionType){
        this.imageResolutionType = sendImageResolutionType;
    }

    public YWEnum.SendImageResolutionType getSendImageResolutionType(){
        return imageResolutionType;
    }

    public void setLocalPath(String localPath){
        mLocalPath = localPath;
    }

    public void setLocalPreviewPath(String localPreviewPath){
        mLocalPreviewPath = localPreviewPath;
    }

    /**
     * 发送前的本地文件，发送成功后删除
     */
    public String getLocalPath() {
        return mLocalPath;
    }

    public String getLocalPreviewPath() {
        return mLocalPreviewPath;
    }

    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    public void setHasRead(MessageType.ReadState hasRead) {
        this.mHasRead = hasRead;
    }

    public void setHasSend(MessageType.SendState hasSend) {
        this.mHasSend = hasSend;
    }

    public void setConversationId(String cvsId) {
        this.mCvsId = cvsId;
    }

    /**
     * Overrides the size parsed from content; passing null makes the next getOriImageSize parse
     * mContent again.
     */
    public void setOriImageSize(Rect rect) {
        this.mOriImageSize = rect;
    }

    public String getImagePreUrl() {
        return mPreviewUrl;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public double getLatitude() {
        return mLatitude;
    }

    @Override
    public int getFileSize() {
        return mFileSize;
    }

    @Override
    public int getPlayTime() {
        return mPlayTime;
    }

    @Override
    public String getContent() {
        return mContent;
    }

    /** A file message's content is its file meta JSON. */
    public String getFileMeta() {
        return mContent;
    }

    @Override
    public long getID() {
        return mMsgId;
    }

    @Override
    public int getSize() {
        return mFileSize;
    }

    @Override
    public String getResource() {
        return mContent;
    }

    @Override
    public String getPic() {
        return mPreviewUrl;
    }

    @Override
    public String getService() {
        return this.mService;
    }

    @Override
    public int getDuration() {
        return mPlayTime;
    }

    @Override
    public int getPicW() {
        return mWidth;
    }

    @Override
    public int getPicH() {
        return mHeight;
    }

    public String getDegrade_text() {
        return mDegrade_text;
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public MessageType.SendState getHasSend() {
        return mHasSend;
    }

    public String getConversationId() {
        return mCvsId;
    }


    public boolean isCloud() {
        return mIsCloud;
    }

    public void setCloud(boolean isCloud) {
        this.mIsCloud = isCloud;
    }

    /**
     * Computed from mContent on the first call and kept. Because the parsed Rect is never null,
     * later changes to mContent are not reflected unless setOriImageSize resets the field.
     */
    @Override
    public Rect getOriImageSize() {
        if(mOriImageSize==null){
            mOriImageSize = generateImageSize(mContent);
        }
        return mOriImageSize;
    }

    @Override
    public int getDownloadProgress() {
        return mDownloadProgress;
    }
    @Override
    public MessageType.DownloadState getDownloadState() {
        return mHasDowndload;
    }

    @Override
    public void setDownloadProgress(int progress) {
        mDownloadProgress = progress;
    }

    @Override
    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    @Override
    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public String getMessageTimeVisable(){
        return mTimeVisableString;
    }

    public void setMessageTimeVisable(String str){
        mTimeVisableString = str;
    }

    @Override
    public ContentValues getContentValues(){
        ContentValues contentValues = new ContentValues();
        contentValues.put("messageId", mMsgId);
        contentValues.put("conversationId", mCvsId);
        contentValues.put("sendId", mAuthorId);
        contentValues.put("content", mContent);
        contentValues.put("duration", mPlayTime);
        contentValues.put("mimeType", mSubType);
        contentValues.put("mediaSize", mFileSize);
        contentValues.put("imagePreUrl", mPreviewUrl);
        contentValues.put("hasRead", mHasRead.getValue());
        contentValues.put("hasSend", mHasSend.getValue());
        contentValues.put("time", mTime);
        contentValues.put("mediamimetype", mMimeType);
        contentValues.put("hasDownLoad", mHasDowndload.getValue());
        contentValues.put("latitude", mLatitude);
        contentValues.put("longitude", mLongitude);
        contentValues.put("imageHeight", mHeight);//图片高度
        contentValues.put("imageWidth", mWidth);//图片宽度
        contentValues.put("intData1", mExtraInt1);
        contentValues.put("stringData1", mExtraStr1);//额外属性
        contentValues.put("stringData2", mExtraStr2);
        contentValues.put("stringData3", mExtraStr3);
        contentValues.put("tribeExtraInfo", mTribeExtraInfo);
        contentValues.put("isCloudMsg", mIsCloud);
        contentValues.put("block", mBlob);
        contentValues.put("msgFrom", mFrom);
        contentValues.put("atFlag", atFlag);
        return contentValues;
    }

    @Override
    public ContentValues getAtMsgContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("msgId", mMsgId);
        contentValues.put("direction", getDirection());
        contentValues.put("conversationId", mCvsId);
        contentValues.put("readCount", 0);
        contentValues.put("unReadCount", 0);
        contentValues.put("readState", isAtMsgHasRead() == true ? 1 : 0);
        contentValues.put("senderId", mAuthorId);
        return contentValues;
    }

    @Override
    public ContentValues getAtUserContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("atMsgId", getAtMsgAckUUid());
        contentValues.put("uid", getAtMsgAckUid());
        contentValues.put("readState", isAtMsgAck() == true ? 1 : 0);
        return contentValues;
    }

    /**
     * Reads width and height from the query part of a URL; the default Rect(0,0,-1,-1) means
     * unknown. For "a.jpg?width=640&height=480" the result has right 640 and bottom 480, so
     * width() and height() give 640 and 480 because left and top stay 0.
     */
    public Rect generateImageSize(String  url){
        Rect rect = new Rect(0,0,-1,-1);
        if(TextUtils.isEmpty(url))
            return rect;
        // No '?' or more than one gives a split length other than 2 and the default. A trailing
        // '?' does too, since split drops the trailing empty part.
        String[] strArr = url.split("\\?");
        if(strArr == null||strArr.length!=2)
            return rect;
        String strArr2String = strArr[1];
        if(strArr2String==null)
            return rect;
        strArr = strArr2String.split("&");
        if(strArr==null||strArr.length<1)
            return rect;
        for(String str : strArr){
            if(str==null)
                continue;
            String[] attrStr = str.split("=");
            // Pairs such as "width" alone or "a=b=c", which do not split into exactly two parts,
            // are skipped.
            if(attrStr==null||attrStr.length!=2)
                continue;
            // Non-digit values are skipped. A digit string too large for an int makes parseInt
            // throw NumberFormatException, which is not caught here. A key absent from the query
            // leaves its side at -1.
            if(attrStr[0].equals("width")&&TextUtils.isDigitsOnly(attrStr[1]))
                rect.right = Integer.parseInt(attrStr[1]);
            else if(attrStr[0].equals("height")&&TextUtils.isDigitsOnly(attrStr[1]))
                rect.bottom = Integer.parseInt(attrStr[1]);
        }
        return rect;
    }

    @Override
    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        this.mFrom = from;
    }

    @Override
    public int getDirection() {
        return direction;
    }

    @Override
    public int getAtFlag() {
        return this.atFlag;
    }

    @Override
    public List<String> getAtUserList() {
        return atUserList;
    }

    @Override
    public List<HashMap<String, String>> getAtMemberList() {
        return atMemberList;
    }

    @Override
    public boolean isAtMsgAck() {
        return isAtMsgAck;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setAtFlag(int atFlag) {
        this.atFlag = atFlag;
    }

    public void setIsAtMsgAck(boolean isAtMsgAck) {
        this.isAtMsgAck = isAtMsgAck;
    }


    public void setAtMsgAckSendId(String atMsgAckSendId) {
        this.atMsgAckSendId = atMsgAckSendId;
    }

    public void setAtMsgAckUUid(String atMsgAckUUid) {
        this.atMsgAckUUid = atMsgAckUUid;
    }
    public void setAtUserList(List<String> atUserList) {
        this.atUserList = atUserList;
    }

    public void setAtMemberList(List<HashMap<String, String>> atMemberList) {
        this.atMemberList = atMemberList;
    }

    public void setIsAtMsgHasRead(boolean isAtMsgHasRead) {
        this.isAtMsgHasRead = isAtMsgHasRead;
    }
    @Override
    public String getAtMsgAckUUid() {
        return atMsgAckUUid;
    }

    @Override
    public String getAtMsgAckUid() {
        return atMsgAckSendId;
    }

    @Override
    public boolean isAtMsgHasRead() {
        return isAtMsgHasRead;
    }

    @Override
    public void setMsgReadStatus(int status) {
        mHasRead = status == 1 ? MessageType.ReadState.read : MessageType.ReadState.init;
    }

    @Override
    public int getMsgReadStatus() {
        return mHasRead == MessageType.ReadState.read ? 1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Message message = (Message) o;

        if (mMsgId != message.mMsgId) return false;
        // A null author id matches only another null author id; the same holds for conversation
        // ids below.
        if (mAuthorId != null ? !mAuthorId.equals(message.mAuthorId) : message.mAuthorId != null)
            return false;
        return !(mCvsId != null ? !mCvsId.equals(message.mCvsId) : message.mCvsId != null);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, then mixes in author
        // and conversation ids with the multiplier 31.
        int result = (int) (mMsgId ^ (mMsgId >>> 32));
        result = 31 * result + (mAuthorId != null ? mAuthorId.hashCode() : 0);
        result = 31 * result + (mCvsId != null ? mCvsId.hashCode() : 0);
        return result;
    }

    @Override
    public void setAtMsgHasRead(boolean isAtMsgHasRead) {
        this.isAtMsgHasRead = isAtMsgHasRead;
    }

    @Override
    public String toString() {
        return "Message{" +
                "mMsgId=" + mMsgId +
                ", mTime=" + mTime +
                ", mAuthorId='" + mAuthorId + '\'' +
                ", mAuthorName='" + mAuthorName + '\'' +
                ", mContent='" + mContent + '\'' +
                ", mCvsId='" + mCvsId + '\'' +
                ", mIsCloud=" + mIsCloud +
                ", mFrom='" + mFrom + '\'' +
                ", direction=" + direction +
                ", atFlag=" + atFlag +
                ", isAtMsgAck=" + isAtMsgAck +
                ", atMsgAckSendId='" + atMsgAckSendId + '\'' +
                ", atMsgAckUUid='" + atMsgAckUUid + '\'' +
                ", atUserList=" + atUserList +
                ", isAtMsgHasRead=" + isAtMsgHasRead +
                '}';
    }

    @Override
    public Map<String, String> getMsgExInfo() {
        return msgExInfo ;
    }

    /**
     * The robot's menu suggestions (a JSON array) that came in the message's extension info.
     */
    public String getSuggestions() {
        // Returns null when the map was never created or has no suggestions key.
        return msgExInfo == null ? null : msgExInfo.get("suggestions");
    }

    @Override
    public int getCustomMsgSubType() {
        return 0;
    }

    @Override
    public YWEnum.MessageShowType getShowType() {
        return mShowType;
    }

    @Override
    public void setShowType(YWEnum.MessageShowType showType) {
        this.mShowType = showType;
    }

    @Override
    public long getRealMsgId() {
        return 0;
    }
    /**
     * Keeps the given map itself, so later changes by the caller show here, and addMsgExInfo then
     * writes into the caller's map.
     */
    public void setMsgExInfo(Map<String, String> stringStringMap) {
        this.msgExInfo = stringStringMap;
    }
    private boolean isSelfHelpMenuH5Card;

    public boolean isSelfHelpMenuH5Card() {
        return isSelfHelpMenuH5Card;
    }

    public void setSelfHelpMenuH5Card(boolean selfHelpMenuH5Card) {
        isSelfHelpMenuH5Card = selfHelpMenuH5Card;
    }

    /**
     * Cached by getMessageBody. setMessageBody replaces it, and setting null makes the next
     * getMessageBody build a fresh one.
     */
    private YWMessageBody mMessageBody;

    private String mLocalMessageFromType;//本地消息来源，如"Expression"

    private boolean mIsLocal;//本地消息，不发送

    private boolean mKeepMediaLocalData;

    private int mReadCount;

    private int mUnreadCount;

    private boolean mNeedSave;

    private YWPushInfo mPushInfo;

    private String mLocalPath;

    private String mLocalPreviewPath;

    private int mOriginalMsgType;

    private transient String mMemTempString;

    /**
     * Built once from the fields as they are at that moment; setters called afterwards change only
     * the fields, not this cached body.
     */
    public YWMessageBody getMessageBody() {
        if (mMessageBody == null) {
            mMessageBody = newMessageBody();
        }
        return mMessageBody;
    }

    /**
     * 按子类型建消息体：1、4图片，2语音，3视频，17、66自定义，其余只带内容
     */
    private YWMessageBody newMessageBody() {
        YWMessageBody body;
        if (mSubType == 1 || mSubType == 4) {
            YWImageMessageBody image = new YWImageMessageBody();
            image.setWidth(mWidth);
            image.setHeight(mHeight);
            image.setPreviewUrl(mPreviewUrl);
            image.setMimeType(mMimeType);
            body = image;
        } else if (mSubType == 2) {
            YWAudioMessageBody audio = new YWAudioMessageBody();
            audio.setHasRead(mHasRead);
            body = audio;
        } else if (mSubType == 3) {
            YWVideoMessageBody video = new YWVideoMessageBody();
            video.setFramePic(mPreviewUrl);
            body = video;
        } else if (mSubType == 17 || mSubType == 66) {
            YWCustomMessageBody custom = new YWCustomMessageBody();
            try {
                // Only content that is a JSON object with a header object sets the flag. optInt
                // yields 0 when cstmMsgTrans is absent or not convertible to an int, and empty
                // content skips parsing.
                JSONObject header = TextUtils.isEmpty(mContent) ? null : new JSONObject(mContent).optJSONObject("header");
                if (header != null) {
                    custom.setTransparentFlag(header.optInt("cstmMsgTrans"));
                }
            } catch (JSONException e) {
                // 内容不是JSON时没有透传标记
            }
            body = custom;
        } else {
            body = new YWMessageBody();
        }
        // Only bodies that are YWFileMessageBody instances receive the file size and download
        // state.
        if (body instanceof YWFileMessageBody) {
            ((YWFileMessageBody) body).setFileSize(mFileSize);
            ((YWFileMessageBody) body).setHasDownload(mHasDowndload);
        }
        // Every body, whatever its subtype, ends with mContent as its content.
        body.setContent(mContent);
        return body;
    }

    public String getAuthorUserId() {
        return AccountUtils.getShortUserID(mAuthorId);
    }

    public String getAuthorUserName() {
        // Passes mAuthorName, not mAuthorId, to the same short-id call that getAuthorUserId uses.
        return AccountUtils.getShortUserID(mAuthorName);
    }

    public String getAuthorAppkey() {
        return AccountInfoTools.getAppkeyFromUserId(mAuthorId);
    }

    public boolean getNeedSave() {
        return mNeedSave;
    }

    /**
     * 被@的每个人一行（@列表表），都未读
     */
    public ContentValues[] getAtMsgTargetsValues() {
        // A null list yields an empty array. Each entry becomes one unread row keyed by
        // conversation and message id: a list of ["a","b"] gives two rows, and a repeated id gives
        // a repeated row.
        int count = atUserList != null ? atUserList.size() : 0;
        ContentValues[] values = new ContentValues[count];
        for (int i = 0; i < count; i++) {
            values[i] = new ContentValues();
            values[i].put("atMsgCvsId", mCvsId);
            values[i].put("uid", atUserList.get(i));
            values[i].put("atMsgId", mMsgId);
            values[i].put("readState", 0);
        }
        return values;
    }

    public void setNeedSave(boolean needSave) {
        mNeedSave = needSave;
    }

    public void setPushInfo(YWPushInfo pushInfo) {
        mPushInfo = pushInfo;
    }

    public void setMessageBody(YWMessageBody messageBody) {
        mMessageBody = messageBody;
    }

    public String getLocalMessageFromType() {
        return mLocalMessageFromType;
    }

    public void setLocalMessageFromType(String type) {
        mLocalMessageFromType = type;
    }

    public boolean getIsLocal() {
        return mIsLocal;
    }

    public void setIsLocal(boolean isLocal) {
        mIsLocal = isLocal;
    }

    public long getTimeInMillisecond() {
        return mTime * 1000;
    }

    /**
     * 本地插入的对方消息（来源为local，作者即单聊会话的对方）计一条本地未读
     */
    public int getLocalMessageUnreadCount() {
        // Example: mFrom "local" with author "u1" and conversation "u1" gives 1; a different
        // author, another source or a null author gives 0.
        return "local".equals(mFrom) && mAuthorId != null && mAuthorId.equals(mCvsId) ? 1 : 0;
    }

    /**
     * Partial update values holding only content and hasRead, so an existing row can be changed
     * without touching its other columns.
     */
    public ContentValues getMsgContentValue() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("content", mContent);
        contentValues.put("hasRead", mHasRead.getValue());
        return contentValues;
    }

    /**
     * 对方已读标记
     */
    public ContentValues getMsgReallyFlagContentValue() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("hasRead", mHasRead.getValue());
        return contentValues;
    }

    /**
     * 撤回消息：被撤回消息的子类型
     */
    public int getOriginalMsgType() {
        return mOriginalMsgType;
    }

    public void setOriginalMsgType(int originalMsgType) {
        mOriginalMsgType = originalMsgType;
    }

    /**
     * 撤回消息：被撤回消息的内容，只在内存中
     */
    public String getMemTempString() {
        return mMemTempString;
    }

    public void setMemTempString(String memTempString) {
        mMemTempString = memTempString;
    }

    public boolean isKeepMediaLocalData() {
        return mKeepMediaLocalData;
    }

    public void setKeepMediaLocalData(boolean keep) {
        mKeepMediaLocalData = keep;
    }

    public int getReadCount() {
        return mReadCount;
    }

    public void setReadCount(int readCount) {
        mReadCount = readCount;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        mUnreadCount = unreadCount;
    }

    /**
     * setDuration, setPicW, setPicH and setSize write the same fields as setPlayTime, setWidth,
     * setHeight and setFileSize.
     */
    public void setDuration(int duration) {
        mPlayTime = duration;
    }

    public void setPicW(int picW) {
        mWidth = picW;
    }

    public void setPicH(int picH) {
        mHeight = picH;
    }

    public void setSize(int size) {
        mFileSize = size;
    }

    public void setService(String service) {
        mService = service;
    }

    public void setDegrade_text(String degradeText) {
        mDegrade_text = degradeText;
    }

    /**
     * Creates the map on first use; putting an existing key replaces its value.
     */
    public void addMsgExInfo(String key, String value) {
        if (msgExInfo == null) {
            msgExInfo = new HashMap<String, String>();
        }
        msgExInfo.put(key, value);
    }

    /**
     * Adds one entry, unlike setMsgExInfo(Map), which replaces the whole map.
     */
    public void setMsgExInfo(String key, String value) {
        addMsgExInfo(key, value);
    }
}
