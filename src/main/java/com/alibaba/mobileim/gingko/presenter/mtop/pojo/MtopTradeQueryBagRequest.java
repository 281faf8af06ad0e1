/*
 * Request object for the mtop.trade.queryBag API at version 5.0; it sets NEED_SESSION false, and
 * its parameters default to 0, null or false.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 查询购物车商品列表 
 *
 */

public class MtopTradeQueryBagRequest implements IMTOPDataObject {
	public String API_NAME = "mtop.trade.queryBag";				
	public String VERSION = "5.0";					
	public boolean NEED_ECODE = true;
	public boolean NEED_SESSION = false;
	public long netType = 0;  
	public String exParams = null;  
	public String p = null;  
	public String feature = null;  
	public long extStatus = 0;  
	public String cartFrom = null;  
	public boolean isPage = false;     	

}
