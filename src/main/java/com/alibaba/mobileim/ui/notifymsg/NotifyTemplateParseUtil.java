/*
 * Turns a notification template JSON string into a NotifyTemplate tree. parseTemplate reads the
 * top-level keys in a fixed order and hands each nested value, taken as text, to one of four small
 * parsers that build a text, image, button or extra-attribute tag. Those small parsers catch their
 * own JSON errors and return a partly filled tag, while any exception in parseTemplate stops it at
 * that key and returns what was set so far. No method here returns null.
 */
package com.alibaba.mobileim.ui.notifymsg;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyTemplateParseUtil {

	public static NotifyTemplate parseTemplate(String templateMsg) {
		NotifyTemplate template = new NotifyTemplate();
		// Null or empty input skips parsing and yields a template whose fields are all null.
		if (!TextUtils.isEmpty(templateMsg)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(templateMsg);

				if (jsonObject.has("from")) {
					String from = jsonObject.getString("from");
					template.setFrom(from);
				}
				if (jsonObject.has("action")) {
					String action = jsonObject.getString("action");
					template.setAction(action);
				}
				// The title value is read with getString, so a nested object comes back as its
				// JSON text and is parsed again here; a bad title throws out to the outer catch
				// and no later key is read.
				if (jsonObject.has("title")) {
					TitleNode titleNode = new TitleNode();
					String title = jsonObject.getString("title");
					if(title!=null){
						JSONObject titleObject = new JSONObject(title);
						if (titleObject.has("title")) {
							String titleAttr = titleObject.getString("title");
							titleNode.setTitle(parseTextTag(titleAttr));
						}
						if (titleObject.has("subtitle")) {
							String titleAttr = titleObject.getString("subtitle");
							titleNode.setSubTitle(parseTextTag(titleAttr));
						}
						if (titleObject.has("icon")) {
							String titleAttr = titleObject.getString("icon");
							titleNode.setIcon(parseImageTag(titleAttr));
						}
					}
					template.setTitle(titleNode);
				}
				if (jsonObject.has("infos")) {
					List<InfoItemNode> infos = new ArrayList<InfoItemNode>();
					JSONArray infosAttrArray = jsonObject.getJSONArray("infos");
					// Each entry must be an object, since getJSONObject throws otherwise and
					// aborts the rest of the template; an entry with neither key nor value is
					// still added, which isHasValue lets readers spot.
					for (int i = 0; i < infosAttrArray.length(); i++) {
						InfoItemNode infoItemNode = new InfoItemNode();
						JSONObject infoObject = infosAttrArray.getJSONObject(i);
						if (infoObject.has("key")) {
							String attrAttr = infoObject.getString("key");
							infoItemNode.setKey(parseTextTag(attrAttr));
						}
						if (infoObject.has("value")) {
							String attrAttr = infoObject.getString("value");
							infoItemNode.setValue(parseTextTag(attrAttr));
						}
						infos.add(infoItemNode);

					}
					template.setInfos(infos);
				}
				if (jsonObject.has("images")) {
					List<ImageTag> images = new ArrayList<ImageTag>();
					JSONArray imagesAttrArray = jsonObject.getJSONArray("images");
					for (int i = 0; i < imagesAttrArray.length(); i++) {
						String imageAttr = imagesAttrArray.getString(i);
						images.add(parseImageTag(imageAttr));
					}
					template.setImages(images);
				}
				if (jsonObject.has("content")) {
					String attr = jsonObject.getString("content");
					template.setContent(parseTextTag(attr));
				}
				if (jsonObject.has("subcontent")) {
					String attr = jsonObject.getString("subcontent");
					template.setSubContent(parseTextTag(attr));
				}
				// Each button entry is read as text and parsed by parseButtonTag, so one bad
				// button gives a blank ButtonTag in its slot rather than stopping the loop.
				if (jsonObject.has("buttons")) {
					List<ButtonTag> buttons = new ArrayList<ButtonTag>();
					JSONArray infosAttrArray = jsonObject.getJSONArray("buttons");
					for (int i = 0; i < infosAttrArray.length(); i++) {
						String attr = infosAttrArray.getString(i);
						buttons.add(parseButtonTag(attr));
					}
					template.setButtons(buttons);
				}
				if (jsonObject.has("attr")) {
					String attr = jsonObject.getString("attr");
					template.setAttr(parseExtraAttrTag(attr));
				}
			} catch (Exception e) {
				// Logs the full input with the exception; fields set before the failure stay on
				// the returned template, e.g. bad buttons leave from, title and content filled but
				// attr unset.
				WxLog.e("xq", "notifyTemplateParse exception:" + templateMsg,e);
			}
		}
		return template;
	}

	/**
	 * Reads only the state key; other keys are ignored.
	 */
	private static ExtraAttrTag parseExtraAttrTag(String content) {
		ExtraAttrTag extraAttrTag = new ExtraAttrTag();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);

			if (jsonObject.has("state")) {
				String label = jsonObject.getString("state");
				extraAttrTag.setState(label);
			}
		} catch (JSONException e) {
			WxLog.e("xq", "notifyTemplateParse exception:" + content);
		}
		return extraAttrTag;
	}

	private static ButtonTag parseButtonTag(String content) {
		ButtonTag buttonTag = new ButtonTag();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);

			if (jsonObject.has("label")) {
				String label = jsonObject.getString("label");
				buttonTag.setLabel(label);
			}
			if (jsonObject.has("type")) {
				String type = jsonObject.getString("type");
				buttonTag.setType(type);
			}
			if (jsonObject.has("action")) {
				// an array action is wrapped into an object; otherwise the raw string is kept
				try{
					JSONArray action = jsonObject.getJSONArray("action");
					// Example: an action of [1,2] is stored as the string {"action":[1,2]}; a
					// plain string action makes getJSONArray throw, and the catch keeps it as is.
					buttonTag.setAction("{\"action\":"+action.toString()+"}");
				}catch(Exception e){
					String action = jsonObject.getString("action");
					buttonTag.setAction(action);
				}
			}
		} catch (JSONException e) {
			WxLog.e("xq", "notifyTemplateParse exception:" + content);
		}
		return buttonTag;
	}

	private static ImageTag parseImageTag(String content) {
		ImageTag imageTag = new ImageTag();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);

			if (jsonObject.has("url")) {
				String url = jsonObject.getString("url");
				imageTag.setUrl(url);
			}
		} catch (JSONException e) {
			WxLog.e("xq", "notifyTemplateParse exception:" + content);
		}
		return imageTag;
	}

	/**
	 * Copies label, color, attr and action when present; keys absent from the JSON leave the
	 * matching TextTag field unset.
	 */
	private static TextTag parseTextTag(String content) {
		TextTag textTag = new TextTag();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);

			if (jsonObject.has("label")) {
				String label = jsonObject.getString("label");
				if(label!=null)
				textTag.setLabel(label);
			}
			if (jsonObject.has("color")) {
				String color = jsonObject.getString("color");
				if(color!=null)
				textTag.setColor(color);
			}
			if (jsonObject.has("attr")) {
				String attr = jsonObject.getString("attr");
				if(attr!=null)
				textTag.setAttr(attr);
			}
			if (jsonObject.has("action")) {
				// an array action is wrapped into an object; otherwise the raw string is kept
				try{
					JSONArray action = jsonObject.getJSONArray("action");
					textTag.setAction("{\"action\":"+action.toString()+"}");
				}catch(Exception e){
					String action = jsonObject.getString("action");
					textTag.setAction(action);
				}
				
			}
		} catch (JSONException e) {
			// Unlike the outer catch, only the input text is logged, and the partly filled tag is
			// still returned.
			WxLog.e("xq", "notifyTemplateParse exception:" + content);
		}
		return textTag;
	}
}
