// Stand-in for the Yixin SDK's YXMessage, written for this project: a message holding one text object,
// the only content this project shares, and a description.
package im.yixin.sdk.api;

public class YXMessage {

	public YXTextMessageData messageData;
	public String description;
}
