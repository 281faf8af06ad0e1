/*
 * Parameter object for publishing a blog post, needing both ecode and session; PublishDynamic
 * fills content and attachMsg from its constructor.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeSnsBlogPublishRequest implements IMTOPDataObject {
	private String API_NAME = "mtop.taobao.ilife.sns.blog.publish";
	private String VERSION = "1.0";
	private boolean NEED_ECODE = true;
	private boolean NEED_SESSION = true;
	public String content = null;
	public String attachMsg = null;

}
