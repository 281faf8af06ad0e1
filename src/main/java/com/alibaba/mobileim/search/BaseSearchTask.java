/*
 * Runs one search and reports it to a listener. init must be called first: it stores the
 * parameters, a weak reference to the listener, a fresh result holder and the user id. startSearch
 * then calls onSearchBegin, runs the subclass's doSearchImpl on a pool thread by default, and
 * posts publishResults to the main thread. Subclasses whose shouldSearchInWorkThread returns false
 * search and publish on the calling thread instead. syncSearch returns the raw list with no
 * callbacks.
 */
package com.alibaba.mobileim.search;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseSearchTask {
	public void init(SearchParam searchParam,ISearchTaskNotify notify,String currentUserid){
		// Held weakly so a running search does not keep the listener alive; once the listener is
		// collected, both callbacks are skipped.
		this.notify = new WeakReference<>(notify);
		this.searchParam = searchParam;
		this.searchResult = new SearchResult();
		this.currentUserid = currentUserid;
	}
	public final void startSearch() {
		ISearchTaskNotify notify = getNotify();
		if(notify != null){
			notify.onSearchBegin(searchParam);
		}
		if(shouldSearchInWorkThread()){
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
                    final List<Object> resultContent = doSearchImpl();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            publishResults(resultContent);
                        }
                    });
                }
            },true);
		}else{
			List<Object> resultContent = doSearchImpl();
			publishResults(resultContent);
		}		
	}
	
	public final List<Object> syncSearch(){
		return doSearchImpl();
	}
	
	public abstract List<Object> doSearchImpl();
	
	private void publishResults(List<Object> resultContent){
		// The SearchResult from init is reused on every publish, so a second startSearch
		// overwrites the object the listener received the first time.
		searchResult.setResult(resultContent);
		searchResult.setSearchParam(searchParam);
		ISearchTaskNotify notify = getNotify();
		if(notify != null){
			notify.onSearchCompleted(searchResult);
		}
	}
	
	private ISearchTaskNotify getNotify(){
		return notify != null ? notify.get() : null;
	}
	
	public SearchParam getSearchParam(){
		return searchParam;
	}
	
	protected String getCurrentUserid(){
		return currentUserid;
	}
	
	protected boolean shouldSearchInWorkThread(){
		return true;
	}
	/**
	 * 用于在主线程发布搜索结果
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private WeakReference<ISearchTaskNotify> notify;
	private SearchParam searchParam;
	private SearchResult searchResult;
	private String currentUserid;
	
	public interface ISearchTaskNotify{
		void onSearchBegin(SearchParam searchParam);
		void onSearchCompleted(SearchResult searchResult);
	}
}
