/*
 * Models a shop that is linked to a user by a relation type, stored as one local database row and
 * searchable by name. getContentValues writes the fields to named columns; it turns the newGoods
 * list into a JSON string and each pinyin array into a "\r"-joined string. fromCursor reads the
 * same columns back, parses the JSON and splits those strings. generateSpell builds the pinyin
 * data from the title, so it must run after the title is set and before getContentValues if the
 * shortname and fullname columns are to be written. Equality and hashing rest on numId alone.
 */
package com.alibaba.mobileim.gingko.model.order;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.utility.PinYinUtil;
import com.taobao.statistic.TBS;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColShop implements ISearchable<Long>, Serializable {

    /**
     * Relation values as documented on getRelation; the relation field itself accepts any int and
     * is stored in the relation column.
     */
    public static final int RELATION_COLLECTION = 1;//收藏
    /**
     * 核心买家
     */
    public static final int RELATION_CORE_CONSUMER = 2;//核心买家

    public static final long ERR_SELLER_ID = -1234567L;

    /**
     * 卖家在阿里的Id
     */
    private long numId;
    /**
     * 卖家名称
     */
    private String title;
    /**
     * 卖家头像
     */
    private String img;
    /**
     * Kept as text and stored as-is in the sellerGoodPercent column; it is never parsed here.
     */
    private String sellerGoodPercent;
    /**
     * 卖家被收藏数量
     */
    private int collectCount;
    /**
     * 收藏时间
     */
    private long collecttime;
    /**
     * 卖家onwerID
     */
    private long ownerId;
    /**
     * 卖家owner昵称
     */
    private String ownernick;
    /**
     * 卖家新商品总数
     */
    private long newGoddsCount;
    /**
     * 类型
     */
    private int type;
    private String phone;
    private String desc;
    private String city;
    /**
     * Like phone, desc and city, this is both persisted and copied over by fromColShop.
     */
    private String newProductURL;
    /**
     * 卖家新商品信息
     */
    private List<ColShopGoodsInfo> newGoods;

    public long getNumId() {
        return numId;
    }

    public void setNumId(long numId) {
        this.numId = numId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public long getCollecttime() {
        return collecttime;
    }
    /**
     * Parses the text first with the pattern yyyy-MM-dd HH:mm:ss in the default time zone, then
     * falls back to the legacy Date(String) parser; either way the field holds epoch milliseconds.
     * If both parsers fail, the earlier value stays and only the message is logged.
     */
    public void setCollecttime(String collecttime) {
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            this.collecttime = formatter.parse(collecttime).getTime();
        } catch (ParseException e) {
            try {
                this.collecttime = new Date(collecttime).getTime();
            } catch (IllegalArgumentException e1) {
                WxLog.i(TAG, e1.getMessage());
            }
        }
    }
    public String getOwnernick() {
        return ownernick;
    }

    public void setOwnernick(String ownernick) {
        this.ownernick = ownernick;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public long getNewGoddsCount() {
        return newGoddsCount;
    }

    public void setNewGoddsCount(long newGoddsCount) {
        this.newGoddsCount = newGoddsCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ColShopGoodsInfo> getNewGoods() {
        return newGoods;
    }

    public void setNewGoods(List<ColShopGoodsInfo> newGoods) {
        this.newGoods = newGoods;
    }

    /**
     * Column keys here must match the ones fromCursor reads; the newGoodsCount column backs the
     * newGoddsCount field, and the fullname column holds nameSpell.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("img", img);
        cv.put("newGoodsCount", newGoddsCount);
        cv.put("numId", numId);
        cv.put("ownerId", ownerId);
        cv.put("ownernick", ownernick);
        cv.put("title", title);
        cv.put("type", type);
        cv.put("collecttime", collecttime);
        cv.put("phone", phone);
        cv.put("desc", desc);
        cv.put("city", city);
        cv.put("newProductURL",newProductURL);
        cv.put("sellerGoodPercent",sellerGoodPercent);
        cv.put("relation", relation);
        cv.put("relation_weight", relationWeight);

        // Only itemId and pic of each goods item are kept; a null or empty list leaves the
        // newGoods key out of the values entirely.
        if (newGoods != null && newGoods.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (ColShopGoodsInfo goodsInfo : newGoods) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("itemId", goodsInfo.getItemId());
                    jsonObject.put("pic", goodsInfo.getPic());
                } catch (JSONException e) {
                    WxLog.w(TAG, "getContentValues", e);
                }
                jsonArray.put(jsonObject);
            }
            cv.put("newGoods", jsonArray.toString());
        }
        // The pinyin columns appear only once generateSpell or fromCursor has set these strings.
        if(shortname != null){
            cv.put("shortname", shortname);
        }
        if (nameSpell != null) {
            cv.put("fullname", nameSpell);
        }
        return cv;
    }

    /**
     * Reads the cursor's current row; a null cursor leaves the object unchanged. Every column used
     * here, including shortname and fullname, must be in the query projection.
     */
    public void fromCursor(Cursor cursor) {
        if (cursor != null) {
            img = cursor.getString(cursor.getColumnIndex("img"));
            newGoddsCount = cursor.getLong(cursor.getColumnIndex("newGoodsCount"));
            numId = cursor.getLong(cursor.getColumnIndex("numId"));
            ownerId = cursor.getLong(cursor.getColumnIndex("ownerId"));
            ownernick = cursor.getString(cursor.getColumnIndex("ownernick"));
            title = cursor.getString(cursor.getColumnIndex("title"));
            type = cursor.getInt(cursor.getColumnIndex("type"));
            collecttime = cursor.getLong(cursor.getColumnIndex("collecttime"));
            phone = cursor.getString(cursor.getColumnIndex("phone"));
            desc = cursor.getString(cursor.getColumnIndex("desc"));
            city = cursor.getString(cursor.getColumnIndex("city"));
            newProductURL=cursor.getString(cursor.getColumnIndex("newProductURL"));
            sellerGoodPercent=cursor.getString(cursor.getColumnIndex("sellerGoodPercent"));
            relation = cursor.getInt(cursor.getColumnIndex("relation"));
            relationWeight = cursor.getInt(cursor.getColumnIndex("relation_weight"));

            // A JSON parse error is logged and newGoods keeps its previous list; a missing itemId
            // or pic falls back to 0 or empty text through optLong and optString.
            String value = cursor.getString(cursor.getColumnIndex("newGoods"));
            if (!TextUtils.isEmpty(value)) {
                try {
                    List<ColShopGoodsInfo> infos = new ArrayList<ColShopGoodsInfo>();
                    JSONArray jsonArray = new JSONArray(value);
                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ColShopGoodsInfo info = new ColShopGoodsInfo();
                        info.setItemId(jsonObject.optLong("itemId"));
                        info.setPic(jsonObject.optString("pic"));
                        infos.add(info);
                    }
                    newGoods = infos;
                } catch (JSONException e) {
                    WxLog.w(TAG, "fromCursor", e);
                }
            }
            // Splitting on "\r" reverses the join done in generateSpell, so two spellings stored
            // as one "\r"-joined string come back as a two-element array.
            shortname = cursor.getString(cursor.getColumnIndex("shortname"));
            if(shortname != null){
                shortNames = shortname.split(SPELL_SPLIT);
            }
            nameSpell = cursor.getString(cursor.getColumnIndex("fullname"));
            if (nameSpell != null) {
                nameSpells = nameSpell.split(SPELL_SPLIT);
            }
            // isFirstCharChinese is recomputed by matching the title's first character against
            // chinesePattern; a null or empty title gives false.
            String str = getShowName();
            if (TextUtils.isEmpty(str) || str.length() <= 0) {
                this.isFirstCharChinese = false;
            } else {
                this.isFirstCharChinese = chinesePattern.matcher(String.valueOf(str.charAt(0))).matches();
            }
        }
    }

    /**
     * Separator used to pack each pinyin array into a single text column and to unpack it again.
     */
    private static final String SPELL_SPLIT = "\r";

    private static final String TAG = "ColShop";
    /**
     * These arrays are transient, so after Java deserialization they are null while shortname and
     * nameSpell survive, until fromCursor or generateSpell rebuilds them.
     */
    private transient String[] nameSpells;
    private transient String[] shortNames;
    private String shortname;
    private String nameSpell;
    /**
     * 名称首字是否为中文
     */
    private boolean isFirstCharChinese;
    /**
     * Persisted in the relation and relation_weight columns; relationWeight is read and written
     * through getWeight and setWeight.
     */
    private int relation;
    private int relationWeight;
    /**
     * The search identity is the seller numId, boxed to Long.
     */
    @Override
    public Long getId() {
        return numId;
    }

    @Override
    public String getShowName() {
        return title;
    }

    @Override
    public String[] getShortPinyins() {
        return shortNames;
    }

    @Override
    public String[] getPinyins() {
        return nameSpells;
    }

    @Override
    public boolean isFirstCharChinese() {
        return isFirstCharChinese;
    }

    @Override
    public String getIcon() {
        return img;
    }

    /**
     * Rebuilds all pinyin data from the title via PinYinUtil; an empty title returns early and
     * keeps any earlier values.
     */
    public void generateSpell() {
        String str = getShowName();
        if (TextUtils.isEmpty(str)) {
            return;
        }
        PinYinUtil.PinYinResult result = PinYinUtil.generateSpell(str);
        List<String> shortNamesList = result.shortNamesList;
        List<String> nameSpellsList = result.nameSpellsList;
        nameSpells = nameSpellsList.toArray(new String[nameSpellsList.size()]);
        // If the join runs out of memory, the list size and contents are reported as event 24211
        // and the previous joined string is kept, although the array has already been replaced.
        try {
            nameSpell = TextUtils.join(SPELL_SPLIT, nameSpells);
        } catch (OutOfMemoryError e) {
            if(nameSpellsList != null) {
                TBS.Ext.commitEvent(24211,nameSpellsList.size(),nameSpellsList.toString());
            }
        }
        shortNames = shortNamesList.toArray(new String[shortNamesList.size()]);
        try {
            shortname = TextUtils.join(SPELL_SPLIT, shortNames);
        } catch (OutOfMemoryError e) {
            if(shortNamesList != null) {
                TBS.Ext.commitEvent(24211,shortNamesList.size(),shortNamesList.toString());
            }
            WxLog.w(TAG, "generateSpell", e);
        }
        // Same first-character rule as in fromCursor.
        if (TextUtils.isEmpty(str) || str.length() <= 0) {
            this.isFirstCharChinese = false;
        } else {
            this.isFirstCharChinese = chinesePattern.matcher(String.valueOf(str.charAt(0))).matches();
        }
    }

    /**
     * @return 收藏的电话
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * 获取收藏的描述
     *
     * @return 描述
     */
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 获取收藏的城市
     *
     * @return 城市
     */
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
    /**
     * 获取新品入口url
     * @return url地址
     */
    public String getNewProductURL() {
        return newProductURL;
    }

    public void setNewProductURL(String newProductURL) {
        this.newProductURL = newProductURL;
    }


    /**
     * 卖家好评率
     * @return sellerGoodPercent
     */
    public String getSellerGoodPercent() {
        return sellerGoodPercent;
    }

    public void setSellerGoodPercent(String sellerGoodPercent) {
        this.sellerGoodPercent = sellerGoodPercent;
    }

    /**
     * 获取关系
     * @return RELATION_*的enum值
     */
    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    /**
     * 获取数据库的权重
     * @return int值
     */
    public int getWeight() {
        return relationWeight;
    }
    public void setWeight(int weight) {
        this.relationWeight = weight;
    }

    /**
     * 更新信息
     */
    public void fromColShop(ColShop shop) {
        this.title = shop.getTitle();
        this.phone = shop.getPhone();
        this.desc = shop.getDesc();
        this.city = shop.getCity();
        this.ownerId = shop.getOwnerId();
        this.ownernick = shop.getOwnernick();
        // The image is taken only when this shop has none, so an existing avatar is kept.
        if (TextUtils.isEmpty(img)) {
            this.img = shop.getImg();
        }
        this.newProductURL = shop.getNewProductURL();
        this.sellerGoodPercent = shop.getSellerGoodPercent();
        this.type= shop.getType();
    }

    @Override
    public boolean equals(Object shop) {
        if (shop instanceof ColShop) {
            ColShop colShop = (ColShop) shop;
            if (colShop != null && colShop.getNumId() == this.getNumId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // XORs the high 32 bits into the low ones; numId 5 gives 5, and numId 1L<<32 gives
        // (1<<32)^1, which casts to 1.
        return (int) (numId ^ (numId >>> 32));
    }
}
