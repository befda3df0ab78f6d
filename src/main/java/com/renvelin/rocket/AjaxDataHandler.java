/*
 * Runs one AjaxDataHelper transfer on a new thread for each getData call, so the caller never
 * waits on the network. The result arrives on the given handler with what set to action.
 */
package com.renvelin.rocket;

import android.content.Context;
import android.os.Handler;

public class AjaxDataHandler {

    public static String LOGTAG = "AjaxDataHandler";

    public AjaxDataHandler() {
        super();
    }

    public static void getData(final Context context, final Handler handler,
            final int action, final String method, final String url,
            final String jsonStr, final String contentType) {
        new Thread() {
            @Override
            public void run() {
                AjaxDataHelper helper = new AjaxDataHelper();
                helper.startTransmit(context, handler, action, method, url,
                        jsonStr, contentType);
            }
        }.start();
    }
}
