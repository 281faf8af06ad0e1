/*
 * Carries a greeting card's id, avatar, text, audio and image. It can be built from a CardMsg,
 * written to and read from a JSON string, and passed as a Parcelable. toJsonString and fromJson
 * use the same six keys, and writeToParcel and the Parcel constructor use one shared field order.
 */
package com.alibaba.mobileim.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.mobileim.itfpack.MimscPacker.CardMsg;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GreetingCardMsgCreator;

public class GreetingCardMsg implements Parcelable
{
  public static final Parcelable.Creator<GreetingCardMsg> CREATOR = new GreetingCardMsgCreator();

  private String cardId = "";
  private String headUrl = "";
  private String message = "";
  private int audioTime = 0;
  private String audioUrl = "";
  private String imageUrl = "";

  /**
   * Before writing, this replaces a null audioUrl, imageUrl or message with an empty string in the
   * fields themselves, and a null audioUrl also sets audioTime to 0. Returns null if building the
   * JSON fails.
   */
  public String toJsonString() {
    if (this.audioUrl == null) {
      this.audioUrl = "";
      this.audioTime = 0;
    }
    if (this.imageUrl == null)
      this.imageUrl = "";
    if (this.message == null)
      this.message = "";
    String str = null;
    try {
      JSONObject obj = new JSONObject();
      obj.put("cardid", this.cardId);
      obj.put("head", this.headUrl);
      obj.put("msg", this.message);
      obj.put("audio", this.audioUrl);
      obj.put("audiotime", this.audioTime);
      obj.put("image", this.imageUrl);
      str = obj.toString();
    } catch (JSONException e) {
    }
    return str;
  }

  /**
   * Returns null, not a partly filled card, when any of the six keys is missing or audiotime is
   * not an int.
   */
  public static GreetingCardMsg fromJson(String jsonString) {
    GreetingCardMsg msg = new GreetingCardMsg();
    try
    {
      JSONObject obj = new JSONObject(jsonString);
      msg.setCardId(obj.getString("cardid"));
      msg.setHeadUrl(obj.getString("head"));
      msg.setMessage(obj.getString("msg"));
      msg.setAudioUrl(obj.getString("audio"));
      msg.setAudioTime(obj.getInt("audiotime"));
      msg.setImageUrl(obj.getString("image"));
    } catch (JSONException e) {
      msg = null;
    }
    return msg;
  }

  public GreetingCardMsg()
  {
  }

  public GreetingCardMsg(CardMsg cardMsg) {
    this.cardId = cardMsg.getCardId();
    this.headUrl = cardMsg.getHeadUrl();
    this.message = cardMsg.getMessage();
    this.audioTime = cardMsg.getAudioTime();
    this.audioUrl = cardMsg.getAudioUrl();
    this.imageUrl = cardMsg.getImageUrl();
  }

  /**
   * Reads in the order that writeToParcel writes: cardId, message, audioTime, headUrl, audioUrl,
   * imageUrl. Changing the order on only one side shifts every field after the change.
   */
  public GreetingCardMsg(Parcel in) {
    this.cardId = in.readString();
    this.message = in.readString();
    this.audioTime = in.readInt();
    this.headUrl = in.readString();
    this.audioUrl = in.readString();
    this.imageUrl = in.readString();
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.cardId);
    dest.writeString(this.message);
    dest.writeInt(this.audioTime);
    dest.writeString(this.headUrl);
    dest.writeString(this.audioUrl);
    dest.writeString(this.imageUrl);
  }

  public String getCardId() {
    return this.cardId;
  }

  public void setCardId(String cardId) {
    this.cardId = cardId;
  }

  public String getMessage() {
    return this.message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public int getAudioTime() {
    return this.audioTime;
  }

  public void setAudioTime(int audioTime) {
    this.audioTime = audioTime;
  }

  public String getHeadUrl() {
    return this.headUrl;
  }

  public void setHeadUrl(String headUrl) {
    this.headUrl = headUrl;
  }

  public String getAudioUrl() {
    return this.audioUrl;
  }

  public void setAudioUrl(String audioUrl) {
    this.audioUrl = audioUrl;
  }

  public String getImageUrl() {
    return this.imageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }
}
