/*
 * Provides the shop section of a search, drawn from the collected-shop list (ColShop) of the
 * account given at construction. prepareData copies that list into SearchResultData entries and
 * stores the context. doSearchImpl filters the copy by display name or pinyin, and inflateView
 * draws each hit. Row and avatar clicks both open FriendProfileActivity: onItemClick sends the
 * owner's user id, shop id and owner name, while onClick sends only the shop id and owner name.
 * The task registers itself as each avatar's click listener and reads the shop back from a view
 * tag set during binding, so a row must be bound before its avatar is clicked.
 */
package com.alibaba.mobileim.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.order.ColShop;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.gingko.presenter.search.SearchResultData;
import com.alibaba.mobileim.search.task.BaseSearchTask;
import com.alibaba.mobileim.search.SearchParam;
import com.alibaba.mobileim.search.task.tool.PinYinMatchHelper;
import com.alibaba.mobileim.ui.contact.FriendProfileActivity;
import com.alibaba.mobileim.utility.UserContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ShopSearchTask extends BaseSearchTask implements View.OnClickListener{

    /**
     * May be null; prepareData then leaves the shop list empty, so every search returns nothing.
     */
    private IWangXinAccount mAccount;
    private UserContext mUserContext;
    private Context mContext;
    private List<SearchResultData> initDataShop;
    private ContactHeadParser mHelper;


    public ShopSearchTask(IWangXinAccount account){
        mAccount =account;
        title="店铺";
    }

    @Override
    public void prepareData(UserContext userContext, Context context) {
        this.mUserContext = userContext;
        this.mContext = context;

        // A new list on each call, so preparing again does not pile up duplicates.
        initDataShop = new ArrayList<SearchResultData>();

        // The cast needs the context passed in to be an Activity.
        mHelper = new ContactHeadParser((Activity) mContext, null, mUserContext);

        if(mAccount!=null && mAccount.getContactManager()!=null){
            List<ColShop> shopList = mAccount.getContactManager().getColStoreList();

            // Expects getColStoreList to return a non-null list whenever a contact manager exists.
            for(ColShop shop:shopList){
                SearchResultData si = new SearchResultData(getTaskMark(), shop);
                initDataShop.add(si);
            }
        }
    }

    @Override
    public List<SearchResultData> doSearchImpl() {
        return doSearch(this.getSearchParam());
    }

    private List<SearchResultData> doSearch(SearchParam searchParam){

        List<SearchResultData> finalData = new ArrayList<SearchResultData>();

        //找出所有符合的数据
        findMatched(finalData,initDataShop,searchParam.getKeyword());

        return finalData;
    }

    /**
     * Adds each shop whose lower-cased display name contains the query, or else whose pinyin
     * matches through PinYinMatchHelper, which appends sd itself. Returns with nothing added when
     * the source is null or empty, or when the query is blank after trimming. Shops are
     * deduplicated by getId, so only the first of several with the same id can match. The query
     * itself is not lower-cased, so a query containing capitals can match only through pinyin.
     */
    public void findMatched(List<SearchResultData> result, List<? extends SearchResultData> src, String queryString) {
        if(src==null||src.isEmpty()){
            return;
        }
        if(TextUtils.isEmpty(queryString)||TextUtils.isEmpty(queryString.trim())){
            return;
        }
        Set<Object> ids = new HashSet<Object>();
        for(SearchResultData sd:src){
            ISearchable s = sd.getSearchable();
            if(!ids.contains(s.getId())){
                ids.add(s.getId());
            }else{
                continue;
            }
            String showName = "";
            if(s.getShowName()!=null){
                showName = s.getShowName().toLowerCase(Locale.getDefault());
            }
            String[] shortPinyins = null;
            String[] pinyins = null;
            if(s.getShortPinyins()!=null){
                shortPinyins = s.getShortPinyins();
            }
            if(s.getPinyins()!=null){
                pinyins = s.getPinyins();
            }
            if(showName.contains(queryString)){
                result.add(sd);
            }else{
                PinYinMatchHelper.findPinYinsMatch(shortPinyins, pinyins, queryString, result, sd);
            }
        }
    }


    /**
     * 将一个paragrameter 转换为一个view,并显示
     */
    @Override
    public View inflateView(View convertView, ViewGroup parent, int position,
                            SearchResultData object) {

        // 初始化ViewHolder
        View v = initView(convertView, parent,
                (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // 根据相关对象，刷新ui
        setupViewContent(v, position, object);

        return v;
    }
    /**
     * Holds the row's child views so rebinding skips findViewById; initView stores it as the row
     * tag and setupViewContent reads it back.
     */
    private static class ViewHolder {
        WXNetworkImageView headView;
        TextView name;
        ImageView shopDesc;
        TextView middleContent;
        TextView content;
        TextView rightText;
    }

    /**
     * 初始化缓存视图
     */
    public View initView(View convertView, ViewGroup parent, LayoutInflater inflater) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fts_search_result_normal_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.headView = (WXNetworkImageView) convertView.findViewById(R.id.head);
            holder.headView.setLoadFeatureType(1);
            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.shopDesc = (ImageView)convertView.findViewById(R.id.shop_desc);
            holder.middleContent = (TextView)convertView.findViewById(R.id.middle_content);
            holder.content = (TextView)convertView.findViewById(R.id.content);
            holder.rightText = (TextView)convertView.findViewById(R.id.right_text);
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * 根据相关对象，刷新ui
     * @param convertView holder保存cache对象
     * @param position view的位置
     * @param object 自定数据集里的一个数据
     */
    public View setupViewContent(View convertView, int position, Object object) {

        ViewHolder holder = (ViewHolder) convertView.getTag();
        SearchResultData data = (SearchResultData) object;

        ColShop shop = (ColShop) data.getSearchable();
        // Every optional child is hidden first so a recycled row keeps nothing from the shop it
        // showed before; the branch below then reveals only what this shop needs.
        holder.shopDesc.setVisibility(View.GONE);
        holder.content.setVisibility(View.GONE);
        holder.middleContent.setVisibility(View.GONE);
        holder.name.setVisibility(View.GONE);
        holder.rightText.setVisibility(View.GONE);

        // Stores the shop under the R.id.name key so onClick can recover it from the tapped
        // avatar.
        holder.headView.setTag(R.id.name,shop);
        String url = shop.getIcon();
        holder.headView.setIMImageUrl(url);

        // A shop with new goods, for example a count of 3, shows its name on the name line plus
        // the shop_desc image. A count of 0 shows the name on middle_content and keeps the image
        // hidden.
        if (shop.getNewGoddsCount() > 0) {
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(data.matcherSearchTitle(shop.getShowName()));
            holder.middleContent.setVisibility(View.GONE);
            holder.shopDesc.setVisibility(View.VISIBLE);
        } else {
            holder.middleContent.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.GONE);
            holder.middleContent.setText(data.matcherSearchTitle(shop.getShowName()));
        }

        // The same listener serves every avatar; the shop to open comes from each avatar's tag,
        // not from the listener.
        holder.headView.setOnClickListener(this);

        return convertView;
    }


    /**
     * 处理item的点击事件
     */
    @Override
    public void onItemClick(SearchResultData object) {
        //初始化时添加了图片的点击事件

        //获取item上的点击信息
        ColShop shop = (ColShop) object.getSearchable();
        Intent intent = new Intent(mContext, FriendProfileActivity.class);
        // The row click sends the owner nick through AccountUtils.addCnTaobaoPrefix as userId,
        // along with the shop id and the raw owner nick.
        intent.putExtra("userId", AccountUtils.addCnTaobaoPrefix(shop.getOwnernick()));
        intent.putExtra("extra_shop_id", shop.getId());
        intent.putExtra("extra_owner_name", shop.getOwnernick());
        mContext.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        //加入一个图片的处理跳转逻辑（可上店铺）
        ColShop shop = (ColShop) v.getTag(R.id.name);
        Intent intent = new Intent(mContext, FriendProfileActivity.class);
        intent.putExtra("extra_shop_id", shop.getId());
        intent.putExtra("extra_owner_name", shop.getOwnernick());
        mContext.startActivity(intent);
    }
}
