// Stand-in for the Yixin SDK's SendMessageToYX, written for this project: holds the share request
// type Req (transaction id, message, scene 0 = chat, 1 = timeline).
package im.yixin.sdk.api;

public class SendMessageToYX {

	private SendMessageToYX() {
	}

	public static class Req {

		public String transaction;
		public YXMessage message;
		public int scene;
	}
}
