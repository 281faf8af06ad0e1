/*
 * Loads the greeting-card catalogue and maps pager positions to cards. Card data comes from the
 * downloaded copy in the app's files directory, or from the bundled asset when that copy is empty.
 * It is parsed into all cards and visible cards, the visible ones are sorted by category, and
 * cards are counted per category. The paging methods use those per-category counts so that each
 * category starts on a new page. The static update methods only rewrite the file, so loaded data
 * changes only after refresh() or a new instance.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.model.greetingcard.GreetingCardItem;
import com.alibaba.mobileim.gingko.model.message.CardMessage;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class GreetingCardsManager {
	private static final String configFileName = "greetingcards";
	private static final String configFileUr_daily = "http://203.0.113.17/cardList.txt";
	private static final String configFileUrl_online = "http://cards.example/wxfiles/cardlist.txt";
	private static final String COMMONFILES = "/commonfiles";
	
	/**
	 * Key is a category index and value is how many visible cards it holds, with keys in ascending
	 * order; the paging and boundary methods depend on this.
	 */
	private SparseIntArray categoryInfo;
	private LinkedList<GreetingCardItem> allCardList;
	private LinkedList<GreetingCardItem> cardListForShow;
	/**
	 * Lives only on this instance, so it is lost when getInstance replaces the singleton.
	 */
	private CardMessage cacheGreetingCardMsg;
	private static GreetingCardsManager sInstance;
	
	/**
	 * 获取GreetingCardsManager实例进行操作
	 * @return
	 */
	public static GreetingCardsManager getInstance(){
		// Rebuilding when the full list is empty makes every call after a failed or empty load try
		// loading again.
		if(sInstance == null || sInstance.allCardList.size() == 0){
			sInstance = new GreetingCardsManager();
		}
		return sInstance;
	}
	
	/**
	 * 缓存即将发送的卡片消息
	 * @param cacheGreetingCardMsg
	 */
	public void cacheGreetingCardMsg(CardMessage cacheGreetingCardMsg) {
		this.cacheGreetingCardMsg = cacheGreetingCardMsg;
	}
	
	/**
	 * 获取暂存的卡片消息
	 * @return
	 */
	public CardMessage getCacheGreetingCardMsg() {
		return cacheGreetingCardMsg;
	}

	/**
	 * 获取卡片总页数
	 * @param pageSize
	 * 			每页卡片数量
	 * @return
	 * 			分页数
	 */
	public int getCount(int pageSize){
		int count = 0;
		//按照分类累加本分类含有的分页数，分页是根据本分类下卡片数量决定的
		for(int i=0;i<categoryInfo.size();i++){
			// Each category is rounded up to whole pages, so categories with 5 and 3 cards at
			// pageSize 4 give 2 + 1 = 3.
			count += Math.ceil(1.0*categoryInfo.valueAt(i)/pageSize);
		}
		return count;
	}
	
	/**
	 * 判断分页中的卡片是否是一个卡片分类的第一个卡片
	 * @param gci
	 * @return
	 */
	public boolean isNewCategoryStart(GreetingCardItem gci){
		if(null != gci){
			int position = cardListForShow.indexOf(gci);
			if(position >= 0){
				int index = gci.getCategoryIndex();
				int p = 0;
				for(int i=0;i<categoryInfo.size();i++){
					//在之前分类中找判断卡片所在的位置
					if(categoryInfo.keyAt(i) < index){
						p += categoryInfo.valueAt(i);
					}else if(categoryInfo.keyAt(i) == index){
						break;
					}else{
						// A higher key means the card's category has no entry. Every later key is
						// higher too, so p stays -1 and cannot match a position.
						p = -1;
					}
				}
				//如果卡片位于本分类起始位置，那本卡片即是新分类的开始卡片
				return p==position;
			}
		}
		return false;
	}
	
	/**
	 * 判断分页中的卡片是否是一个卡片分类的最后一个卡片
	 * @param gci
	 * @return
	 */
	public boolean isCategoryEnd(GreetingCardItem gci){
		if(null != gci){
			int position = cardListForShow.indexOf(gci);
			if(position >= 0){
				int index = gci.getCategoryIndex();
				int p = 0;
				for(int i=0;i<categoryInfo.size();i++){
					//在之前分类中找判断卡片所在的位置
					if(categoryInfo.keyAt(i) < index){
						p += categoryInfo.valueAt(i);
					}else if(categoryInfo.keyAt(i) == index){
						// End offset is the category's start plus its size minus one. With {0:3,
						// 2:4}, the last card of category 2 is at 6.
						p += categoryInfo.valueAt(i)-1;
						break;
					}else{
						p = -1;
					}
				}
				//如果卡片位于本分类末尾位置，那本卡片即是本个分类的最后一个卡片
				return p==position;
			}
		}
		return false;
	}
	
	/**
	 * 获取分页控件分页中的卡片对象
	 * @param pagerIndex 分页控件分页的页码
	 * @param itemIndex	分页中卡片块数控件的第index个卡片
	 * @param rows	每页卡片数量
	 * @return
	 */
	public GreetingCardItem getGreetingCardItem(int pagerIndex, int itemIndex, int rows) {
		int nPageTemp = 0;
		int nSizeTemp = 0;
		int nRealCardNum = 0;
		int cItem = -1;
		
		//由pagerIndex计算出pagerIndex在哪一个卡片类型中显示
		for(cItem=0;cItem<categoryInfo.size();cItem++){
			int nPage = (int) Math.ceil(1.0*categoryInfo.valueAt(cItem)/rows);
			// Skips whole categories until the one whose pages cover pagerIndex, keeping the pages
			// and cards it passed. With rows 4 and counts {0:5, 2:3}, pagerIndex 2 passes category
			// 0 with nPageTemp 2 and nSizeTemp 5.
			if((nPageTemp + nPage) < pagerIndex + 1){
				nPageTemp += nPage;
				nSizeTemp = nSizeTemp + categoryInfo.valueAt(cItem);
			} else{
				break;					
			}
		}
		//没有找到对应分类
		if(cItem >= categoryInfo.size()){
			cItem = -1;
		}
		
		//计算得出pagerIndex第itemIndex卡片在所有卡片中的位置
		nRealCardNum = ((pagerIndex -nPageTemp) * rows + itemIndex) + 1;
		// Slots past the category's last card return null, so a short final page leaves empty
		// slots. In the example, itemIndex 3 gives 4 > 3.
		if(nRealCardNum > categoryInfo.valueAt(cItem)){
			return null;
		} else {
			return cardListForShow.get(nSizeTemp + nRealCardNum - 1);
		}	
	}
	
	private GreetingCardsManager(){
		initData();
	}
	
	/**
	 * 从assess或者缓存更新初始化数据<br/>
	 * 更新卡片是通过getInstance后，再调用本方法进行更新<br/>
	 * 例如：GreetingCardsManager.getInstance().refresh();
	 */
	public void refresh(){
		initData();
	}
	
	/**
	 * 本方法主要执行几步<br/>
	 * 获取本地json文件然后解析成卡片icon、标题、分类等等
	 */
	private void initData(){
		Context context = IMChannel.getApplication();
		categoryInfo = new SparseIntArray();
		String defaultJsonData = "";
		//读取本地缓存卡片json文件
		defaultJsonData = WXFileTools.readTextFile(context.getFilesDir().getAbsolutePath() + COMMONFILES + File.separator + configFileName);
		if(TextUtils.isEmpty(defaultJsonData)){
			//如果没有就去读取assess下的json
			AssetManager am = context.getAssets();
			
		    BufferedReader br = null;
		    try {
		    	InputStream is = am.open("defaultfiles/cards");
		        br = new BufferedReader(new InputStreamReader(is));
		        StringBuffer sb = new StringBuffer();
		        // Lines are joined without separators, so line breaks in the asset are dropped
		        // before parsing.
		        for (String line = null; (line = br.readLine()) != null;) {
		            sb.append(line);
		        }
		        defaultJsonData = sb.toString();
		    } catch (IOException ioe) {
		    	// On a read error an empty string is passed to the parser instead of throwing.
		    	defaultJsonData = "";
		    } finally{
		    	if(br != null)
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    }
		}
		
		//解析json文件
		getLocalAvailableGreetingCards(defaultJsonData);
		//分类排序生成的GreetingCardItem列表
		sortCards();
		//分类信息统计
		countCategoryInfo();
    }

   	/**
   	 * 格式化解析卡片数据
   	 * @param jsonData
   	 */
   	private void getLocalAvailableGreetingCards(String jsonData){
   		//获取所有卡片
   		allCardList = GreetingCardsUtil.getLocalGreetingCards(jsonData);
   		//获取可供显示的卡片
   		cardListForShow = GreetingCardsUtil.getVisibleCards(allCardList);
   	}
   	
   	/**
   	 * 更新卡片json文件，并不重新初始化数据本实体
   	 * @param context
   	 */
   	public static void updateGreetingCards(Context context){
		String url = "";
   		int domainVal = IMChannel.getDomain(context).getValue();
   		//域值为0或2时使用线上地址，其余使用日常地址
   		if (domainVal != 0 && domainVal != 2) {
			url = configFileUr_daily;
		} else {
			url = configFileUrl_online;
		}
   		//获取更新文件
		byte[] data = HttpChannel.getInstance().syncRequestResource(url);
		// The timestamp is written only when data arrives, so a failed download does not delay the
		// next try.
		if (data != null){
			//设置本次更新结束的时间
			PrefsTools.setLongPrefs(context, "greetingcardLastUpdate", System.currentTimeMillis());
			//保存更新文件
			FileTools.writeFile(context.getFilesDir().getAbsolutePath() + COMMONFILES, configFileName, data);
		}
   	}
   	
   	/**
   	 * 异步更新本地卡片（子线程实现）
   	 * @param context
   	 */
   	public static void asyncUpdateGreetingCards(final Context context){
   		long lastTimestamp = PrefsTools.getLongPrefs(context, "greetingcardLastUpdate");
   		// 24*60*60*1000 = 86,400,000 ms, so a download starts only when more than a day has passed
   		// since the last stored success.
   		if(System.currentTimeMillis() - lastTimestamp > 24*60*60*1000){
	   		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
				@Override
				public void run() {
	                    GreetingCardsManager.updateGreetingCards(context);
					}
	            });
   	    }
   	}

   	/**
   	 * 根据卡片ID获取卡片显示实体
   	 * 从缓存内存里面查找
   	 * @param cardID
   	 * @return
   	 */
   	public GreetingCardItem getGreetingCardItem(String cardID){
   		// Searches the full list, not only visible cards. TextUtils.equals also matches when both
   		// IDs are null, and the first match wins.
   		for(GreetingCardItem gci : allCardList){
   			if(TextUtils.equals(cardID, gci.getCardID())){
   				return gci;
   			}
   		}
   		return null;
   	}
   	
   	/*
   	 * 分类信息统计
   	 */
   	private void countCategoryInfo(){
   		// Counts runs of equal category index, so it must run after sortCards for each category to
   		// form one run. Indexes 0,0,2,2,2 give {0:2, 2:3}.
   		categoryInfo.clear();
   		int lastCategoryIndex = -1;
   		int count = 0;
   		for(GreetingCardItem gci : cardListForShow){
   			if(lastCategoryIndex != gci.getCategoryIndex()){
   				//如果不在一个分类，开始建立新的索引，前提是不是初始化的时候
   				if(count != 0){
   					categoryInfo.append(lastCategoryIndex, count);
   				}
   				lastCategoryIndex = gci.getCategoryIndex();
   				count = 1;
   			}else{
   				count ++;
   			}
   		}
   		//把统计分类放到实例中
   		categoryInfo.append(lastCategoryIndex, count);
   	}
   	
   	/*
   	 * 排序，按照categoryIndex升序排序
   	 */
	private void sortCards(){
		// Collections.sort is stable, so cards within one category keep the order from
		// getVisibleCards.
		if(cardListForShow != null && cardListForShow.size() >=2){
			Collections.sort(cardListForShow, new Comparator<GreetingCardItem>() {
	   			@Override
	   			public int compare(GreetingCardItem lhs, GreetingCardItem rhs) {
	   				if(lhs.getCategoryIndex() > rhs.getCategoryIndex()){
	   					return 1;
	   				}else if(lhs.getCategoryIndex() < rhs.getCategoryIndex()){
	   					return -1;
	   				}else{
	   					return 0;
	   				}
	   			}
	   		 });
		}
	}
}
