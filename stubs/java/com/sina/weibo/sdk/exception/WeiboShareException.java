// Stand-in for the Sina Weibo share SDK's WeiboShareException, written for this project: thrown by
// IWeiboShareAPI.checkEnvironment when sharing cannot go ahead; its message is shown to the user.
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboShareException(String message) {
		super(message);
	}
}
