// Stand-in for the Yixin SDK's YXTextMessageData, written for this project: the text of a shared message.
package im.yixin.sdk.api;

public class YXTextMessageData {

	public String text;
}
