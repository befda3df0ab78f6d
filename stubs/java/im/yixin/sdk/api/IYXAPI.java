// Stand-in for the Yixin SDK's IYXAPI, written for this project: the calls util/Share.java makes.
// YXAPIFactory.createYXAPI returns the one implementation, which finds no Yixin app.
package im.yixin.sdk.api;

public interface IYXAPI {

	boolean registerApp();

	boolean sendRequest(SendMessageToYX.Req req);
}
