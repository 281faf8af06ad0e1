package com.alibaba.mobileim.gingko.model.message.templateMsg;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Flex grid template (20014). The body is a tree of nodes: "cs" is the node's class ("box", "lbl",
 * "btn", "line", "img"), "ds" how a box lays out its children "sv" ("fix" or "flex"), "f" the frame
 * [x, y, xSpan, ySpan] in grid cells ([x, y, xEnd, yEnd] for a line), "ac" the click actions.
 * An object in style under a node's class gives defaults for keys the node leaves out.
 */
public class FlexGridTemplateMsg extends BaseTemplateMsg {

	private static final String GRID_COLUMNS = "12";
	private static final String FIT = "FIT";

	private Box view;

	public Box getView() {
		return view;
	}

	public void setView(Box view) {
		this.view = view;
	}

	/**
	 * Builds the node tree of body; null when there is no body. A root without a frame spans the
	 * full width at its content's height.
	 */
	public Box getViewFromTmp(JSONObject style, JSONObject layout, JSONObject body, boolean isRoot) {
		if (body == null) {
			return null;
		}
		String cs = opt(style, body, "cs");
		Box node;
		if (TextUtils.isEmpty(cs) || "box".equalsIgnoreCase(cs)) {
			node = new Box();
			String ds = opt(style, body, "ds");
			node.setType(TextUtils.isEmpty(ds) ? "fix" : ds);
			node.setFlexDirection(opt(style, body, "fd"));
			node.setJustifyContent(opt(style, body, "jc"));
			node.setAlignItems(opt(style, body, "ai"));
			JSONArray children = body.optJSONArray("sv");
			if (children != null) {
				ArrayList<Box> items = new ArrayList<Box>();
				for (int i = 0; i < children.length(); i++) {
					Box child = getViewFromTmp(style, layout, children.optJSONObject(i), false);
					if (child != null) {
						items.add(child);
					}
				}
				node.setChildrenItem(items);
			}
		} else {
			BoxItem item = new BoxItem();
			item.setType(cs);
			String content = opt(style, body, "text");
			item.setContent(content != null ? content : opt(style, body, "url"));
			item.setColor(opt(style, body, "tc"));
			item.setTextSize(opt(style, body, "tfs"));
			item.setTextDecoration(opt(style, body, "td"));
			item.setButtonStyle(opt(style, body, "bs"));
			item.setLineSyle(opt(style, body, "ls"));
			item.setImageRender(opt(style, body, "ir"));
			node = item;
		}
		node.setBgColor(opt(style, body, "bc"));
		node.setAlign(opt(style, body, "al"));
		node.setAction(toActions(body.optJSONArray("ac")));
		JSONArray pd = body.optJSONArray("pd");
		if (pd != null) {
			node.setPaddingTop(pd.optString(0, null));
			node.setPaddingLeft(pd.optString(1, null));
			node.setPaddingDown(pd.optString(2, null));
			node.setPaddingRight(pd.optString(3, null));
		}
		JSONArray f = body.optJSONArray("f");
		if (f != null && f.length() >= 4) {
			node.setxLocation(f.optString(0));
			node.setyLocation(f.optString(1));
			if ("line".equalsIgnoreCase(node.getType())) {
				((BoxItem) node).setxLocationEnd(f.optString(2));
				((BoxItem) node).setyLocationEnd(f.optString(3));
			} else {
				node.setxSpan(f.optString(2));
				node.setySpan(f.optString(3));
			}
		} else if (isRoot) {
			node.setxLocation("0");
			node.setyLocation("0");
			node.setxSpan(GRID_COLUMNS);
			node.setySpan(FIT);
		} else {
			node.setxLocation("0");
			node.setyLocation("0");
			node.setxSpan(FIT);
			node.setySpan("1");
		}
		return node;
	}

	private static String opt(JSONObject style, JSONObject node, String key) {
		if (node.has(key)) {
			return node.optString(key);
		}
		if (style != null) {
			JSONObject defaults = style.optJSONObject(node.optString("cs"));
			if (defaults != null && defaults.has(key)) {
				return defaults.optString(key);
			}
		}
		return null;
	}
}
