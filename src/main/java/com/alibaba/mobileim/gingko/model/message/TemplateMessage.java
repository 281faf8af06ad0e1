/*
 * Represents a chat message built from a template: push metadata fields plus a JSON body (tmp)
 * that is parsed into a typed BaseTemplateMsg model according to tmpid. setTmp picks one of the
 * model types by tmpid and fills it from the JSON with help from the two image-text builder
 * methods. Because setTmp reads tmpid, setTmpid must be called first or no model is built. A parse
 * failure is logged and leaves any earlier model in place. getContentValues packs the message with
 * TemplateMsgPacker into the "content" column, and extra key/values go through the base message's
 * ex-info map.
 */
package com.alibaba.mobileim.gingko.model.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.template.ITemplatePackerMsg;
import com.alibaba.mobileim.channel.message.template.TemplateMsgPacker;
import com.alibaba.mobileim.channel.util.WxLog;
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

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateMessage extends Message implements ITemplatePackerMsg,Serializable{
	private static final long serialVersionUID = 4282493185879694086L;
	
	private String title;   //推送消息的标题
	private String summary;  //推送消息内容摘要
	private String icon;  //图标url
	private String groupid; //分组id
	private String degreeText;  //推送消息的级别文字内容
	private String degreeType;  //推送消息的级别类型
	private int groupType;  //分组类型
	private int expiretime;  //推送消息过期时间，描述该消息应在规定的时间戳之后忽略，
	private String action;  //点击“查看”后执行的操作

	private String usertrackArgs;  //点击行为的自定义扩展字段
	private int tmpid;  //模板id
	private String tmp;  //模板内容 消息体部分，使用json格式描述
	
	private String layout; // 图片布局 "left", "right", "center"
	private String bgRight;//右方式背景色
	private String bgLeft; //左方式背景色
	private String bgCenter; //中方式背景色
	private double wd; // 比例
	private String data; //按钮描述

    /**
     * Typed model parsed from tmp. It is null until setTmp recognises tmpid and parses without
     * error, or setTemplateMsg is called; a failed parse keeps whatever model was there before.
     */
    private BaseTemplateMsg mTemplateMsg;
	
    public TemplateMessage() {
	}
    
    /**
     * Only the base constructor reads the cursor here; none of the template fields declared in
     * this class are assigned by this constructor.
     */
    public TemplateMessage(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = super.getContentValues();
		// The packer receives this message through the ITemplatePackerMsg interface that this
		// class implements.
		TemplateMsgPacker packer = new TemplateMsgPacker(this);
		// ContentValues.put replaces any "content" value the base class already stored, so the row
		// holds the packed template data instead.
		values.put("content", packer.packData());
		WxLog.d("dxh", "template data save to db:"+packer.packData());
		return values;
	}

	@Override
	public int getCustomMsgSubType() {
        // Always 0; template messages report no custom subtype.
        return 0;
    }
	
	@Override
	public String getTmp() {
		return tmp;
	}

	@Override
	public void setTmp(String tmp) {
		// The raw string is stored before parsing, so getTmp returns it even if parsing fails
		// below. Dispatch uses the current tmpid; with the default 0 or any unlisted id, no branch
		// matches and mTemplateMsg is left untouched.
		this.tmp = tmp;
		// 音频模板
		if (tmpid == 20006) {
			try {
				AudioTemplateMsg msg = new AudioTemplateMsg();
				JSONObject data = new JSONObject(tmp);
				// optString yields "" and optInt yields 0 for missing keys, so absent fields never
				// throw; only malformed JSON in the constructor above reaches the catch.
				msg.setAudioUrl(data.optString("audioUrl"));
				msg.setPlayTime(data.optInt("playTime"));
				msg.setFrom(data.optString("from"));
				mTemplateMsg = msg;
			} catch (JSONException e) {
				WxLog.e("WXRuntimeException", e.getMessage(), e);
			}
		// 音乐模板
		} else if (tmpid == 20007) {
			try {
				MusicTemplateMsg msg = new MusicTemplateMsg();
				JSONObject data = new JSONObject(tmp);
				msg.setTitle(data.optString("title"));
				msg.setDescription(data.optString("description"));
				msg.setMusicUrl(data.optString("musicUrl"));
				msg.setCoverUrl(data.optString("coverUrl"));
				msg.setLink(data.optString("link"));
				msg.setPlayTime(data.optInt("playTime"));
				msg.setFrom(data.optString("from"));
				mTemplateMsg = msg;
			} catch (JSONException e) {
				WxLog.e("WXRuntimeException", e.getMessage(), e);
			}
		// 视频模板
		} else if (tmpid == 20008) {
			try {
				VideoTemplateMsg msg = new VideoTemplateMsg();
				JSONObject data = new JSONObject(tmp);
				msg.setTitle(data.optString("title"));
				msg.setDescription(data.optString("description"));
				msg.setVideoUrl(data.optString("videoUrl"));
				msg.setCoverUrl(data.optString("coverUrl"));
				msg.setLink(data.optString("link"));
				msg.setPlayTime(data.optInt("playTime"));
				msg.setFrom(data.optString("from"));
				mTemplateMsg = msg;
			} catch (JSONException e) {
				WxLog.e("WXRuntimeException", e.getMessage(), e);
			}
		// 地理位置模板
		} else if (tmpid == 20009) {
			try {
				GeoTemplateMsg msg = new GeoTemplateMsg();
				JSONObject data = new JSONObject(tmp);
				msg.setAddress(data.optString("address"));
				// Location is "longitude,latitude": "120.1,30.2" sets longitude 120.1 and latitude
				// 30.2. Any other number of parts, such as "120.1" alone, leaves both coordinates
				// unset.
				String locationStr = data.optString("location");
				if (!TextUtils.isEmpty(locationStr)) {
					String[] params = locationStr.split(",");
			    	if (params != null && params.length == 2) {
			    		// A non-numeric part throws NumberFormatException, caught by the generic
			    		// handler below, so the whole geo model is discarded rather than
			    		// half-filled.
			    		msg.setLongitude(Double.parseDouble(params[0]));
			    		msg.setLatitude(Double.parseDouble(params[1]));
			    	}
				}
				msg.setFrom(data.optString("from"));
				mTemplateMsg = msg;
			} catch (JSONException e) {
				WxLog.e("WXRuntimeException", e.getMessage(), e);
			} catch (Exception e) {
				WxLog.e("WXRuntimeException", e.getMessage(), e);
			}
		// 横向图文模板
		} else if (tmpid == 20010) {
			try {
				JSONObject data = new JSONObject(tmp);
				// getHImageTextMsg reads "from" itself, so no separate setFrom is needed here.
				mTemplateMsg = getHImageTextMsg(data);
			} catch (JSONException e) {
				WxLog.e("WXRuntimeException", e.getMessage(), e);
			}
		// 纵向图文模板
		} else if (tmpid == 20011) {
			try {
				JSONObject data = new JSONObject(tmp);
				mTemplateMsg = getVImageTextMsg(data);
				mTemplateMsg.setFrom(data.optString("from"));
			} catch (JSONException e) {
				WxLog.e("WXRuntimeException", e.getMessage(), e);
			}
		// 多图文模板
		} else if (tmpid == 20012) {
			try {
				MultiTextImageMsg msg = new MultiTextImageMsg();
				JSONObject data = new JSONObject(tmp);
				if (data != null) {
					if (data.has("header")) {
						// getJSONObject throws if "header" exists but is not an object, which
						// discards the whole multi image-text message, not just the header.
						VImageTextMsg header = getVImageTextMsg(data.getJSONObject("header"));
						msg.setHeader(header);
					}
					if (data.has("info")) {
						// Likewise getJSONArray throws when "info" is present but not an array.
						JSONArray info = data.getJSONArray("info");
						if (info != null && info.length() > 0) {
							// The array keeps the JSON order, one horizontal item per "info" entry.
							// An entry that is not an object is skipped.
							ArrayList<HImageTextMsg> htextMsg = new ArrayList<HImageTextMsg>();
							for (int i = 0; i < info.length(); i++) {
								JSONObject jsonObj = info.optJSONObject(i);
								if (jsonObj != null) {
									htextMsg.add(getHImageTextMsg(jsonObj));
								}
							}
							// The array is sized from the kept entries, so it holds no null slots
							// even when some JSON entries were skipped.
							msg.setInfo(htextMsg.toArray(new HImageTextMsg[htextMsg.size()]));
						}
					}
					if (data.has("from")) {
						msg.setFrom(data.getString("from"));
					}
				}
				mTemplateMsg = msg;
			} catch (JSONException e) {
				WxLog.e("WXRuntimeException", e.getMessage(), e);
			}
		// 弹性网格模板
		} else if (tmpid == 20014) {
			try {
				// The style, layout and body parts are each optional; a missing key, or a value
				// that is not an object, is passed to getViewFromTmp as null.
				FlexGridTemplateMsg flexGrid = new FlexGridTemplateMsg();

				JSONObject data = new JSONObject(tmp);
				JSONObject bodyObj = null;
				JSONObject layoutObj = null;
				JSONObject styleObj = null;
				if (data.has("body")) {
					bodyObj = data.optJSONObject("body");
				}
				if (data.has("layout")) {
					layoutObj = data.optJSONObject("layout");
				}
				if (data.has("style")) {
					styleObj = data.optJSONObject("style");
				}

				// Any exception from building the view tree is caught by the Exception handler, so
				// flexGrid is only published once the root box and "from" are set.
				Box root = flexGrid.getViewFromTmp(styleObj, layoutObj, bodyObj, true);
				if (data.has("from")) {
					flexGrid.setFrom(data.getString("from"));
				}
				flexGrid.setView(root);
				mTemplateMsg = flexGrid;
			} catch (Exception e) {
				WxLog.e("WXRuntimeException", e.getMessage(), e);
			}
		} else if (tmpid == 20013) {
			//云智能答案相邻时合并为一个标签，只保留第一个的样式
			CloudAutoReplyTemplateMsg msg = new CloudAutoReplyTemplateMsg();
			// Example: alist
			// [{label:"A",color:"red"},{label:"B",color:"blue",br:true},{label:"C"}] yields two
			// items. "AB" keeps red, because color, attr, size and action are only taken while
			// isfirst is true, and "C" is added as the last entry. "action" uses getJSONArray, so
			// a non-array action throws and discards the message.
			try {
				JSONObject data = new JSONObject(tmp);
				if (data != null) {
					if (data.has("alist")) {
						ArrayList<SubItem> alist = new ArrayList<SubItem>();
						JSONArray jsonarray = data.getJSONArray("alist");
						// Accumulator for the current merged label; it is added to alist at a
						// br:true entry, or when the entry being processed is the final one.
						SubItem tempSubItem = new SubItem();
						// True only for the first object after the start or after a br:true entry.
						// Every other entry clears it, whether or not it carried a label.
						boolean isfirst = true;
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobject = jsonarray.optJSONObject(i);
							// A non-object entry is skipped entirely. If it is the last element,
							// the pending accumulator is never added to alist.
							if (jsonobject != null) {
								boolean isneedadd = false;
								
								if (jsonobject.has("label")) {
									if (isfirst) {
										tempSubItem.setLabel(jsonobject.optString("label"));
									} else {
										// If earlier merged entries had no label, the first label
										// seen starts the text instead of being appended to an
										// empty one.
										if (!TextUtils.isEmpty(tempSubItem.getLabel()))
											tempSubItem.setLabel(tempSubItem.getLabel() + jsonobject.optString("label"));
										else
											tempSubItem.setLabel(jsonobject.optString("label"));
									}
								}
								if (jsonobject.has("color")) {
									if (isfirst)
										tempSubItem.setColor(jsonobject.optString("color"));
								}
								if (jsonobject.has("attr")) {
									if (isfirst)
										tempSubItem.setAttr(jsonobject.optString("attr"));
								}
								if (jsonobject.has("size")) {
									if (isfirst)
										tempSubItem.setSize(jsonobject.optString("size"));
								}
								if (jsonobject.has("action")) {
									if (isfirst)
										tempSubItem.setAction(jsonobject.getJSONArray("action"));
								}
								if (jsonobject.has("br")) {
									// A br of true closes the current item, so the next entry
									// starts a fresh SubItem with its own style.
									isneedadd = jsonobject.optBoolean("br", false);
									if (isneedadd) {
										alist.add(tempSubItem);
										isfirst = true;
										tempSubItem = new SubItem();
									} else {
										//最后如果还有不需要合并的SubItem也添加到列表中
										if (i == jsonarray.length() - 1)
											alist.add(tempSubItem);
										isfirst = false;
									}
								} else {
									//最后如果还有不需要合并的SubItem也添加到列表中
									if (i == jsonarray.length() - 1)
										alist.add(tempSubItem);
									isfirst = false;
								}
							}
						}
						msg.setItems(alist);
					}

					if (data.has("from")) {
						msg.setFrom(data.getString("from"));
					}
				}
				mTemplateMsg = msg;
			} catch (JSONException e) {
				WxLog.e("WXRuntimeException", e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Builds a horizontal image-text model. Sub-objects that are missing or not objects leave the
	 * matching setter uncalled. Title and description inside multiTxt each carry label, action,
	 * color and attr.
	 */
	private HImageTextMsg getHImageTextMsg(JSONObject obj) {
		HImageTextMsg msg = new HImageTextMsg();
		msg.setImageAlign(obj.optString("imageAlign"));
		msg.setAction(obj.optJSONArray("action"));
		JSONObject imageObj = obj.optJSONObject("image");
		if (imageObj != null) {
			SubItem image = new SubItem();
			image.setUrl(imageObj.optString("url"));
			image.setAction(imageObj.optJSONArray("action"));
			msg.setImage(image);
		}
		msg.setFrom(obj.optString("from"));
		JSONObject multitxtObj = obj.optJSONObject("multiTxt");
		if (multitxtObj != null) {
			MultiTxt multitxt = new MultiTxt();
			JSONObject titleObj = multitxtObj.optJSONObject("title");
			if (titleObj != null) {
				SubItem title = new SubItem();
				title.setLabel(titleObj.optString("label"));
				title.setAction(titleObj.optJSONArray("action"));
				title.setColor(titleObj.optString("color"));
				title.setAttr(titleObj.optString("attr"));
				multitxt.setTitle(title);
			}
			JSONObject descriptionObj = multitxtObj.optJSONObject("description");
			if (descriptionObj != null) {
				SubItem description = new SubItem();
				description.setLabel(descriptionObj.optString("label"));
				description.setAction(descriptionObj.optJSONArray("action"));
				description.setColor(descriptionObj.optString("color"));
				description.setAttr(descriptionObj.optString("attr"));
				multitxt.setDescription(description);
			}
			JSONArray actionArray = multitxtObj.optJSONArray("action");
			if (actionArray != null) {
				multitxt.setAction(actionArray);
			}
			msg.setMultitxt(multitxt);
		}
		return msg;
	}
	
	/**
	 * Builds a vertical image-text model with the same image handling as the horizontal one. Title
	 * and description carry full styling, while imageDescription keeps only its label.
	 */
	private VImageTextMsg getVImageTextMsg(JSONObject obj) {
		VImageTextMsg msg = new VImageTextMsg();
		msg.setImageAlign(obj.optString("imageAlign"));
		msg.setAction(obj.optJSONArray("action"));
		JSONObject imageObj = obj.optJSONObject("image");
		if (imageObj != null) {
			SubItem image = new SubItem();
			image.setUrl(imageObj.optString("url"));
			image.setAction(imageObj.optJSONArray("action"));
			msg.setImage(image);
		}
		msg.setFrom(obj.optString("from"));
		
		JSONObject titleObj = obj.optJSONObject("title");
		if (titleObj != null) {
			SubItem title = new SubItem();
			title.setLabel(titleObj.optString("label"));
			title.setAction(titleObj.optJSONArray("action"));
			title.setColor(titleObj.optString("color"));
			title.setAttr(titleObj.optString("attr"));
			msg.setTitle(title);
		}
		
		JSONObject imageDescriptionObj = obj.optJSONObject("imageDescription");
		if (imageDescriptionObj != null) {
			SubItem imageDescription = new SubItem();
			imageDescription.setLabel(imageDescriptionObj.optString("label"));
			msg.setImageDescription(imageDescription);
		}
		
		JSONObject descriptionObj = obj.optJSONObject("description");
		if (descriptionObj != null) {
			SubItem description = new SubItem();
			description.setLabel(descriptionObj.optString("label"));
			description.setAction(descriptionObj.optJSONArray("action"));
			description.setColor(descriptionObj.optString("color"));
			description.setAttr(descriptionObj.optString("attr"));
			msg.setDescription(description);
		}
		
		JSONArray buttonsArray = obj.optJSONArray("buttons");
		if (buttonsArray != null && buttonsArray.length() > 0) {
			// The array is sized to the full JSON length, so a non-object entry leaves a null slot
			// at its index. For example, [{label:"OK"}, 5] gives length 2 with buttons[1] null.
			SubItem[] buttons = new SubItem[buttonsArray.length()];
			for (int i = 0; i < buttonsArray.length(); i++) {
				JSONObject jsonObj = buttonsArray.optJSONObject(i);
				if (jsonObj != null) {
					SubItem button = new SubItem();
					button.setLabel(jsonObj.optString("label"));
					// A missing type becomes 0 through optInt.
					button.setType(jsonObj.optInt("type"));
					button.setAction(jsonObj.optJSONArray("action"));
					buttons[i] = button;
				}
			}
			msg.setButtons(buttons);
		}
		return msg;
	}

	@Override
	public int getTmpid() {
		return tmpid;
	}

	@Override
	public void setTmpid(int tmpid) {
		this.tmpid = tmpid;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getSummary() {
		return summary;
	}

	@Override
	public void setSummary(String summary) {
		this.summary = summary;
	}

	@Override
	public String getIcon() {
		return icon;
	}

	@Override
	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public String getGroupid() {
		return groupid;
	}

	@Override
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	
	
	@Override
	public int getGroupType() {
		return groupType;
	}

	@Override
	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	@Override
	public String getDegreeText() {
		return degreeText;
	}

	@Override
	public void setDegreeText(String degreeText) {
		this.degreeText = degreeText;
	}

	@Override
	public String getDegreeType() {
		return degreeType;
	}

	@Override
	public void setDegreeType(String degreeType) {
		this.degreeType = degreeType;
	}

	@Override
	public int getExpiretime() {
		return expiretime;
	}

	@Override
	public void setExpiretime(int expiretime) {
		this.expiretime = expiretime;
	}

	@Override
	public String getAction() {
		return action;
	}

	@Override
	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public String getUsertrackArgs() {
		return usertrackArgs;
	}

	@Override
	public void setUsertrackArgs(String usertrackArgs) {
		this.usertrackArgs = usertrackArgs;
	}

	@Override
	public String getData() {
		return data;
	}

	@Override
	public void setData(String data) {
		this.data = data;
	}
	
	@Override
	public String getLayout() {
		// A default of "center" is written back into the field on read. Even after
		// setLayout(null), getLayout returns "center", and the field stays "center" afterwards.
		if (TextUtils.isEmpty(layout))
			layout = "center";
		return layout;
	}

	@Override
	public String getBgLeft() {
		return bgLeft;
	}

	@Override
	public String getBgRight() {
		return bgRight;
	}

	@Override
	public String getBgCenter() {
		return bgCenter;
	}

	@Override
	public double getWd() {
		// 0.0 until setWd is called; nothing here derives it from tmp.
		return wd;
	}

	@Override
	public void setLayout(String layout) {
		this.layout = layout;
	}

	@Override
	public void setBgLeft(String bgLeft) {
		this.bgLeft = bgLeft;
	}

	@Override
	public void setBgRight(String bgRight) {
		this.bgRight = bgRight;
	}

	@Override
	public void setBgCenter(String bgCenter) {
		this.bgCenter = bgCenter;
	}
	
	@Override
	public void setWd(double wd) {
		this.wd = wd;
	}

	public BaseTemplateMsg getTemplateMsg() {
		// May be null when tmp was never parsed, tmpid was unrecognised, or parsing failed on the
		// first attempt.
		return mTemplateMsg;
	}

	public void setTemplateMsg(BaseTemplateMsg msg) {
		this.mTemplateMsg = msg;
	}

	public void setExtraKeyValue(String key, String value) {
		// Stored in the base message's ex-info map, so the value travels with whatever the base
		// class persists.
		addMsgExInfo(key, value);
	}

	public String getExtraValue(String key) {
		// Returns null both when the map is absent and when the key is missing, so callers cannot
		// tell these two cases apart.
		return getMsgExInfo() == null ? null : getMsgExInfo().get(key);
	}
}
