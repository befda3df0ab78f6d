/*
 * Records video from the camera and microphone. The constructor configures a MediaRecorder, using
 * a CamcorderProfile on newer platforms or fixed 3GP settings otherwise. Once the surface exists,
 * surfaceCreated sets the output file and this view's surface as preview, then prepares the
 * recorder, and start and stop track recording in mIsRecording. setDestFilename must be called
 * before the surface is created, because the name is read only there. stop releases the recorder,
 * and a recorder passed to setRecorder is used as given, without configuration.
 */
package com.renvelin.rocket.camera;

import android.content.Context;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class VideoPreview extends SurfaceView implements SurfaceHolder.Callback
{
    private static final String TAG = "VideoPreview";
    
    String mRecFileName = "/sdcard/rocket.mp4";
    boolean mIsRecording = false;
    SurfaceHolder    mSurfaceHolder;    
    MediaRecorder mMediaRecorder;

    public MediaRecorder getRecorder()
    {
    	return mMediaRecorder;
    }
   
    public void setDestFilename(String name)
    {
    	mRecFileName = name;
    }
    
    public void setRecorder (MediaRecorder recorder)
    {
    	mMediaRecorder = recorder;
    }
    
	public void start()
	{
		try
		{
			mMediaRecorder.start();
		}
		catch (IllegalStateException e)
		{
			Log.d(TAG,e.toString());
			// On failure the flag stays false, so callers can tell that recording did not begin.
			return;
		}
		
		mIsRecording = true; 
	}
	
	public void stop()
	{
        try 
        {
			mMediaRecorder.stop();
		} 
        catch (IllegalStateException e) 
		{
			Log.d(TAG,e.toString());
		}	
        // Release runs even when stop threw, and the flag is cleared either way.
        mMediaRecorder.release();
        
		mIsRecording = false;
	}
	
    public VideoPreview(Context context,boolean highRes) 
    {
        super(context);
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);          
        
        mMediaRecorder = new MediaRecorder();        
        // MediaRecorder requires the sources to be set before the profile or output format.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);  
        
		// CamcorderProfile needs API level 8; older devices get 320x240 at 15 fps in 3GP with AMR
		// narrowband audio and MPEG-4 SP video.
		if ( Integer.parseInt( Build.VERSION.SDK ) >= 8 )  
	    {
			CamcorderProfile cpf;
			if (highRes)
				cpf = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
			else
				cpf = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
	        mMediaRecorder.setProfile(cpf);
	    }
		else
		{
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);	
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
			mMediaRecorder.setVideoSize(320,240);
			mMediaRecorder.setVideoFrameRate(15); 
		}
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{	
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
        // These settings are applied here because the preview surface only becomes valid once it
        // has been created.
        mMediaRecorder.setOutputFile(mRecFileName);
        mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());  
        
		if (mMediaRecorder!=null) 
		{				
			try 
			{
				mMediaRecorder.prepare();
			} 
			catch (IllegalStateException e)
			{
				Log.d(TAG,e.toString());
			} 
			catch (IOException e) 
			{
				Log.d(TAG,e.toString());
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
}
