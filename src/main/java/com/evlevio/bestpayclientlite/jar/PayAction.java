/*
 * Turns an order into a launch of the payment client, or helps install that client when it is
 * missing. If the client package is installed, it returns an explicit intent to its payment
 * activity with every order field in the extras. Otherwise it copies a bundled APK from a raw
 * resource into the app cache directory, runs chmod 644 on it, and starts the package installer.
 * When external storage is mounted, the installer runs only after the user accepts a dialog;
 * otherwise it starts at once. Both install paths return null.
 */
package com.evlevio.bestpayclientlite.jar;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PayAction {
	/**
	 * 已安装支付客户端时返回打开支付界面的 Intent，否则引导安装客户端
	 * @return 支付界面的 Intent，未安装时为 null
	 */
	public Intent getIntent(OrderInfo bean , int fileId, Context context){
		
		// Used only by the direct-install branch; the dialog branch gets the same type from
		// getMIMEType.
		String MIMEType ="application/vnd.android.package-archive";		
		
		// Stays null unless the client is installed, so callers must handle null.
		Intent intent = null ;
		
		if ( this.isPackageAlreadyInstalled(context, "com.evlevio.bestpayclientlite")){
			intent = new Intent(Intent.ACTION_MAIN);
			// An explicit component means only that activity in that package can receive the
			// order.
			ComponentName comp = new ComponentName("com.evlevio.bestpayclientlite", "com.evlevio.bestpayclientlite.PaymentActivity");
			intent.setComponent(comp);			
			
			// Keys are the upper-case field names; a null field is stored as a null extra.
			Bundle bundle = new Bundle();	
			bundle.putString("PARTNERID",  bean.getPartnerid()); //合作商户代码
			bundle.putString("PARTNERNAME",  bean.getPartnername()); //合作商户名称
			bundle.putString("SUPPLYORGCODE1",  bean.getSupplyorgcode1()); //供货机构编码1
			bundle.putString("SUPPLYORGCODE2",  bean.getSupplyorgcode2()); //供货机构编码2
			bundle.putString("SUPPLYORGCODE3",  bean.getSupplyorgcode3()); //供货机构编码3
			bundle.putString("SUPPLYORGCODE4",  bean.getSupplyorgcode4()); //供货机构编码4
			bundle.putString("PRODUCTNO",  bean.getProductno()); //产品代码
			bundle.putString("PARTNERORDERID",  bean.getPartnerorderid()); //合作商户订单号
			bundle.putString("ORDERID",  bean.getOrderid()); //翼支付订单号
			bundle.putString("TXNAMOUNT",  bean.getTxnamount()); //交易金额
			bundle.putString("RATING",  bean.getRating()); //费率
			bundle.putString("GOODSNAME",  bean.getGoodsname()); //商品名称
			bundle.putString("GOODSCOUNT",  bean.getGoodscount()); //商品数量
			bundle.putString("SIG",  bean.getSig()); //签名
			
			intent.putExtras(bundle);
		} else if (this.isSdCardExist()){
			// The storage check only decides whether a dialog is shown; in both branches the APK
			// goes to the internal cache directory.
			String sdpath=context.getCacheDir().getAbsolutePath()+"";
			String filePath = sdpath+"/"+"bestpayclientlite.apk";
			// The copy has to exist before chmod and before the installer reads it. copyFile
			// catches its own errors and removes a partial copy, so a missing file means it failed.
			this.copyFile(context ,fileId, sdpath);
	        final File file = new File(filePath);  
	        // A missing file means the copy failed, so no dialog is shown and null is returned.
	        if (!file.exists()) return intent;
			// Mode 644 lets other processes read the file, so the installer can open it inside the
			// app's private cache.
			RunTimeHelper. chmod("644", filePath);
	          
	        Intent intentInner = new Intent();  
	        // Needed because the context may not be an Activity.
	        intentInner.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        intentInner.setAction(Intent.ACTION_VIEW);  
	        // For "bestpayclientlite.apk" this yields "application/vnd.android.package-archive".
	        String type = this.getMIMEType(file);  
	        intentInner.setDataAndType(Uri.fromFile(file), type);  
	        final Intent installIntent = intentInner;
	        
	        // Showing this dialog needs a context that can host a window, such as an Activity.
	        AlertDialog.Builder builder = new AlertDialog.Builder( context );

			builder.setMessage("为了完成支付，您需要安装翼支付安全支付服务.")
						.setTitle("提示")
						.setCancelable(true)
						.setPositiveButton("安装",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
										// The installer starts only if the user taps the positive
										// button; cancelling leaves the copied APK in place.
										context.startActivity(installIntent);
										
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				final AlertDialog alert = builder.create();
				alert.show();
			
	        	        
	        
		} else {
			String sdpath=context.getCacheDir().getAbsolutePath()+"";
			this.copyFile(context ,fileId, sdpath);
			String filePath = sdpath+"/"+"bestpayclientlite.apk";			 
			final File file = new File(filePath);
			if (!file.exists()) return intent;
			RunTimeHelper. chmod("644", filePath);
			
			Intent intentInner = new Intent(Intent.ACTION_VIEW);
            intentInner.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			   
			// Builds the same file URI that Uri.fromFile gives for this path.
			intentInner.setDataAndType(Uri.parse("file://"+filePath), MIMEType);

			  // Starts the installer at once, with no confirmation.
			  context.startActivity(intentInner);
		}
		
		
		return intent;
	}
	
	/**
     * 将 raw 资源文件复制到指定目录下的 bestpayclientlite.apk
     * @param context 
     * @param fileId raw 资源 ID
     * @param dir 目标目录
     */
    private void copyFile(Context context, int fileId, String dir) {  
            // The target name is fixed, so each call overwrites the same file under dir.
            String tempFile =   dir+"/"+"bestpayclientlite.apk" ;  
              
            try {
            	
            	// 创建文件夹
		    	File path = new File(dir);
		    	if(!path.exists()){
		    		// mkdir creates only the last level; its result is ignored.
		    		path.mkdir();
		    	}
            	
            	//如果文件存在，先删除
                if((new File(tempFile)).exists()){
                	(new File(tempFile)).delete();
                }
           // Normally true after the delete above; if the delete failed, the old file is kept and
           // not copied over.
           if(!(new File(tempFile)).exists()){   
        	   Log.d("Copy_File", "Copy_File");
                InputStream is = context.getResources().openRawResource(fileId);   
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(tempFile);   
                    byte[] buffer = new byte[8192];   
                    int count = 0;   
              
                    // Copies in 8 KB chunks until read returns -1 at end of stream.
                    while ( (count = is.read(buffer)) > 0) {   
                        fos.write(buffer, 0, count);   
                    }   
                    // The finally block closes the stream again; a second close of the
                    // FileOutputStream has no effect.
                    fos.close();   
                    is.close();   
              
                } catch (IOException e) {   
                    e.printStackTrace();
                    // Deleting the partial copy makes the caller's exists() check treat the copy
                    // as failed.
                    new File(tempFile).delete();
                } finally {
                    try { if (fos != null) fos.close(); } catch (IOException e) {}
                    // An IOException here reaches the outer catch, as does a bad resource ID from
                    // openRawResource, and is silently dropped.
                    is.close();
                }   
         }
            } catch (Exception e){}
        
    }
    
    private boolean isSdCardExist(){   
        // A read-only mount reports a different state, so it counts as absent.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   
    }
    
    /**
     * Takes the text after the last dot in lower case; with no dot, lastIndexOf gives -1 and the
     * whole name is used.
     */
    private  String getMIMEType(File file) {  
        String type="";  
        String name = file.getName();  
        //文件扩展名  
        String end=name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();  
         if(end.equals("m4a")||end.equals("mp3")||end.equals("mid")||end.equals("xmf")||end.equals("ogg")||end.equals("wav")){  
            type = "audio";  
        }  
        else if(end.equals("3gp")||end.equals("mp4")){  
            type = "video";  
        }else if(end.equals("jpg")||end.equals("gif")||end.equals("png")||end.equals("jpeg")||end.equals("bmp")){  
            type = "image";  
        }  
        else if(end.equals("apk")){  
            //android安装包  
            type = "application/vnd.android.package-archive";  
        }  
        else{  
            type="*";  
        }  
        //非 apk 文件使用通配子类型  
        if(end.equals("apk")){  
          
        }else{  
            type += "/*";  
        }  
        return type;  
    }
    
    /**
     * Scans the whole installed list with flags 0 and compares names case-insensitively, stopping
     * at the first match.
     */
    private boolean isPackageAlreadyInstalled(Context context, String packageName) {
		// Only packages that are currently installed are listed.
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		int len = packages.size();

		boolean result = false;

		for (int i = 0; i < len; i++) {
			if (packageName.equalsIgnoreCase(packages.get(i).packageName)) {
				result = true;
				break;
			}
		}

		return result;
	}
}
