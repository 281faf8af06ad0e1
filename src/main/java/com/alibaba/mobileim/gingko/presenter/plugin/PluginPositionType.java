package com.alibaba.mobileim.gingko.presenter.plugin;

/**
 * Each position carries a fixed integer read back through getValue.
 */
public enum PluginPositionType {
	MSG_TAB(1),//主tab第一个(消息)推荐的1,2插件
	MY_TAB(2),	//"我的"里第一部分推荐的推荐的卖家服务插件
	MY_PLUGIN(3);//"我的"里第二部分所有插件服务
	
	private int value;
	
	private PluginPositionType(int value){
		this.value = value; 
	}

	public int getValue(){
		 return value;
	}
}
