// Stand-in for the WeChat SDK's IWXAPI, written for this project: the calls util/Share.java makes.
// WXAPIFactory.createWXAPI returns the one implementation, which finds no WeChat app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);
}
