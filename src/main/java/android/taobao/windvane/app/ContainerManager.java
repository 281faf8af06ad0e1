/*
 * Keeps the registry of installed web app packages keyed by host, and installs, removes and
 * updates them. init must run first: it sets the application context, loads saved apps from
 * AppStorage into the map, then copies each zip in the assets wvapp folder to the cache dir and
 * installs it only if it is new or newer. install reads app.conf from a zip, builds and checks an
 * AppContainer, unzips it to the app path, and records it in both the map and storage; uninstall
 * removes all three. register picks the current container by host.
 */
package android.taobao.windvane.app;

import android.app.Application;
import android.content.Context;
import android.taobao.windvane.app.update.UpdateListener;
import android.taobao.windvane.app.update.UpdateManager;
import android.taobao.windvane.file.FileAccesser;
import android.taobao.windvane.file.FileManager;
import com.alibaba.mobileim.xblink.util.CommonUtils;
import com.alibaba.mobileim.xblink.util.TaoLog;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 容器管理类
 * 
 * 
 */

public class ContainerManager {
	private static final String TAG = "ContainerManager";
	/**
	 * Lazily created singleton; getInstance is synchronized so only one instance is made.
	 */
	private static ContainerManager cManager = null;
	private AppStorage appStorage;
	/**
	 * Installed apps keyed by host with any http or https scheme stripped; init replaces this with
	 * what storage holds.
	 */
	private Map<String, AppContainer> appMap = new HashMap<String, AppContainer>();
	/**
	 * Current container set by register; unregister clears it only when its host matches.
	 */
	private AppContainer container;
	
	private Application context;
	private ContainerManager(){};
	
	/**
	 * 获取实例
	 * @return
	 */
	public static synchronized ContainerManager getInstance(){
		if(cManager == null){
			cManager = new ContainerManager();
		}
		return cManager;
	}
	
	public AppContainer getContainer(){
		return container;
	}
	
	/**
	 * 初始化，验证应用信息
	 */
	public synchronized void init(Context context) {
		this.context = (Application) context.getApplicationContext();
		appStorage = new AppStorage((Application) context.getApplicationContext());
		appMap = appStorage.getAllApp();
		checkPackage();
	}
	
	/**
	 * 检查预置包
	 */
	private void checkPackage(){
    	String[] fileNames = null;
    	try{
    		// If listing fails, fileNames stays null and no preset package is installed.
    		fileNames = context.getAssets().list("wvapp");
    	}catch(IOException e){
    		TaoLog.e(TAG, "checkPackage:  getAssets zip file error.");
    	}
    	
    	if(fileNames != null){
	    	for(String filename : fileNames){
		        File dstFile = new File(
		        		context.getCacheDir().getAbsolutePath() + File.separator + filename);
		        InputStream in = null;
                try {
                    in = context.getAssets().open("wvapp" + File.separator + filename);
		    		
		    		FileManager.copyFile(in, dstFile);
		        } catch (IOException e) {
		        	TaoLog.e(TAG, "checkPackage:  copy zip file error. filename=" + filename);
		        } finally{
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
		        
		        // 无论安装是否成功，都删除这个资源包。
		        install(dstFile, 1);
		        dstFile.delete();	// 这里只删除文件，而数据什么的都不去删除。
			}
    	}
	}

	/**
	 * 通过服务器数据创建一个对象
	 * @param json 字符串
	 * @return null 表示json为null
	 */
	public AppContainer getConf(String json) throws JSONException {
		// A null string yields null, which check rejects; a missing seqId, name, version, osv or
		// downloadurl throws JSONException instead.
		if (json == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(json);
        AppContainer appContainer = new AppContainer(context);
        appContainer.setSeqId(jsonObject.getInt("seqId"));			//序列号
        appContainer.setName(jsonObject.getString("name"));			//名字
        appContainer.setVersion(jsonObject.getString("version"));	//版本号
        String host = jsonObject.optString("host", "");
        if(host.startsWith("http://")){
        	host = host.substring(7);
        }else if(host.startsWith("https://")){
        	host = host.substring(8);
        }
        appContainer.setHost(host);		//域名
        appContainer.setOsv(jsonObject.getString("osv"));
        appContainer.setDownloadUrl(jsonObject.getString("downloadurl"));//下载地址
        // time is optional and is the empty string when absent.
        appContainer.setTime(jsonObject.optString("time"));	//模块上次更新时间

        return appContainer;
	}
	
    /**
     * 获得所有的APP
     * @return
     */
    public synchronized Map<String, AppContainer> getApps() {
        // Returns a copy so callers can't change the registry; the AppContainer values themselves
        // are shared.
        return new HashMap<String, AppContainer>(appMap);
    }
    
    private boolean check(WebAppInfo appInfo){
    	if(appInfo == null){
    		return false;
    	}
    	if(TextUtils.isEmpty(appInfo.getName()) || TextUtils.isEmpty(appInfo.getHost()) || TextUtils.isEmpty(appInfo.getVersion())){
    		return false;
    	}
    	// Rejects a host with a ".." segment between / or \ separators: "a/../b" splits into a,
    	// .., b and fails, while "a..b" passes.
    	if(hasParentSegment(appInfo.getHost())){
    		return false;
    	}
    	return true;
    }

    private static boolean hasParentSegment(String path){
    	for(String segment : path.split("[/\\\\]")){
    		if("..".equals(segment)){
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * 安装应用
     * @param appFile zip包
     * @param type 0表示强制安装并更新缓存 1表示存在新版本时才安装应用，其他值不安装
     */
    public synchronized boolean install(File appFile,int type) {

        if (appFile == null || !appFile.exists()) {
            return false;
        }
        
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(appFile);

            // A zip without app.conf at its root is not treated as an app package.
            ZipEntry configFile = zipFile.getEntry("app.conf");
            if (configFile == null) {
                return false;
            }
            is = zipFile.getInputStream(configFile);

            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            int read = 0;
            // Reads app.conf fully into memory in 2048-byte chunks before decoding it as UTF-8.
            while (is != null && (read = is.read(buf, 0, 2048)) != -1) {
                bos.write(buf, 0, read);
            }
            String conf = new String(bos.toByteArray(), "utf-8");
            try {
				AppContainer appContainer = getConf(conf);
				
	            if(check(appContainer)){
	            	boolean install = false;
	            	// type 0 installs whenever check passes; type 1 installs if the host is new or
	            	// compareVer(stored, package) is below zero; any other type installs nothing.
	            	if(type == 0){
	            		//直接更新
	            		install = true;
	            	}else if(type == 1){
	            		//有新版本才更新
	            		AppContainer appContainer2 = appMap.get(appContainer.getHost());
	            		if(appContainer2 == null){
	            			install = true;
	            		}else{
	            			if (CommonUtils.compareVer(appContainer2.getVersion(), appContainer.getVersion()) < 0) {
	            				install = true;
							}else{
								install = false;
							}
	            		}
	            	}
	            	
	            	if(install){
	            		// The old entry, files and stored record go before unzipping, so a failed
	            		// unzip leaves the host uninstalled and returns false.
	            		uninstall(appContainer.getHost());// 删除以前的目录
	            		// 直接解压到包中
	            		if(!FileManager.unzip(appFile.getAbsolutePath(), appContainer.getAppPath())){
	            			return false;
	            		}
		            	// Map and storage are updated only after a successful unzip.
		            	appMap.put(appContainer.getHost(), appContainer);
	                	appStorage.putApp(appContainer);
	                	return true;
	            	}
	            }
			} catch (JSONException e) {
				// A malformed app.conf is only printed, and install falls through to return false.
				e.printStackTrace();
			}
        } catch (IOException e) {
        	TaoLog.e(TAG, "install:  read zip file error.");
        } finally{
        	try {
            	if(is != null){
    				is.close();
    			}
            	if(bos != null){
            		bos.close();
            	}
			} catch (IOException e) {
				e.printStackTrace();
			}
        	// The ZipFile is closed in its own try, so a failing stream close still lets it close.
        	try {
        		if(zipFile != null){
        			zipFile.close();
        		}
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        return false;
    }

    /**
     * 从缓存中移除
     * @param servName 模块名字
     */
    public synchronized void uninstall(String servName) {
    	// No check is made that the host was installed; each of the three removals runs
    	// regardless.
    	appMap.remove(servName);
    	
    	// 删除文件
		FileAccesser.deleteFile(servName);
    	
        appStorage.removeApp(servName);
    }
    
    /**
     * 检查新版本并升级
     * 
     * @param appInfo 要更新的应用，为null且只有一个应用时使用该应用
     * @param force 是否强制更新
     * @param listener 升级的结果监听
     */
    public synchronized void update(WebAppInfo appInfo, boolean force, UpdateListener listener){
		WebAppInfo appContainer = appInfo;
		// A null appInfo is replaced by the only installed app when exactly one exists; otherwise
		// null goes on to checkUpdate.
		if(appContainer == null){
			if(appMap != null && appMap.size() == 1){
				// 只有一个包时，直接使用这个包。
				Iterator<Map.Entry<String, AppContainer>> iter = appMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, AppContainer> entry = (Map.Entry<String, AppContainer>) iter.next();
					appContainer = entry.getValue();
					break;
				}
			}
		}
		
		// 更新这个对象。
		UpdateManager updateManager = new UpdateManager(context.getApplicationContext());
    	// force is inverted when passed on, so force=true passes false.
    	updateManager.checkUpdate(appContainer, !force, listener);
    }
    
    public synchronized boolean register(String host){
    	// An unknown host returns false and leaves the current container unchanged.
    	AppContainer appContainer = appMap.get(host);
    	if(appContainer != null){
    		container = appContainer;
    		return true;
    	}else{
    		return false;
    	}
    }
    
    public void unregister(String host){
    	// A different host, or none registered, leaves the current container as is.
    	if(container != null && container.getHost().equals(host)){
    		container = null;
    	}
    }
}
