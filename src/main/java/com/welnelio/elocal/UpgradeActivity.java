/*
 * Downloads a new APK from the address passed in the launching Intent and lets the user install
 * it. onCreate picks a storage target: the internal data partition when it has at least 10 MB
 * free, otherwise mounted external storage. upgrade() then starts a background thread that streams
 * the HTTP entity into ELocal.apk and posts progress and completion messages to mHandler, which
 * updates the views on the UI thread and unlocks the install button. mStorageMode is set by the
 * storage check before the thread starts, and it decides both where the file is written and which
 * path setup() gives to the installer. Cancelling, or closing an error dialog, exits the whole app
 * when IsOptional is "0" and otherwise finishes only this screen.
 */
package com.welnelio.elocal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnelio.elocal.http.MyHttpHelper;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.view.CustomDialog;
import com.welnelio.elocal.view.TitleControl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpEntity;

public class UpgradeActivity extends BaseActivity {

    private ProgressBar downloadProgress = null;
    private TextView upgrade_sd;
    private TextView upgrade_time;
    private Button upgradeBtn;
    private Button setupBtn;

    private Context mContext;
    /**
     * Static, so it is held at class level rather than per instance; onStop dismisses it when it
     * is still showing.
     */
    private static Dialog cancelDialog;

    /**
     * A value of "0" marks the upgrade as mandatory: every cancel or dismiss path then calls
     * CommTools.exitApp instead of finish(), and setup() also finishes all activities.
     */
    private String mIsoptional;
    private String mNewVersionAddress;
    private String mFileName;
    private File mDirPath;
    private File mInternalDirPath;
    private String mInternalFileName;

    /**
     * Set to true only by isSuccessUpgrade and reset by upgrade(); the install button checks it
     * before calling setup().
     */
    private boolean isSuccess = false;
    private final int EXTERNAL_STORAGE = 0;
    private final int INTERNAL_STORAGE = 1;
    /**
     * Stays -1 until availableInternalMemory or availableMedia succeeds; the download thread and
     * setup() read it to choose between the internal and external file paths.
     */
    private int mStorageMode = -1;

    private final String SP_NAME = "UPGRADE_SP";
    private final String UPGRADE_LASTTIME = "upgrade_lasttime";
    
    /**
     * UPDATE_UPGRADE shares the switch in mHandler with the CommTools codes, so its value must
     * differ from the codes handled there.
     */
    private final int UPDATE_UPGRADE = 100100;
    /**
     * Dialog ids for onCreateDialog; they share that switch with CommTools.UNKNOWERROR and
     * NETWORKUNAVAILABLE, so the values must not collide.
     */
    private final int DOWNLOADFAIL = 1;
    private final int STORAGEUNABLE = 2;

    private final String TAG = "UpgradeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade);

        TitleControl titleControl = (TitleControl) findViewById(R.id.tc);
        titleControl.setOnLeftClickListener(new TitleControl.OnLeftClickListener() {
        	@Override
        	public void onLeftClick(View v) {
        		cancelUpgrade();
        	}
        });
        
        Intent intent = getIntent();
        mIsoptional = intent.getStringExtra("IsOptional");

        mNewVersionAddress = intent.getStringExtra("AppNewVersionAddress");

        // The external target is the download folder under external storage; the internal target
        // is ELocal.apk directly inside the app's files directory, rebuilt from its parent and
        // name.
        String sdcardPath = Environment.getExternalStorageDirectory().getPath();
        mDirPath = new File(sdcardPath + "/download/");
        mFileName = mDirPath + File.separator + "ELocal.apk";
		mInternalDirPath = getFilesDir(); 
		mInternalFileName = mInternalDirPath.getParent() + File.separator + mInternalDirPath.getName() 
				+ File.separator + "ELocal.apk";

        // init() looks up the views that mHandler updates, and mContext must be set before any
        // dialog is built because cancelUpgrade and onCreateDialog use it.
        init();
        mContext = this;
        if (!CommTools.isNetworkAvailable(this)) {
			Message msg = new Message();
			msg.what = CommTools.NETWORKUNAVAILABLE;
			mHandler.sendMessage(msg);
        } else {
			// Internal storage is tried first, and availableMedia is consulted only when the data
			// partition has less than 10 MB free. Each check sets mStorageMode as a side effect,
			// so the target is fixed before the thread starts.
			if(availableInternalMemory() ){
	        	upgrade();
			} else {
				if(availableMedia()){
					upgrade();
				} else {
					showDialog(STORAGEUNABLE);
				}
			}
        }

    }

    private void init() {
        downloadProgress = (ProgressBar) findViewById(R.id.upgrade_pb);
        upgrade_sd = (TextView) findViewById(R.id.upgrade_sd);
        upgrade_time = (TextView) findViewById(R.id.upgrade_time);
        upgradeBtn = (Button) findViewById(R.id.upgradeBtn);
        setupBtn = (Button) findViewById(R.id.setupBtn);
        upgradeBtn.setOnClickListener(new ButtonClickListener());
        setupBtn.setOnClickListener(new ButtonClickListener());
        // Install stays disabled until isSuccessUpgrade runs; the upgrade button is relabelled
        // "Cancel download" and acts as the cancel control.
        setupBtn.setEnabled(false);
        downloadProgress.setMax(100);
        upgradeBtn.setText("取消下载");

        SharedPreferences sp = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The stored value is empty until a download has completed, and in that case the label is
        // left blank without the "Last updated" prefix.
        String lastTime = sp.getString(UPGRADE_LASTTIME, "");
        if (!lastTime.equals("")) {
            lastTime = "最后更新：" + lastTime;
        }
        upgrade_time.setText(lastTime);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (cancelDialog != null && cancelDialog.isShowing())
        	cancelDialog.dismiss();
    }

    /**
     * Checks only that external storage is mounted, not how much space is free; on success it
     * selects EXTERNAL_STORAGE.
     */
    private boolean availableMedia() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
    		mStorageMode = EXTERNAL_STORAGE;
            return true;
        } else {
            return false;
        }
    }       
    
	/**
	 * Free space is available blocks times block size. Below 10,485,760 bytes (10 MB) it returns
	 * false and leaves mStorageMode unchanged. Example: 3,000 free blocks of 4,096 bytes give
	 * 12,288,000 bytes, which is enough, so INTERNAL_STORAGE is chosen.
	 */
	private boolean availableInternalMemory() {
		
		File path = Environment.getDataDirectory(); 
		StatFs stat = new StatFs(path.getPath()); 
		long blockSize = stat.getBlockSize(); 
		long availableBlocks = stat.getAvailableBlocks(); 
		long memSize = availableBlocks*blockSize; 
		if(memSize < 1024*1024*10){
			return false;
		}
		if(memSize < 1024){
		} else {
			memSize = memSize / 1024; 
			if(memSize < 1024){	
			} else {
				memSize = memSize / 1024; 
			}
		}
		
		mStorageMode = INTERNAL_STORAGE;
		return true;

	}   
    
    
    /**
     * Starts the download thread, then resets the success flag and shows 0% on the UI thread;
     * further progress arrives through mHandler.
     */
    public void upgrade() {
    	thread.start();
		isSuccess = false;
		changeProgress(0);
    }
    
    /**
     * Runs the whole download off the UI thread and does nothing when no address was supplied.
     */
    Thread thread = new Thread(new Runnable() {
		public void run() {
			if (mNewVersionAddress != null) {
				InputStream inStream = null;
				long totalSize = 0;
				try {
					HttpEntity response = null;
					response = MyHttpHelper.doRequestForEntity(UpgradeActivity.this, 
							mNewVersionAddress, MyHttpHelper.MODE_GET, null);
					// HttpEntity reports a negative length when the server sends none; in that
					// case progress stays at 0% until the stream ends.
					totalSize = response.getContentLength();
					inStream = response.getContent();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
        			Message msg = new Message();
        			msg.what = CommTools.UNKNOWERROR;
        			mHandler.sendMessage(msg);
				}
				// A null stream covers every failure above, including a null entity caught as
				// NullPointerException, and ends the thread after reporting UNKNOWERROR.
				if (inStream == null) {
					Message msg = new Message();
					msg.what = CommTools.UNKNOWERROR;
					mHandler.sendMessage(msg);
					return;
				}
				OutputStream os = null; 
				try {
					// The external download folder is created when it is missing; the internal
					// path needs no such step because getFilesDir creates its directory.
					if(mStorageMode == EXTERNAL_STORAGE){
						if (!mDirPath.exists()) {
							mDirPath.mkdir();
						}
						File file = new File(mFileName);
						if (file.exists()) {
							file.delete();
						}
						os = new FileOutputStream(mFileName);
					} else {
						File file = new File(mInternalFileName);
						if (file.exists()) {
							file.delete();
						}
						os = new FileOutputStream(mInternalFileName);
					}
					// Copies the data in 10 KB chunks. Example: with totalSize 20,480 and 10,240
					// bytes read, 10,240*100/20,480 gives 50%. The 100L makes the product long, so
					// read*100 cannot overflow an int. Progress messages are sent only below 100,
					// so 100% arrives with the completion message.
					byte b[] = new byte[1024 * 10];
					int read = 0;
					int temp = 0;
					int percent = 0;
					while (  (temp = inStream.read(b)) != -1) {
						os.write(b, 0, temp);
	                	read += temp;
	                	percent = totalSize > 0 ? (int) (read * 100L / totalSize) : 0;
	                	if (percent < 100) {
		        			Message mes = new Message();
		        			mes.what = UPDATE_UPGRADE;
		        			mes.arg1 = percent;
		        			mHandler.sendMessage(mes);
	                	}
	                	
	                	// The loop stops as soon as the declared length has been read, even if the
	                	// stream could deliver more.
	                	if (temp == -1 || (totalSize > 0 && read >= totalSize)) {
	                		break;
	                	}
					}
			        os.flush();
					os.close();
					inStream.close();
					// With no known length, the download counts as complete when the stream ends.
					// With a known length, read must reach totalSize, so a stream that ends short
					// sends no completion message and install stays disabled.
					if (totalSize <= 0) {
						percent = 100;
					}
					if (percent == 100) {
	        			Message mes = new Message();
	        			mes.what = CommTools.UPGRADE;
	        			mes.arg1 = percent;
	        			mHandler.sendMessage(mes);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (os != null) os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
    });
    
    /**
     * Asks the user to confirm. OK exits or finishes according to mIsoptional; the second button
     * has no listener and only closes the dialog.
     */
    private void cancelUpgrade() {
		cancelDialog = CustomDialog.createDialog(mContext,
				"您确定要取消更新吗？",
				mContext.getString(R.string.alert_dialog_button_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if(mIsoptional != null && mIsoptional.equals("0")){
				 			CommTools.exitApp(mContext);
				 		} else {
							finish();
				 		}
					}
				},
				"取消",
				null);
		cancelDialog.show();  	
    }
    
    /**
     * Built during construction on the UI thread, so handleMessage runs there and may touch views;
     * the download thread only posts messages to it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
            case UPDATE_UPGRADE:
                changeProgress(msg.arg1);
                break;
            // Completion fills the bar, then unlocks install and records the finish time.
            case CommTools.UPGRADE:
                changeProgress(msg.arg1);
                isSuccessUpgrade();
                break;
            case CommTools.UNKNOWERROR:
            	showDialog(CommTools.UNKNOWERROR);
                break;    
            case CommTools.NETWORKUNAVAILABLE:
            	showDialog(CommTools.NETWORKUNAVAILABLE);
                break;     
            default:
                super.handleMessage(msg);
                break;
            }
        };
    };
    
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DOWNLOADFAIL: {
        	return CustomDialog.createDialog(mContext,
        			"软件下载失败，是否重试?",
        			"重试",
        			new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	upgrade();
                        }
                    },
                    mContext.getString(R.string.alert_dialog_button_cancel),
                    new DialogInterface.OnCancelListener() {					
						@Override
						public void onCancel(DialogInterface dialog) {
					 		if(mIsoptional != null && mIsoptional.equals("0")){
					 			CommTools.exitApp(mContext);
					 		} else {
								finish();
					 		}
						}
					});
        }
        case CommTools.UNKNOWERROR: {
        	return CustomDialog.createDialog(mContext,
        			"当前网络读写错误或服务器繁忙，请稍候再试吧！",
        			mContext.getString(R.string.alert_dialog_button_ok));
        }
        case CommTools.NETWORKUNAVAILABLE: {
        	return CustomDialog.createDialog(mContext,
        			getString(R.string.unavailablenetwork),
					mContext.getString(R.string.alert_dialog_button_ok), null,
					new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Closing the no-network notice opens the wireless settings screen
							// before leaving this one.
							UpgradeActivity.this.mContext.startActivity(new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					 		if(mIsoptional != null && mIsoptional.equals("0")){
					 			CommTools.exitApp(mContext);
					 		} else {
								finish();
					 		}
						}
					});
        }
        case STORAGEUNABLE: {
        	return CustomDialog.createDialog(mContext,
    	           	"更新需要使用SDCard或者手机内存空间",
    	           	mContext.getString(R.string.alert_dialog_button_ok),
					null,
					new DialogInterface.OnDismissListener(){
	
						@Override
						public void onDismiss(DialogInterface dialog) {
					 		if(mIsoptional != null && mIsoptional.equals("0")){
					 			CommTools.exitApp(mContext);
					 		} else {
								finish();
					 		}
						}
        		
        	});
        }
        }

        return super.onCreateDialog(id);
    }
    
    /**
     * Enables install, disables cancel, and saves the completion time as yyyy-MM-dd HH:mm:ss under
     * UPGRADE_LASTTIME, which init() shows on the next visit.
     */
    private void isSuccessUpgrade() {

		isSuccess = true;
		setupBtn.setEnabled(true);
		upgradeBtn.setEnabled(false);
		SharedPreferences sp = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(Calendar.getInstance().getTime());
		sp.edit().putString(UPGRADE_LASTTIME, time).commit();

    }

    /**
     * Updates the bar and the percentage label together; num ranges from 0 to 100 to match
     * setMax(100).
     */
    private void changeProgress(int num) {
        downloadProgress.setProgress(num);
        upgrade_sd.setText("已完成：" + num + "%");
    }

    /**
     * Hands the saved APK to the system installer using ACTION_VIEW with the package-archive MIME
     * type. A file in the app's private files directory is first made world-readable with chmod
     * 644, and the call waits for chmod to finish so the installer can read it through the file
     * URI. If mStorageMode is still -1, the intent carries no data. For a mandatory upgrade, all
     * activities are finished after the installer is launched.
     */
    public void setup() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(mStorageMode == EXTERNAL_STORAGE){
			intent.setDataAndType(Uri.fromFile(new File(mFileName)),
			          "application/vnd.android.package-archive");
		} else if(mStorageMode == INTERNAL_STORAGE){
			String command[] = { "chmod", "644", mInternalFileName };

			ProcessBuilder builder = new ProcessBuilder(command);
			try {
					Process process = builder.start();
					process.waitFor();
					process.destroy();
			} catch (IOException e) {
					e.printStackTrace();
			} catch (InterruptedException e) {
					e.printStackTrace();
			}
			intent.setDataAndType(
					Uri.fromFile(new File(mInternalFileName)),
					"application/vnd.android.package-archive");

		}
		startActivity(intent);

 		if(mIsoptional != null && mIsoptional.equals("0")){
 			CommTools.finishAllActivity(this, false);
 		}
    }

    /**
     * One instance is attached to each button; the install button does nothing until isSuccess is
     * true.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.upgradeBtn) {
                cancelUpgrade();
            } else if (v.getId() == R.id.setupBtn) {
                if (isSuccess) {
                    setup();
                }
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and sent to the same confirmation as the cancel button, so the screen
        // cannot be left without confirming.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	cancelUpgrade();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
