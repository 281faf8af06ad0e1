/*
 * Holds a plugin notification as a flat record and builds a typed template message from its detail
 * JSON. Records come from three places: a database Cursor row, a NotifyPlugin packet, or the empty
 * constructor plus setters. getContentValues writes the same columns back that the Cursor
 * constructor reads. setDetailContent is the one point where the raw detail string becomes a
 * BaseTemplateMsg, and it reads the stored detail content type. That type must therefore be set
 * first, and both constructors keep that order. Many interface members return fixed null, zero or
 * false values and keep no state.
 */
package com.alibaba.mobileim.gingko.model.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyPlugin;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.datamodel.IDBModel;
import com.alibaba.mobileim.gingko.model.message.templateMsg.AudioTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.BaseTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.Box;
import com.alibaba.mobileim.gingko.model.message.templateMsg.CloudAutoReplyTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.FlexGridTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.GeoTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.HImageTextMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.MultiTextImageMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.MultiTxt;
import com.alibaba.mobileim.gingko.model.message.templateMsg.MusicTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.SubItem;
import com.alibaba.mobileim.gingko.model.message.templateMsg.VImageTextMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.VideoTemplateMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills three interfaces, but only the plugin fields, download state, show type and template
 * message keep real state; the remaining interface getters and setters are fixed stubs.
 */
public class PluginNotifyMessage
  implements IDBModel, IFileMessage, IPluginNotifyMessage
{
  private static final long serialVersionUID = 1648958756916389557L;
  private long _id;
  private long mPluginID = 0L;
  private long mRecvTime = 0L;
  private long mExpireTime = 0L;
  /**
   * Numeric type code that setDetailContent switches on to pick a template parser; codes it does
   * not list leave the template message unset.
   */
  private int mDetalContentType = 0;
  /**
   * Stored as an int column; isReaded treats only the value 1 as read, so 0 and any other value
   * count as unread.
   */
  private int mIsReaded = 0;
  private String mTitle;
  private String mContent;
  private String mLogoUrl;
  /**
   * Raw detail JSON string. It is persisted under the "detailurl" column and re-parsed into
   * mTemplateMsg whenever it is set.
   */
  private String mDetailContent;
  private String mMsgID;
  /**
   * Persisted under the "detailContent" column and exposed through getLocalExternalContent and
   * setLocalExternalContent; it is never parsed.
   */
  private String mLocalDetailContent;
  private int mMsgType;
  private int mClickType;
  private String mClickParam;
  private String data;
  private String groupId;
  private int groupType = 0;
  private String degreeText;
  private String degreeType;
  private String usertrackArgs;
  /**
   * Persisted as the integer from getValue() and restored with DownloadState.valueOf(int) in the
   * Cursor constructor.
   */
  protected MessageType.DownloadState mHasDowndload = MessageType.DownloadState.init;
  /**
   * Kept only in memory: getContentValues does not write it and the Cursor constructor does not
   * read it, so it is 0 on every record loaded from the database.
   */
  protected int mDownloadProgress;
  public YWEnum.MessageShowType mShowType = YWEnum.MessageShowType.DEFAULT;
  /**
   * Derived from mDetailContent by setDetailContent and never persisted; it stays null until a
   * recognised type parses without an exception.
   */
  private BaseTemplateMsg mTemplateMsg;

  public PluginNotifyMessage() {
  }

  /**
   * Reads each column by name, so the query must include all of them. The type column is read
   * before the detail column is parsed, which lets the template message be rebuilt from stored
   * data.
   */
  public PluginNotifyMessage(Cursor cursor) {
    this.mPluginID = cursor.getLong(cursor.getColumnIndex("pluginid"));
    this.mRecvTime = cursor.getLong(cursor.getColumnIndex("recvtime"));
    this.mExpireTime = cursor.getLong(cursor.getColumnIndex("expiretime"));
    this.mDetalContentType = cursor.getInt(cursor.getColumnIndex("notifytype"));
    this.mIsReaded = cursor.getInt(cursor.getColumnIndex("readed"));
    this.mTitle = cursor.getString(cursor.getColumnIndex("title"));
    this.mContent = cursor.getString(cursor.getColumnIndex("content"));
    this.mLogoUrl = cursor.getString(cursor.getColumnIndex("logourl"));
    this.mDetailContent = cursor.getString(cursor.getColumnIndex("detailurl"));
    this.mMsgID = cursor.getString(cursor.getColumnIndex("msgid"));
    this.mLocalDetailContent = cursor.getString(cursor.getColumnIndex("detailContent"));
    this.mMsgType = cursor.getInt(cursor.getColumnIndex("msgtype"));
    this.mClickType = cursor.getInt(cursor.getColumnIndex("clicktype"));
    this.mClickParam = cursor.getString(cursor.getColumnIndex("clickparam"));
    this.data = cursor.getString(cursor.getColumnIndex("data"));
    this.groupId = cursor.getString(cursor.getColumnIndex("groupid"));
    this.groupType = cursor.getInt(cursor.getColumnIndex("grouptype"));
    this.degreeText = cursor.getString(cursor.getColumnIndex("degreetext"));
    this.degreeType = cursor.getString(cursor.getColumnIndex("degreetype"));
    this.usertrackArgs = cursor.getString(cursor.getColumnIndex("usertrackargs"));
    // The download column is stored as an int and mapped back to the enum here; this is the
    // reverse of the getValue() call in getContentValues.
    this.mHasDowndload = MessageType.DownloadState.valueOf(cursor.getInt(cursor.getColumnIndex("downLoad")));
    // Re-runs the parser on the stored detail string so mTemplateMsg is restored. It must come
    // after mDetalContentType is read, or the switch would see the default 0 and build nothing.
    setDetailContent(this.mDetailContent);
  }

  /**
   * Copies a received packet into the record; msgType comes from the caller because the packet
   * does not supply it here. Logo and click parameter are passed through WXUtil.checkHttpUrl
   * before storing.
   */
  public PluginNotifyMessage(NotifyPlugin plugin, int msgType) {
    setContent(plugin.getMsgbody());
    setExpireTime(plugin.getExpireTime());
    setLogoUrl(WXUtil.checkHttpUrl(plugin.getImageurl()));
    // An empty packet message id falls back to the item id, so two packets with the same item id
    // and no message id share one plugin message id.
    if (TextUtils.isEmpty(plugin.getMsgId()))
      setPluginMsgId(plugin.getItemid());
    else {
      setPluginMsgId(plugin.getMsgId());
    }
    // Sets the type before setDetailContent further down, because the parser chooses its branch
    // from this value.
    setDetailContentType(plugin.getNotifyType());
    setPluginId(plugin.getPluginid());
    setReceiveTime(plugin.getNotifyTime());
    setTitle(plugin.getTitle());
    setIsReaded(0);
    setDetailContent(plugin.getDetailurl());
    setClickParam(WXUtil.checkHttpUrl(plugin.getClickParam()));
    setMsgClickType(plugin.getClickType());
    setMsgType(msgType);
    setData(plugin.getData());
    // The item id also becomes the group id, whether or not it was used as the message id above.
    setGroupId(plugin.getItemid());
    setGroupType(plugin.getGroupType());
    setDegreeText(plugin.getDegreeText());
    // The packet's degree type is stored as its decimal string, e.g. 3 becomes "3", to match the
    // text column.
    setDegreeType(String.valueOf(plugin.getDegreeType()));
    setUsertrackArgs(plugin.getUsertrackArgs());
    // For plugin id 4194322 with an empty body, the title replaces the content. It runs last so it
    // overrides the setContent call at the top of the constructor.
    if ((plugin.getPluginid() == 4194322L) && (TextUtils.isEmpty(plugin.getMsgbody()))) {
      setContent(plugin.getTitle());
    }
  }
  /**
   * Writes every persisted field under the same column names the Cursor constructor reads. _id,
   * mDownloadProgress, mShowType and mTemplateMsg are not included.
   */
  public ContentValues getContentValues() {
    ContentValues values = new ContentValues();
    values.put("pluginid", Long.valueOf(this.mPluginID));
    values.put("recvtime", Long.valueOf(this.mRecvTime));
    values.put("expiretime", Long.valueOf(this.mExpireTime));
    values.put("detailurl", this.mDetailContent);
    values.put("readed", Integer.valueOf(this.mIsReaded));
    values.put("title", this.mTitle);
    values.put("content", this.mContent);
    values.put("logourl", this.mLogoUrl);
    values.put("notifytype", Integer.valueOf(this.mDetalContentType));
    values.put("msgid", this.mMsgID);
    values.put("detailContent", this.mLocalDetailContent);
    values.put("msgtype", Integer.valueOf(this.mMsgType));
    values.put("clickparam", this.mClickParam);
    values.put("clicktype", Integer.valueOf(this.mClickType));
    values.put("data", this.data);
    values.put("groupid", this.groupId);
    values.put("grouptype", Integer.valueOf(this.groupType));
    values.put("degreetext", this.degreeText);
    values.put("degreetype", this.degreeType);
    values.put("usertrackargs", this.usertrackArgs);
    values.put("downLoad", Integer.valueOf(this.mHasDowndload.getValue()));
    return values;
  }

  public String getGroupId()
  {
    return this.groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public int getGroupType() {
    return this.groupType;
  }

  public void setGroupType(int groupType) {
    this.groupType = groupType;
  }

  public long get_id() {
    return this._id;
  }

  public void set_id(long id) {
    this._id = id;
  }

  public void setPluginMsgId(String msgId) {
    this.mMsgID = msgId;
  }

  public void setPluginId(long pluginId) {
    this.mPluginID = pluginId;
  }

  public void setReceiveTime(long recvTime) {
    this.mRecvTime = recvTime;
  }

  public void setContent(String content)
  {
    this.mContent = content;
  }

  public void setTitle(String title) {
    this.mTitle = title;
  }

  public void setDetailContentType(int detailContentType)
  {
    this.mDetalContentType = detailContentType;
  }

  /**
   * Chooses a parser from getDetailContentType(). Each branch builds its own template object from
   * the JSON and assigns mTemplateMsg only after the whole branch succeeds. When a JSONException
   * is logged, or the type is not listed, the previous template message stays as it was.
   */
  public void setDetailContent(String detailContent) {
    int contentType = getDetailContentType();
    // Audio template: the URL passes through WXUtil.checkHttpUrl. optString and optInt give "" and
    // 0 for missing keys, so a JSON object without these keys still yields a template.
    if (contentType == 20006)
      try {
        AudioTemplateMsg audioMsg = new AudioTemplateMsg();
        JSONObject json = new JSONObject(detailContent);
        audioMsg.setAudioUrl(WXUtil.checkHttpUrl(json.optString("audioUrl")));
        audioMsg.setPlayTime(json.optInt("playTime"));
        this.mTemplateMsg = audioMsg;
      } catch (JSONException e) {
        WxLog.e("WXRuntimeException", e.getMessage(), e);
      }
    else if (contentType == 20007) {
      // Music and video branches follow the same pattern: both the media URL and the cover URL
      // pass through checkHttpUrl, while the link is kept unchanged.
      try {
        MusicTemplateMsg musicMsg = new MusicTemplateMsg();
        JSONObject json = new JSONObject(detailContent);
        musicMsg.setTitle(json.optString("title"));
        musicMsg.setDescription(json.optString("description"));
        musicMsg.setMusicUrl(WXUtil.checkHttpUrl(json.optString("musicUrl")));
        musicMsg.setCoverUrl(WXUtil.checkHttpUrl(json.optString("coverUrl")));
        musicMsg.setLink(json.optString("link"));
        musicMsg.setPlayTime(json.optInt("playTime"));
        this.mTemplateMsg = musicMsg;
      } catch (JSONException e) {
        WxLog.e("WXRuntimeException", e.getMessage(), e);
      }
    } else if (contentType == 20008) {
      try {
        VideoTemplateMsg videoMsg = new VideoTemplateMsg();
        JSONObject json = new JSONObject(detailContent);
        videoMsg.setTitle(json.optString("title"));
        videoMsg.setDescription(json.optString("description"));
        videoMsg.setVideoUrl(WXUtil.checkHttpUrl(json.optString("videoUrl")));
        videoMsg.setCoverUrl(WXUtil.checkHttpUrl(json.optString("coverUrl")));
        videoMsg.setLink(json.optString("link"));
        videoMsg.setPlayTime(json.optInt("playTime"));
        this.mTemplateMsg = videoMsg;
      } catch (JSONException e) {
        WxLog.e("WXRuntimeException", e.getMessage(), e);
      }
    } else if (contentType == 20009) {
      // Geo template: the address is copied, and coordinates are set only when "location" is
      // non-empty.
      try {
        GeoTemplateMsg geoMsg = new GeoTemplateMsg();
        JSONObject json = new JSONObject(detailContent);
        geoMsg.setAddress(json.optString("address"));
        String location = json.optString("location");
        if (!(TextUtils.isEmpty(location))) {
          // "location" is split on commas, and exactly two parts are needed. For example
          // "120.15,30.28" gives longitude 120.15 and latitude 30.28; "120.15" or "1,2,3" leaves
          // both coordinates unset, but the template is still assigned.
          String[] coordinates = location.split(",");
          if ((coordinates != null) && (coordinates.length == 2))
          {
            geoMsg.setLongitude(Double.parseDouble(coordinates[0]));
            geoMsg.setLatitude(Double.parseDouble(coordinates[1]));
          }
        }
        this.mTemplateMsg = geoMsg;
      } catch (JSONException e) {
        WxLog.e("WXRuntimeException", e.getMessage(), e);
      } catch (Exception e) {
        WxLog.e("WXRuntimeException", e.getMessage(), e);
      }
    } else if (contentType == 20010) {
      // Horizontal and vertical image-text types parse the top-level object with the shared
      // helpers below, which never throw on missing keys.
      try {
        JSONObject json = new JSONObject(detailContent);
        this.mTemplateMsg = getHImageTextMsg(json);
      } catch (JSONException e) {
        WxLog.e("WXRuntimeException", e.getMessage(), e);
      }
    } else if (contentType == 20011) {
      try {
        JSONObject json = new JSONObject(detailContent);
        this.mTemplateMsg = getVImageTextMsg(json);
      } catch (JSONException e) {
        WxLog.e("WXRuntimeException", e.getMessage(), e);
      }
    } else if (contentType == 20013) {
      // Cloud auto-reply template: builds a list of SubItems from "alist" plus an optional "from"
      // string. Without "alist" no item list is set.
      CloudAutoReplyTemplateMsg replyMsg = new CloudAutoReplyTemplateMsg();
      int j;
      try {
        JSONObject json = new JSONObject(detailContent);
        if (json != null) {
          if (json.has("alist")) {
            ArrayList<SubItem> items = new ArrayList<SubItem>();
            JSONArray entries = json.getJSONArray("alist");
            // Entries up to a "br" are merged into one item; only the first entry sets its style.
            int isFirst = 1;
            SubItem item = new SubItem();
            // Trace for [{label:"a",color:"red"},{label:"b",br:true},{label:"c"}]. The first entry
            // starts an item with "a" and red. The second appends to give "ab", and its true "br"
            // closes that item and starts a new one. The third is the last entry, so an item with
            // "c" is added.
            for (j = 0; j < entries.length(); j++) {
              JSONObject entry = entries.optJSONObject(j);
              if (entry != null) {
                if (entry.has("label")) {
                  if (isFirst == 1)
                    item.setLabel(entry.optString("label"));
                  else if (!(TextUtils.isEmpty(item.getLabel())))
                    item.setLabel(new StringBuilder().append(item.getLabel()).append(entry.optString("label")).toString());
                  else {
                    item.setLabel(entry.optString("label"));
                  }
                }

                if ((entry.has("color")) && (isFirst == 1)) {
                  item.setColor(entry.optString("color"));
                }
                if ((entry.has("attr")) && (isFirst == 1)) {
                  item.setAttr(entry.optString("attr"));
                }
                if ((entry.has("size")) && (isFirst == 1)) {
                  item.setSize(entry.optString("size"));
                }
                if ((entry.has("action")) && (isFirst == 1)) {
                  // getJSONArray throws when "action" is not an array; the whole branch then stops
                  // and mTemplateMsg is left unchanged.
                  item.setAction(entry.getJSONArray("action"));
                }
                // A true "br" closes the current item and resets the style flag. A false "br"
                // keeps merging, unless this is the last entry, in which case the item is added.
                if (entry.has("br")) {
                  if (entry.optBoolean("br", false)) {
                    items.add(item);
                    isFirst = 1;
                    item = new SubItem();
                  } else {
                    if (j == entries.length() - 1) {
                      items.add(item);
                    }
                    isFirst = 0;
                  }
                }
                else if (j == entries.length() - 1) {
                  items.add(item);
                  isFirst = 0;
                }
                else {
                  isFirst = 0;
                }
              }

            }

            replyMsg.setItems(items);
          }
          if (json.has("from")) {
            replyMsg.setFrom(json.getString("from"));
          }
          this.mTemplateMsg = replyMsg;
        }
      } catch (JSONException e) {
        WxLog.e("WXRuntimeException", e.getMessage(), e);
      }
    } else if (contentType == 20012) {
      try {
        // Multi image-text: an optional vertical-style header, a list of horizontal-style info
        // rows, and an optional "from" string.
        MultiTextImageMsg multiMsg = new MultiTextImageMsg();
        JSONObject json = new JSONObject(detailContent);
        if (json != null) {
          if (json.has("header")) {
            multiMsg.setHeader(getVImageTextMsg(json.getJSONObject("header")));
          }
          if (json.has("info")) {
            JSONArray infoArray = json.getJSONArray("info");
            if ((infoArray != null) && (infoArray.length() > 0)) {
              List<HImageTextMsg> infoMsgs = new ArrayList<HImageTextMsg>();
              // Non-object entries in "info" are skipped, so the resulting array can be shorter
              // than the JSON array. An empty "info" array leaves info unset.
              for (int q = 0; q < infoArray.length(); q++) {
                JSONObject info = infoArray.optJSONObject(q);
                if (info != null) {
                  infoMsgs.add(getHImageTextMsg(info));
                }
              }
              multiMsg.setInfo(infoMsgs.toArray(new HImageTextMsg[infoMsgs.size()]));
            }
          }
          if (json.has("from")) {
            multiMsg.setFrom(json.getString("from"));
          }
        }
        this.mTemplateMsg = multiMsg;
      } catch (JSONException e) {
        WxLog.e("WXRuntimeException", e.getMessage(), e);
      }
    } else if (contentType == 20014) {
      try {
        // Flex-grid template: "body", "layout" and "style" are each optional and passed as null
        // when absent or not objects. FlexGridTemplateMsg builds the Box from them, and the Box
        // becomes the view.
        FlexGridTemplateMsg flexGridMsg = new FlexGridTemplateMsg();
        JSONObject json = new JSONObject(detailContent);
        JSONObject body = null;
        JSONObject layout = null;
        Box box = null;
        if (json.has("body")) {
          body = json.optJSONObject("body");
        }
        if (json.has("layout")) {
          layout = json.optJSONObject("layout");
        }
        if (json.has("style")) {
          JSONObject style = json.optJSONObject("style");
          box = flexGridMsg.getViewFromTmp(style, layout, body, true);
        }
        else {
          box = flexGridMsg.getViewFromTmp(null, layout, body, true);
        }
        if (json.has("from")) {
          flexGridMsg.setFrom(json.getString("from"));
        }
        flexGridMsg.setView(box);
        this.mTemplateMsg = flexGridMsg;
      } catch (Exception e) {
        WxLog.e("WXRuntimeException", e.getMessage(), e);
      }

    }

    // The raw string is stored even when parsing failed or the type was unknown, so
    // getDetailContent and getContentValues always return what was last passed in.
    this.mDetailContent = detailContent;
  }

  /**
   * Maps a horizontal image-text JSON object onto HImageTextMsg. Missing string keys become "" and
   * missing arrays become null through optString and optJSONArray. The image, the title, the
   * description and the multiTxt block are attached only when present as objects. It never throws,
   * which is why it is also used inside the info loop above.
   */
  private HImageTextMsg getHImageTextMsg(JSONObject json) {
    HImageTextMsg msg = new HImageTextMsg();
    msg.setImageAlign(json.optString("imageAlign"));
    msg.setAction(json.optJSONArray("action"));
    JSONObject image = json.optJSONObject("image");
    SubItem imageItem;
    if (image != null) {
      imageItem = new SubItem();
      imageItem.setUrl(WXUtil.checkHttpUrl(image.optString("url")));
      imageItem.setAction(image.optJSONArray("action"));
      msg.setImage(imageItem);
    }
    JSONObject multiTxtJson = json.optJSONObject("multiTxt");
    if (multiTxtJson != null) {
      MultiTxt multiTxt = new MultiTxt();
      JSONObject title = multiTxtJson.optJSONObject("title");
      SubItem item;
      if (title != null) {
        item = new SubItem();
        item.setLabel(title.optString("label"));
        item.setAction(title.optJSONArray("action"));
        item.setColor(title.optString("color"));
        item.setAttr(title.optString("attr"));
        multiTxt.setTitle(item);
      }
      JSONObject description = multiTxtJson.optJSONObject("description");
      if (description != null) {
        item = new SubItem();
        item.setLabel(description.optString("label"));
        item.setAction(description.optJSONArray("action"));
        item.setColor(description.optString("color"));
        item.setAttr(description.optString("attr"));
        multiTxt.setDescription(item);
      }
      JSONArray action = multiTxtJson.optJSONArray("action");
      if (action != null) {
        multiTxt.setAction(action);
      }
      msg.setMultitxt(multiTxt);
    }
    return msg;
  }

  /**
   * Same mapping as the horizontal helper, plus an image description that carries only a label,
   * and a buttons list. Title and description here are top-level keys, not nested under
   * "multiTxt".
   */
  private VImageTextMsg getVImageTextMsg(JSONObject json)
  {
    VImageTextMsg msg = new VImageTextMsg();
    msg.setImageAlign(json.optString("imageAlign"));
    msg.setAction(json.optJSONArray("action"));
    JSONObject image = json.optJSONObject("image");
    SubItem item;
    if (image != null) {
      item = new SubItem();
      item.setUrl(WXUtil.checkHttpUrl(image.optString("url")));
      item.setAction(image.optJSONArray("action"));
      msg.setImage(item);
    }
    JSONObject title = json.optJSONObject("title");
    if (title != null) {
      item = new SubItem();
      item.setLabel(title.optString("label"));
      item.setAction(title.optJSONArray("action"));
      item.setColor(title.optString("color"));
      item.setAttr(title.optString("attr"));
      msg.setTitle(item);
    }
    JSONObject imageDescription = json.optJSONObject("imageDescription");
    if (imageDescription != null) {
      item = new SubItem();
      item.setLabel(imageDescription.optString("label"));
      msg.setImageDescription(item);
    }
    JSONObject description = json.optJSONObject("description");
    if (description != null) {
      item = new SubItem();
      item.setLabel(description.optString("label"));
      item.setAction(description.optJSONArray("action"));
      item.setColor(description.optString("color"));
      item.setAttr(description.optString("attr"));
      msg.setDescription(item);
    }
    JSONArray buttonArray = json.optJSONArray("buttons");
    if ((buttonArray != null) && (buttonArray.length() > 0)) {
      // The array is sized to the full JSON length and filled by index, so a non-object entry
      // leaves a null slot at that position instead of shifting later buttons down.
      SubItem[] buttons = new SubItem[buttonArray.length()];
      for (int i = 0; i < buttonArray.length(); i++) {
        JSONObject buttonJson = buttonArray.optJSONObject(i);
        if (buttonJson != null) {
          SubItem button = new SubItem();
          button.setLabel(buttonJson.optString("label"));
          button.setType(buttonJson.optInt("type"));
          button.setAction(buttonJson.optJSONArray("action"));
          buttons[i] = button;
        }
      }
      msg.setButtons(buttons);
    }
    return msg;
  }

  public void setExpireTime(long expireTime)
  {
    this.mExpireTime = expireTime;
  }

  public void setMsgType(int msgType) {
    this.mMsgType = msgType;
  }

  public void setMsgClickType(int clickType) {
    this.mClickType = clickType;
  }

  public void setClickParam(String clickParam) {
    this.mClickParam = clickParam;
  }

  public void setIsReaded(int isReaded) {
    this.mIsReaded = isReaded;
  }

  public String getPluginMsgId()
  {
    return this.mMsgID;
  }

  public long getPluginId()
  {
    return this.mPluginID;
  }

  public String getLogoUrl() {
    return this.mLogoUrl;
  }

  public void setLogoUrl(String logoUrl) {
    this.mLogoUrl = logoUrl;
  }

  public String getTitle()
  {
    return this.mTitle;
  }

  public long getReceiveTime() {
    return this.mRecvTime;
  }

  public String getContent() {
    return this.mContent;
  }

  public int getDetailContentType() {
    return this.mDetalContentType;
  }

  public String getDetailContent() {
    return this.mDetailContent;
  }

  public long getExpireTime() {
    return this.mExpireTime;
  }

  /**
   * Only 1 counts as read; the NotifyPlugin constructor stores 0.
   */
  public boolean isReaded() {
    return this.mIsReaded == 1;
  }

  public String getLocalExternalContent() {
    return this.mLocalDetailContent;
  }

  public void setLocalExternalContent(String localDetailContent) {
    this.mLocalDetailContent = localDetailContent;
  }

  public int getMsgType() {
    return this.mMsgType;
  }

  public int getMsgClickType() {
    return this.mClickType;
  }

  public String getClickParam() {
    return this.mClickParam;
  }

  /** @deprecated */
  public MessageType.ReadState getHasRead() {
    // The deprecated members below return fixed null, zero or false values and ignore their
    // arguments. The only exceptions are getTime and getAuthorId, which map onto plugin fields.
    return null;
  }

  /** @deprecated */
  public void setHasRead(MessageType.ReadState state)
  {
  }

  /** @deprecated */
  public MessageType.SendState getHasSend() {
    return null;
  }

  /** @deprecated */
  public String getConversationId() {
    return null;
  }

  /** @deprecated */
  public long getMsgId() {
    return 0L;
  }

  /** @deprecated */
  public long getTime() {
    // Reports the receive time as the message time.
    return this.mRecvTime;
  }

  /** @deprecated */
  public String getAuthorId() {
    // Uses the numeric plugin id as the author, e.g. plugin 42 gives "42".
    return String.valueOf(this.mPluginID);
  }

  /** @deprecated */
  public String getAuthorName() {
    return null;
  }

  /** @deprecated */
  public int getSubType() {
    return 0;
  }

  /** @deprecated */
  public byte[] getBlob() {
    return null;
  }

  public String getMessageTimeVisable()
  {
    // This and the following interface members up to getCustomMsgSubType return constant defaults.
    // The setters in this group store nothing.
    return null;
  }

  public String getFrom() {
    return null;
  }

  public int getSecurity() {
    return 0;
  }

  public List<String> getSecurityTips() {
    return null;
  }

  public int getDirection() {
    return 0;
  }

  public int getAtFlag() {
    return 0;
  }

  public List<String> getAtUserList() {
    return null;
  }

  public List<HashMap<String, String>> getAtMemberList() {
    return null;
  }

  public boolean isAtMsgAck() {
    return false;
  }

  public String getAtMsgAckUUid() {
    return null;
  }

  public String getAtMsgAckUid() {
    return null;
  }

  public boolean isAtMsgHasRead() {
    return false;
  }

  public void setAtMsgHasRead(boolean hasRead)
  {
  }

  public void setMsgReadStatus(int status)
  {
  }

  public int getMsgReadStatus() {
    return 0;
  }

  public Map<String, String> getMsgExInfo() {
    return null;
  }

  public int getCustomMsgSubType() {
    return 0;
  }

  public YWEnum.MessageShowType getShowType() {
    // The show type is public and mutable but not persisted, so records read from a Cursor start
    // as DEFAULT.
    return this.mShowType;
  }

  public void setShowType(YWEnum.MessageShowType showType)
  {
    this.mShowType = showType;
  }

  public long getRealMsgId() {
    return 0L;
  }

  public void setHasSend(MessageType.SendState state)
  {
  }

  public String getData() {
    return this.data;
  }

  public void setData(String data) {
    this.data = data;
  }

  public String getDegreeText() {
    return this.degreeText;
  }

  public void setDegreeText(String degreeText) {
    this.degreeText = degreeText;
  }

  public String getDegreeType() {
    return this.degreeType;
  }

  public void setDegreeType(String degreeType) {
    this.degreeType = degreeType;
  }

  public String getUsertrackArgs() {
    return this.usertrackArgs;
  }

  public void setUsertrackArgs(String usertrackArgs) {
    this.usertrackArgs = usertrackArgs;
  }

  public BaseTemplateMsg getTemplateMsg() {
    // Null when no detail content was set, when the type had no parser, or when every parse of it
    // failed.
    return this.mTemplateMsg;
  }

  public MessageType.DownloadState getDownloadState()
  {
    return this.mHasDowndload;
  }

  public int getDownloadProgress()
  {
    return this.mDownloadProgress;
  }

  public void setHasDownload(MessageType.DownloadState downloadState)
  {
    this.mHasDowndload = downloadState;
  }

  public void setDownloadProgress(int downloadProgress)
  {
    this.mDownloadProgress = downloadProgress;
  }

  /**
   * Returns the "mailno" value from a JSON string. It returns "" for null or empty input, for text
   * that is not a JSON object, or when the key is absent, so callers never get null.
   */
  public static String parseMailNo(String json) {
    String mailNo = "";
    if (!TextUtils.isEmpty(json))
      try {
        JSONObject object = new JSONObject(json);
        if (object.has("mailno")) {
          mailNo = object.getString("mailno");
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    return mailNo;
  }

  public String toString()
  {
    // Covers only the identity, time, read, text, group and degree fields. Detail content, click
    // data, download state and the template message are not printed.
    return new StringBuilder().append("PluginNotifyMessage{mPluginID=").append(this.mPluginID).append(", mRecvTime=").append(this.mRecvTime).append(", mExpireTime=").append(this.mExpireTime).append(", mIsReaded=").append(this.mIsReaded).append(", mTitle='").append(this.mTitle).append('\'').append(", mContent='").append(this.mContent).append('\'').append(", mLogoUrl='").append(this.mLogoUrl).append('\'').append(", mMsgType=").append(this.mMsgType).append(", groupId='").append(this.groupId).append('\'').append(", groupType=").append(this.groupType).append(", degreeText='").append(this.degreeText).append('\'').append(", degreeType='").append(this.degreeType).append('\'').append('}').toString();
  }
}
