/*
 * Full-screen still-camera screen. open() packs the camera id, the target file name and the
 * quality flag into a nested bundle, and onCreate unpacks them and builds a preview surface with a
 * capture button. The surface callbacks drive the camera: surfaceCreated opens it, surfaceChanged
 * sizes and starts the preview, and surfaceDestroyed stops and releases it, so mCamera is only
 * usable between created and destroyed. The button hands off to PictureSnapListener, the JPEG
 * comes back through JpegPictureCallback, and the back key reports "0" through RocketView.
 */
package com.renvelin.rocket.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.renvelin.rocket.RocketView;

import java.io.IOException;
import java.util.List;

public class PictureActivity extends Activity implements
		SurfaceHolder.Callback {
	/**
	 * KEY_DATA wraps the other three keys, so open() and onCreate must use the same names or the
	 * values read back as defaults.
	 */
	private static final String KEY_DATA = "key_data";
	private static final String KEY_CAMREA_ID = "cameraId";
	private static final String KEY_DESTINATION_FILENAME = "destinationFilename";
	private static final String KEY_HIGHRES = "highRes";

	private static final String TAG = "PictureActivity";
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Set in surfaceCreated and released in surfaceDestroyed; PictureSnapListener calls it
	 * directly.
	 */
	Camera mCamera;
	/**
	 * Lets surfaceChanged stop an active preview before it changes parameters.
	 */
	boolean mPreviewRunning = false;
	private RelativeLayout root;
	private int mCameraId = 0;
	Button mTakePicButton;
	Context mContext;
	/**
	 * PictureSaveTask writes the JPEG to this path.
	 */
	protected String mDestinationFilename;
	protected boolean mHighRes;
	/**
	 * JPEG quality applied in surfaceChanged: 100 when mHighRes is set, otherwise 80; it stays 0
	 * if no intent was read.
	 */
	int quality;

	
	private View.OnClickListener mSnapListener = new PictureSnapListener(
			this);

	Camera.PictureCallback mPictureCallback = new JpegPictureCallback(this);

	/**
	 * Starts this activity with a PICK action; the three values travel in a nested bundle under
	 * KEY_DATA, which onCreate unpacks.
	 */
	public static void open(Context context, int cameraId,
			String destinationFilename, boolean highRes) {
		Intent i = new Intent(context, PictureActivity.class);
		i.setAction("android.intent.action.PICK");
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_CAMREA_ID, cameraId);
		bundle.putString(KEY_DESTINATION_FILENAME, destinationFilename);
		bundle.putBoolean(KEY_HIGHRES, highRes);
		i.putExtra(KEY_DATA, bundle);
		context.startActivity(i);
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.w(TAG, "onCreate");
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		LayoutParams rootLp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		android.widget.LinearLayout.LayoutParams cameraLP = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0.0f);
		LayoutParams butLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		root = new RelativeLayout(this);
		root.setLayoutParams(rootLp);
		mContext = this;
		mSurfaceView = new SurfaceView(this);
		mSurfaceView.setLayoutParams(cameraLP);
		root.addView(mSurfaceView);
		mTakePicButton = new Button(this);
		mTakePicButton.setText("拍照");
		// Pins the capture button to the top-right corner over the full-screen preview, 5 px in
		// from each edge.
		butLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		butLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		butLp.rightMargin = 5;
		butLp.topMargin = 5;
		mTakePicButton.setLayoutParams(butLp);
		root.addView(mTakePicButton);

		this.setContentView(root);

		// The camera is not opened here; it waits for surfaceCreated on this registered callback.
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// The nested bundle under KEY_DATA holds the values that open() stored.
		Intent nextIntent = getIntent();
		if (nextIntent != null) {
			Bundle bundle = nextIntent.getExtras();
			bundle = bundle.getBundle(KEY_DATA);
			mCameraId = bundle.getInt(KEY_CAMREA_ID);
			mDestinationFilename = bundle.getString(KEY_DESTINATION_FILENAME);
			mHighRes = bundle.getBoolean(KEY_HIGHRES);
			Log.w(TAG, "CameraId not supported " + mCameraId);
			if(mHighRes) {
				quality = 100;
			} else {
				quality = 80;
			}
		}

		// The listener triggers a capture on mCamera, so it is attached only after the view and
		// surface callback are in place.
		mTakePicButton.setOnClickListener(mSnapListener);
		mTakePicButton.setClickable(true);
	}

	/**
	 * A single menu item that opens the image gallery through GalleryMenuListener.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "goto gallery").setOnMenuItemClickListener(
				new GalleryMenuListener(this));
		return true;
	}

	/**
	 * Back reports "0" and then falls through to the default handling, which still closes the
	 * screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.w(TAG, "KEYCODE_BACK");
			RocketView.callCameraJsEngineByIntent(mContext, "0");
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		Log.w(TAG, "onResume");
		super.onResume();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		Log.w(TAG, "onStop");
		super.onStop();
	}

	/**
	 * Recomputes the preview size for the new surface size, applies picture format, quality and
	 * size, then attaches the surface and restarts the preview.
	 */
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w,
			int h) {
		Log.w(TAG, "surfaceChanged" + w + "," + h);
		// Parameters are changed only while the preview is stopped.
		if (mPreviewRunning) {
			mCamera.stopPreview();
		}

		Parameters parameters = mCamera.getParameters();
		List<Size> supportedPreviewSizes;
		// When RocketView.mIsDonut is set, the surface size is used as-is, and picture format,
		// quality and size are not set.
		if (RocketView.mIsDonut) {
			parameters.setPreviewSize(w, h);
			Log.w(TAG, "use current size: " + w + "," + h);
		} else {
			if ((supportedPreviewSizes = parameters.getSupportedPreviewSizes()) != null) {
				// Used only as a holder for the surface width and height during the comparison.
				Camera.Size currentSize = mCamera.new Size(w, h);
				Camera.Size validSize = null;
				int size = supportedPreviewSizes.size();
				Log.w(TAG, "getSupportedPreviewSizes");
				// search from the end for the first size covering the surface
				int i;
				// Example: with the list 1280x720, 800x480, 640x480, 320x240 and a 480x320
				// surface, 320x240 is too small and 640x480 is chosen.
				for (i = size - 1; i >= 0; i--) {
					validSize = supportedPreviewSizes.get(i);
					Log.w(TAG, validSize.toString());
					if (validSize.width >= currentSize.width
							&& validSize.height >= currentSize.height) {
						parameters.setPreviewSize(validSize.width, validSize.height);
						Log.w(TAG, "use supported size: " + validSize.width + "," + validSize.height);
						break;
					}
				}
				
				// i ends below zero only when the loop finished without a break, meaning no listed
				// size covered the surface.
				if(i < 0) {
					parameters.setPreviewSize(480, 320);
					Log.w(TAG, "use default size: " + "480,320");
				}
			} else {
				parameters.setPreviewSize(480, 320);
				Log.w(TAG, "list is null. use default size: " + "480,320");
			}
				
			// Quality comes from onCreate: 100 for high resolution, 80 otherwise.
			parameters.setPictureFormat(PixelFormat.JPEG);
			parameters.setJpegQuality(quality);
			// The same list variable is reused here for the picture sizes.
			if ((supportedPreviewSizes = parameters.getSupportedPictureSizes()) != null) {
				Log.w(TAG, "getSupportedPictureSizes");
				for(int i = 0; i < supportedPreviewSizes.size(); i++) {
					Size size = supportedPreviewSizes.get(i);
					Log.w(TAG, size.width + "," + size.height);
				}
				// Takes the middle entry: 5 sizes give index 2, and 4 sizes also give index 2.
				Size size = supportedPreviewSizes.get(supportedPreviewSizes.size() / 2);
				Log.w(TAG, "set pic size " + size.width + "," + size.height);
				parameters.setPictureSize(size.width, size.height);
			}

		}
		// All parameter changes take effect in this single call, before the display is attached.
		mCamera.setParameters(parameters);

		// A failure here is only printed, and the preview is still started.
		try {
			mCamera.setPreviewDisplay(surfaceHolder);
		} catch (IOException exception) {
			exception.printStackTrace();
		}
		mCamera.startPreview();
		mPreviewRunning = true;
	} // surfaceChanged()

	/**
	 * Camera.open(int) exists from API level 9; older platforms open the default camera and ignore
	 * mCameraId.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Log.w(TAG, "surfaceCreated");
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			Log.w(TAG, "mCameraId " + mCameraId);
			mCamera = Camera.open(mCameraId);
		} else {
			mCamera = Camera.open();
		}

	} // surfaceCreated()

	/**
	 * Stops and releases the camera; a new surfaceCreated must reopen it before surfaceChanged can
	 * use mCamera again.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed");
		mCamera.stopPreview();
		mPreviewRunning = false;
		mCamera.release();
	} // surfaceDestroyed()
} // class PictureActivity
