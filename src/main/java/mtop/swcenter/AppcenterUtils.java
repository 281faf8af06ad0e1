/*
 * Helpers around the upgrade list held by AppcenterBusiness and the app that serves it. A static
 * package broadcast receiver is registered by registBroadcast and removed by clearState; it drops
 * added, replaced or removed packages from that list. getInstalledApplication lists installed
 * packages. If the package manager call throws, it falls back to parsing the system package XML
 * and querying each name. gotoTaoappUpdate picks a path by the installed version of the target
 * package: its export update action, its launcher activity, or a download page in the browser.
 */
package mtop.swcenter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.utility.MediaTools;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppcenterUtils {
	private static final String TAG = "AppcenterUtils";

	private static BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String dataString = intent.getDataString();
        	if(!TextUtils.isEmpty(dataString)){
        		// The data string has the form package:<name>, so removing the scheme prefix
        		// leaves the bare package name.
        		String packageName = dataString.replaceFirst("package:", "");
        		// Added, replaced and removed packages are all dropped from the upgrade list.
        		// Other actions, such as CHANGED, pass with no effect.
        		if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ||
        				Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())){
        			AppcenterBusiness.removePackage(packageName);
        		}else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
        			AppcenterBusiness.removePackage(packageName);
        		}
        	}
        }
    };    
    
	public static void registBroadcast(Context context) {
		IntentFilter intentfilter = new IntentFilter();

		intentfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentfilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		intentfilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		intentfilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentfilter.addDataScheme("package");
		try {
			// A registration error is logged and swallowed; clearState unregisters this same
			// static receiver.
			context.registerReceiver(mReceiver, intentfilter);
		} catch (Exception e) {
			WxLog.w(TAG, e);
		}
	}
	
	/**
	 * 已经安装的应用，如果数据数据较多可能会失败
	 */
	public static List<PackageInfo> getInstalledApplication(PackageManager pm) {
			try{	
				// Any throwable here, including OutOfMemoryError on a large list, moves on to the
				// file-based fallback below.
				return filter(pm.getInstalledPackages(0));
			}catch (Exception e) {

			}catch (OutOfMemoryError e) {

			}catch(Throwable e){
				
			}
		// Queries each name read from the system package list. A failed query adds null, which
		// filter then removes. An unreadable file yields an empty list.
		List<String> packageNames = readList(new File("/data/system/packages.xml"));
		List<PackageInfo> retList = new ArrayList<PackageInfo>();
		List<PackageInfo> infoList = null;
		PackageInfo info = null;
		for(String s : packageNames){
			if(s != null){
				info = null;
				try {
					info = pm.getPackageInfo(s, 0);
				} catch (Exception e) {
				}
				retList.add(info);
			}
		}
		infoList = filter(retList);
		return infoList;
	}
	/**
	 * 去除无效包
	 */
	private static List<PackageInfo> filter(List<PackageInfo> infos){
		if (infos == null)
			return null;
		List<PackageInfo> ret = new ArrayList<PackageInfo>();
		for (PackageInfo info : infos) {
			if (valid(info)) {
				ret.add(info);
			}
		}
		return ret;
	}
	
	private static boolean valid(PackageInfo info){
		// A package counts only when it has application info that carries a package name.
		return info != null && info.applicationInfo != null && info.applicationInfo.packageName != null;
	}
	
	private static ArrayList<String> readList(File file) {
		FileInputStream in = null;
		String packageName = null;
		ArrayList<String> ret = new ArrayList<String>(); 
		try {
			in = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);

			int type;
			// Skips ahead to the root start tag; a document with none returns the empty list.
			while ((type = parser.next()) != XmlPullParser.START_TAG
					&& type != XmlPullParser.END_DOCUMENT) {
				;
			}

			if (type != XmlPullParser.START_TAG) {
				return ret;
			}
			// Walks until the root's matching end tag. Only direct children are visited, because
			// each one's content is consumed by skipCurrentTag or readPackageLPw.
			int outerDepth = parser.getDepth();
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
					&& (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
				if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
					continue;
				}
				String tagName = parser.getName();
				if (tagName.equals("package")) {
					packageName = readPackageLPw(parser);
					if (packageName != null) {
						ret.add(packageName);
					}
				} else {
					skipCurrentTag(parser);
				}
			}

		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}

		}
		// A parse or read error stops the walk, and the names gathered so far are returned.
		return ret;
	}

	private static String readPackageLPw(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// The name attribute must be read before skipping, because skipping moves the parser past
		// this tag.
		String pkgName = parser.getAttributeValue(null, "name");
		skipCurrentTag(parser);
		return pkgName;
	}

	private static void skipCurrentTag(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// Consumes events until the end tag at the starting depth, leaving the parser on this
		// tag's END_TAG.
		int outerDepth = parser.getDepth();
		int type;
		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
				&& (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
		}
	}

	
	public static void gotoTaoappUpdate(Context context) {
		PackageInfo pi = null;
		try {
			pi = checkPackage("com.taobao.appcenter");
		} catch (Exception e) {

		}		
		if(pi == null){
			downloadTaoappFromPlugin(context);
		}else if(pi.versionCode <= 5){
			try {
				ResolveInfo appcter = searchTaoapp();
				if(appcter == null){
					downloadTaoappFromPlugin(context);
				}else{
					Intent intent_taoapp = new Intent();
					intent_taoapp.setAction("android.intent.action.MAIN");
					intent_taoapp.setPackage(WangXinApi.getApplication().getPackageName());
					intent_taoapp.addCategory("android.intent.category.LAUNCHER");
					intent_taoapp.setComponent(new ComponentName(appcter.activityInfo.packageName,appcter.activityInfo.name));
					intent_taoapp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent_taoapp);
				}
			} catch (Exception e) {
				downloadTaoappFromPlugin(context);
			}		
		}else{
			try {
				// For versions above 5, it records the click and opens the export update action,
				// passing this app's package name as the channel. Any failure falls back to the
				// download page.
				TBS.Adv.ctrlClicked("WangXin_MyTab", CT.Button, "OpenMobiAssistant" );
				Intent intent = new Intent(
						"com.taobao.appcenter.export.localupdate");
				intent.putExtra("com.taobao.appcenter.export.channel",WangXinApi.getApplication().getPackageName());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			} catch (Exception e) {
				downloadTaoappFromPlugin(context);
			}
		}

	}
	
	/**
	 * Queries launcher activities with the intent bound to this app's own package. Returns the
	 * first result whose package is the target, or null.
	 */
	private static ResolveInfo searchTaoapp(){
		Intent intent_taoapp = new Intent();
		intent_taoapp.setPackage(WangXinApi.getApplication().getPackageName());
		intent_taoapp.setAction("android.intent.action.MAIN");
		intent_taoapp.addCategory("android.intent.category.LAUNCHER");
		List<ResolveInfo> tmp = new ArrayList<ResolveInfo>();
		tmp = WangXinApi.getApplication().getPackageManager().queryIntentActivities(intent_taoapp, 0);
		ResolveInfo appcter = null;
		for (int i = 0; i < tmp.size(); i++) {
			if ("com.taobao.appcenter".equals(tmp.get(i).activityInfo.packageName)) {
				appcter = tmp.get(i);
				break;
			}
		}
		return appcter;
	}

	public static void downloadTaoappFromPlugin(Context context) {
		TBS.Adv.ctrlClicked("WangXin_MyTab", CT.Button,"Download");
		try {
			String uri = "http://appmarket.example/wap/appmark/outSideDownLoad.htm?key=wangxin";
			Intent intentSystemBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			// Opens the page only when some activity handles the view intent; otherwise, and on
			// any exception, nothing happens.
			if (MediaTools.hasIntentHandler(context, intentSystemBrowser)) {
				context.startActivity(intentSystemBrowser);
			} 
		} catch (Exception e) {

		}
	}

	private static PackageInfo checkPackage(String packageName) {
		PackageInfo returnValue = null;
		PackageManager pm = WangXinApi.getApplication().getPackageManager();
		PackageInfo pi = null;
		try {
			// Returns null when the lookup throws, for example when the package is not installed.
			pi = pm.getPackageInfo(packageName, 0);
		} catch (Exception e) {

		}
		if (pi != null) {
			returnValue = pi;
		}
		return returnValue;
	}

	/**
	 * 引用应用的时候需要调用这个清除接口，否则有内存泄露的风险
	 */
	public static void clearState(Context context) {
		try {
			// Unregistering a receiver that is not registered throws, which is swallowed here; the
			// shared upgrade list is then emptied.
			context.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			
		}
		AppcenterBusiness.clear();
	}

}
