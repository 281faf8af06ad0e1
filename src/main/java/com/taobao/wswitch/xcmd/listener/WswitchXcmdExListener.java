/*
 * Receives pushed configuration commands and, for the update action, works out which configuration
 * groups need syncing. onEvent hands the command's value to the shared scheduled executor. There
 * xcmdActionCenter parses the value as JSON into an XcmdContent, builds an "av|cv" version string
 * and runs checkUpdate if the action is blank or "u". checkUpdate filters the entries through
 * getMissedXcmdEntities. It then sends one XcmdSyncRequest for the remaining entries or, when none
 * remain, saves the version through XcmdUtils.
 */
package com.taobao.wswitch.xcmd.listener;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.model.ValidConfig;
import com.taobao.wswitch.model.XcmdContent;
import com.taobao.wswitch.model.XcmdGroupEntity;
import com.taobao.wswitch.net.request.XcmdSyncRequest;
import com.taobao.wswitch.util.ConfigCenterExecutorFactory;
import com.taobao.wswitch.util.ConfigStatusUtil;
import com.taobao.wswitch.util.EntityHelper;
import com.taobao.wswitch.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.xcommand.NewXcmdEvent;
import mtopsdk.mtop.xcommand.NewXcmdListener;

public class WswitchXcmdExListener implements IMTOPDataObject,NewXcmdListener{
	private static final String TAG = "wswitch.WswitchXcmdExListener";
	
	/**
	 * Created eagerly when the class loads; getInstance always returns this one listener.
	 */
	private static WswitchXcmdExListener instance = new WswitchXcmdExListener();
	public static WswitchXcmdExListener getInstance(){
		return instance;
	}
	
	@Override
	public void onEvent(final NewXcmdEvent newXcmd) {
		if(newXcmd == null){
			TBSdkLog.e(TAG,"[onEvent]xcmd obj is blank!");
			return;
		}
		
		try {
			// Parsing and syncing run on the executor rather than on the event caller's thread,
			// and if submission throws, the command is logged and dropped.
			ConfigCenterExecutorFactory.getDefaultScheduledExecutorService().submit(new Runnable() {
				@Override
				public void run() {
					xcmdActionCenter(newXcmd.getValue());
				}
			});
		}catch(Exception e){
			TBSdkLog.w(TAG,"[onEvent]WswitchXcmdExListener submit onEvent Task error",e);
		}
	}
	
	public void xcmdActionCenter(String value){
		if(StringUtils.isBlank(value)){
			TBSdkLog.w(TAG,"[xcmdActionCenter]xcmd content is blank!");
			return;
		}
		
		XcmdContent xcmdContent = this.getXcmdContent(value);
		if(xcmdContent != null){
			String xcmdVersion = this.getXcmdVersion(xcmdContent);
			String action = xcmdContent.f;
			// A blank action is treated as update, and any value other than "u" (case-insensitive)
			// makes the command do nothing.
			if(StringUtils.isBlank(action)) action = "u";
			
			List<XcmdGroupEntity> entities = xcmdContent.d;
			
			// Only logged: checkUpdate then does nothing, so the version is not saved either.
			if(entities == null || entities.isEmpty()){
				TBSdkLog.w(TAG,"[xcmdActionCenter]xcmd action entities is blank!");
			}
			
			if("u".equalsIgnoreCase(action)){
				this.checkUpdate(entities, xcmdVersion);
			}
		}
	}
	
	private String getXcmdVersion(XcmdContent xcmdContent){
		String version = null;
		
		// Both parts are needed; for example, av "5" and cv "12" give "5|12", and if either is
		// blank the version is null.
		if(!StringUtils.isBlank(xcmdContent.av) && !StringUtils.isBlank(xcmdContent.cv)){
			StringBuilder xcmdversionSB = new StringBuilder(xcmdContent.av);
			xcmdversionSB.append("|").append(xcmdContent.cv);
			version = xcmdversionSB.toString();
		}
		
		return version;
	}
	
	private XcmdContent getXcmdContent(String content){
		XcmdContent xcmdContent = null;
		
		if(StringUtils.isEmpty(content)){
			return xcmdContent;
		}
		try {
			// Parse errors are logged under the ConfigContainer tag and yield null, which
			// xcmdActionCenter skips without further logging.
			xcmdContent = JSON.parseObject(content,XcmdContent.class);
		} catch (Exception e) {
			if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.WarnEnable)) {
				TBSdkLog.w("ConfigContainer", "xcmd response to Object list error,"
						+ "content:" + content
						+ "detail:", e);
			}
		}
		return xcmdContent;
	}
	
	private void checkUpdate(List<XcmdGroupEntity> entities,String xcmdVersion){
		if(entities != null && !entities.isEmpty() ){
			List<XcmdGroupEntity> updateEntities = this.getMissedXcmdEntities(entities);
			// One request carries every missed entry together with the version, and the version is
			// saved here only in the branch where nothing needed fetching.
			if(updateEntities != null && !updateEntities.isEmpty()){
				try{
					TBSdkLog.d(TAG,"[checkUpdate]XcmdSyncRequest run");
					(new XcmdSyncRequest(updateEntities,xcmdVersion)).execute(new Object());
					
				}catch(Exception e){
					TBSdkLog.w(TAG,"[checkUpdate]sync resources from cdn error,detail:",e);
				}
			}else{
				XcmdUtils.saveXcmdVersion(xcmdVersion);
				TBSdkLog.d(TAG,"[checkUpdate]xcmd update entities is blank");
			}
		}
	}
	
	/**
	 * Keeps an entry only if it is legal and its group was requested before. Force-update entries
	 * are always kept; other entries are kept only when the group's valid config id is in the
	 * entry's OI list and the cache check below passes. Returns null only for null or empty input.
	 */
	private List<XcmdGroupEntity> getMissedXcmdEntities(List<XcmdGroupEntity> entities){
		List<XcmdGroupEntity> updateEntities = null;
		if(entities == null || entities.isEmpty()){
			return updateEntities;
		}
		
		updateEntities = new ArrayList<XcmdGroupEntity>();
		for (XcmdGroupEntity entity : entities) {
			if(EntityHelper.isXcmdGroupEntityLegal(entity)){
				String groupName = entity.g;
				boolean isDeviceQualified = ConfigContainer.getInstance().isGroupEverRequested(groupName);
				if(isDeviceQualified){
					boolean isForceUpdate = EntityHelper.isForceUpdateNeeded(entity.s);
					if(isForceUpdate){
						updateEntities.add(entity);
					}else{
						ValidConfig validConfig = ConfigContainer.getInstance().getValidConfigByGroupName(groupName);
						if(validConfig !=null 
								&& entity.isOiContainsId(validConfig.getId())){
							//是目标OI	
							long currVer = 0L;
							// An empty v leaves the compared version at 0, while the empty string
							// itself is still passed to enqueueIfAbsent.
							String targetVer = entity.v;
							if(!StringUtils.isEmpty(targetVer)){ 
								currVer = Long.valueOf(targetVer);
							}
							// enqueueIfAbsent runs for every entry that reaches this point. The
							// cache-miss check is consulted only when it returns false, so an
							// entry it returns true for is not added to this request.
							if(!ConfigStatusUtil.enqueueIfAbsent(null, groupName, targetVer) 
									&& ConfigContainer.getInstance().isGroupCacheMiss(groupName, entity.i,currVer)){
								updateEntities.add(entity);
							}
						}
					}
				}
			}
		}
		return updateEntities;
	}
}
