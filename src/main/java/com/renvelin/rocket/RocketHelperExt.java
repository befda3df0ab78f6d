/*
 * Gives callers a debug log and short toast messages, with toasts switched on or off for every
 * instance through one static flag.
 */
package com.renvelin.rocket;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

public class RocketHelperExt {
	
    private Context mCtx;

    /**
     * Static, so one enableToast call mutes or restores toast on all instances.
     */
    private static boolean isToastEnable=true;
    
    public RocketHelperExt(Context context,WebView view) {
    	mCtx = context;
    }
    
    public static void enableToast(Boolean istoast){
    	isToastEnable = istoast;
    }
    
    /*
     * 
     * @ m is the Log message.
     */
    
    public void log(String m) {
    	
    	Log.d("Helper.Log",m); 
 
    }

    /*
    * 
    * @ m is the Toast message.
    */
   public void toast(String m){
	   if(isToastEnable){
		   Toast.makeText(mCtx, m, Toast.LENGTH_SHORT).show();
	   }
   }
      
 
}
