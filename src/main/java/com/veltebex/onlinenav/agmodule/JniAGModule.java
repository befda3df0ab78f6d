/*
 * Queues voice prompts and plays them in order through a single MediaPlayer on a background
 * thread. AddDing and AddPmtInfo wrap each request in an AGMedia and put it into a 10-slot
 * blocking queue. The constructor starts an AGTask thread, which calls PlayAGMedia about every 100
 * ms; each call takes one item and plays it to the end, either the ding file or a wav written by
 * native TTS. SetAGBackGround makes playback return without sound. ShutDownAGThread sets the flag
 * that ends the loop after the current item.
 */
package com.veltebex.onlinenav.agmodule;

import android.media.MediaPlayer;

import com.veltebex.lingtumap.constants.Constant;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 语音引导
 */
public class JniAGModule {

	//wav文件存放的交接目录
	private final String PATH_TO_WAV = Constant.DEVICEPATH + "lingtumap/guider.wav";
	//叮咚音文件存放地址
	private final String PATH_TO_DING = Constant.DEVICEPATH + "lingtumap/configfile/ding.veltebex";
	
	static {
		System.loadLibrary("onlinenav");
	}
	
	//播放器实例
	private MediaPlayer mediaplayer = null;
	
	private boolean isBackGround = false;
	
	private static JniAGModule singleton = null;
	
	private Thread agThread = null;
	
	//语音播放队列
	private BlockingQueue myQueue = new ArrayBlockingQueue(10);
	
	private JniAGModule() {
		//初始化AGMODULE
		InitAG();
		
		//启动语音线程
		agThread = new Thread(new AGTask(this));
		agThread.start();
	}

	/**
	 * 唯一的实例
	 * @return AGModule
	 */
	public synchronized static JniAGModule getSingleton() {
		// The method is synchronized, so only one instance, and so only one voice thread and
		// native TTS setup, is ever created.
		if (singleton == null) {
			singleton = new JniAGModule();
		}
		return singleton;
	}
	
	/**
	 * 添加叮咚至队列
	 */
	public void AddDing(){
		// put blocks once 10 items are queued, until the voice thread takes one.
		AGMedia ag;
		synchronized(myQueue){
			ag = new AGMedia();
			ag.SetType(0);
		}
		AddAGPlayMedia(ag);
	}
	
	
	/**
	 * 添加语音字符串到队列
	 * @param str--语音字符
	 */
	public void AddPmtInfo(String str){
		AGMedia ag;
		synchronized(myQueue){
			ag = new AGMedia();
			ag.SetType(1);//1为字符类型
			ag.SetMediaStr(str);
		}
		AddAGPlayMedia(ag);
	}
	
	/**
	 * 设置音量大小
	 * @param volume--低4位为音量，高位大于0时静音
	 */
	public void ChangeVolume(int volume){
		// The low nibble runs from 0 to 15, so v1/15f maps it onto MediaPlayer's 0.0–1.0 gain. For
		// example, 10 gives about 0.67 on both channels.
		byte v1 = (byte) (volume & 0x0F);
		int v2 = volume >> 4;
		byte vol = (byte) ((v2 > 0) ? 0 : 1);
		if (vol == 0) {
			mediaplayer.setVolume(v1 / 15f, v1 / 15f);
		} else {
			mediaplayer.setVolume(0, 0);
		}
	}
	
	/**
	 * 停止语音线程
	 */
	public void ShutDownAGThread(){
		toShutdownThread = true;
	}
	
	public boolean GetState(){
		return mediaplayer.isPlaying();
	}
	private int InitAG() {
		
		//初始化播放器
		InitMediaPlayer();
		
		//初始化TTS
		return InitTTS(Constant.DEVICEPATH + "lingtumap/configfile/");
	}
	/**
	 * 播放叮咚
	 */
	private void PlayDingWav(){
		// The item was already taken from the queue, so in background mode it is dropped, not
		// delayed.
		if (isBackGround) return;
		// 将叮咚音文件读入mediaplayer对象中并等待播放结束
		synchronized(mediaplayer){
			try {
		
				// reset returns the player to its idle state from whatever state the last item
				// left it in. setDataSource is only allowed from that state.
				mediaplayer.reset();
				mediaplayer.setDataSource(PATH_TO_DING);
				mediaplayer.prepare();
				mediaplayer.start();
				// Polling here keeps the voice thread busy until the sound ends, so the next
				// queued item cannot start over it.
				while (mediaplayer.isPlaying()) {
					Thread.sleep(20);
				}
				mediaplayer.stop();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}catch (IllegalStateException es){
				es.printStackTrace();
			}
		}
		
	}
	
	/**
	 * 调用JNI生成wav文件，并播放TTS声音
	 * @param strPmtInfo--语音字符
	 * @return 0成功
	 * 		   其他值失败
	 */
	private int PlayTTS(String strPmtInfo) {
		if (isBackGround) return -1;
		int reval = -1;	//默认识别模块设置失败
		// 获取wav文件
		synchronized(mediaplayer){
			// If PlayTTS_NoWait is still playing, this item is skipped and -1 is returned.
			if (!mediaplayer.isPlaying()){
				// Only a native result of 0 leads to loading PATH_TO_WAV. Any other value is
				// returned unchanged.
				reval = WriteTTSWavFile(strPmtInfo, 0);
	
				if (reval == 0) {
					// 将wav文件读入mediaplayer对象中并等待播放结束
					try {
				
						mediaplayer.reset();
						mediaplayer.setDataSource(PATH_TO_WAV);
						mediaplayer.prepare();
						mediaplayer.start();
						while (mediaplayer.isPlaying()) {
							Thread.sleep(60);
						}
						mediaplayer.stop();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}catch (IllegalStateException es){
						es.printStackTrace();
					}
				}
			}
		}
		
		return reval;
	}
	
	public int PlayTTS_NoWait(String strPmtInfo) {
		// The unlocked isPlaying check is a quick exit. It is repeated inside the lock because
		// playback can start in between. This method returns right after start, so the voice
		// thread's next PlayTTS finds the player busy and skips its item.
		if (isBackGround || mediaplayer.isPlaying()) return -1;		
		int reval = -1;	//默认识别模块设置失败		
		// 获取wav文件
		synchronized(mediaplayer){
			if (!mediaplayer.isPlaying()){
				reval = WriteTTSWavFile(strPmtInfo, 0);
				
				if (reval == 0) {
					// 将wav文件读入mediaplayer对象中并开始播放，不等待结束
					try {
								
						mediaplayer.reset();
						mediaplayer.setDataSource(PATH_TO_WAV);
						mediaplayer.prepare();
						mediaplayer.start();
					} catch (IOException e) {
						e.printStackTrace();
					}catch (IllegalStateException es){
						es.printStackTrace();
					}
				}
			}
		}
			
		return reval;
	}
	
	private void AddAGPlayMedia(AGMedia agmedia) {
		try {
			// put runs outside the myQueue lock. If it blocked on a full queue while holding that
			// lock, the voice thread could never enter PlayAGMedia to take an item, and both
			// threads would hang.
			myQueue.put(agmedia);
		} catch (InterruptedException e) {
			e. printStackTrace();
		}
	

	}

	/**
	 * 从队列取出一项并播放
	 */
	final void PlayAGMedia() {
		synchronized(myQueue){
			try {
				// Checking size first means take never waits while this thread holds the myQueue
				// lock. Such a wait would block the adders' synchronized blocks.
				if (myQueue.size() > 0) {
					AGMedia agmedia = (AGMedia) myQueue.take();
					if (agmedia != null){
						if (agmedia.GetType() == 0){
							PlayDingWav();
						}else if (agmedia.GetType() == 1){
							PlayTTS(agmedia.GetMediaStr());
						}					
					}
					
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
		} 
	}
	
	/**
	 * 进入后台
	 */
	public void SetAGBackGround(){
		isBackGround = true;
	}
	
	/**
	 * 回到前台
	 */
	public void ResumeAG(){
		isBackGround = false;
	}
	
	/**
	 * The flag is volatile so the voice thread's loop sees a write made by ShutDownAGThread on
	 * another thread.
	 */
	volatile boolean toShutdownThread = false;
	/**
	 * 初始化播放器
	 */
	private void InitMediaPlayer(){
		if (mediaplayer == null){
			mediaplayer = new MediaPlayer();
		}
	}
	private native int InitTTS(String path);

	private native void ReleaseTTS();

	private native int WriteTTSWavFile(String strPmtInfo, int ply);
}
