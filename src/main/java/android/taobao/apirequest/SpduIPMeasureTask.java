/*
 * Measures one host over two routes: connects to the first URL, then to the second with the same
 * request settings, storing each result code and elapsed milliseconds in the shared DnsResult,
 * then commits the filled result as a statistics event. Failures are printed, and exceptions and
 * link errors also go to the statistics library's exception hook.
 */
package android.taobao.apirequest;

import android.taobao.common.SDKConstants;

import com.taobao.statistic.TBS;

class SpduIPMeasureTask implements Runnable{
	String mHost = null;
	String mIPUrl = null;
	String mAndroidIPUrl = null;
	DnsResult mRes =null;
	SpduIPMeasureTask(String host, String spdnIPUrl, String androidIPUrl, DnsResult res){
		mHost = host;
		mRes = res;
		mIPUrl = spdnIPUrl;
		mAndroidIPUrl = androidIPUrl;
	}
	@Override
	public void run() {
		try{
			ApiProperty serverFlow = new ApiProperty();
			// 设置请求优先级
			serverFlow.setPriority(1);
			serverFlow.m_downMaxSize = 1024*1024; // 下载的最大大小
			serverFlow.m_ProgressStep = 10;
			serverFlow.host = mHost;
			Long start = System.nanoTime();
			ApiResult apiResult = ApiRequestMgr.getInstance().syncConnect(mIPUrl, serverFlow);
			int code = apiResult.getResultCode();
			Long end = System.nanoTime();
			mRes.spduResult = code;
			// nanoTime difference divided by 1,000,000 gives milliseconds, e.g. 250,000,000 ns
			// becomes 250.
			mRes.spduTime = (end-start) / 1000000L;
			start = System.nanoTime();
			apiResult = ApiRequestMgr.getInstance().syncConnect(mAndroidIPUrl, serverFlow);
			code = apiResult.getResultCode();
			end = System.nanoTime();
			mRes.androidResult = code;
			mRes.androidConnTime = (end-start) / 1000000L;
			TBS.Ext.commitEvent("Page_Sp度Stat", SDKConstants.ID_PAGE_SPDU_REPORT,SpdnDnsMgr.report(mRes));
			
		}catch(Exception e){
			TBS.Adv.onCaughException(e);
			e.printStackTrace();
		}catch(UnsatisfiedLinkError e){
			TBS.Adv.onCaughException(e);
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
}
