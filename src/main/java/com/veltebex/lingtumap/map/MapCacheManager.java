/*
 * Reads and writes tile images as files named after the tile URL. isMapInCache loads a file into
 * the GridMap and posts the tile to the handler. SaveImageDada writes downloaded bytes and skips
 * the write when there is no SD card or too little free space.
 */
package com.veltebex.lingtumap.map;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.mapapi.MapView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * SD-card tile cache: one file per tile URL in DEVICEPATH/lingtumap/cache. A tile found there is
 * handed to the view's handler as MSG_GRID_CACHE.
 */
public class MapCacheManager {

	private final Handler handler;

	public MapCacheManager(Handler handler) {
		this.handler = handler;
	}

	private static File cacheFile(String url) {
		// Slashes become underscores, so a url "a/b.png" is stored as "a_b.png" in the cache
		// folder.
		return new File(Constant.DEVICEPATH + "lingtumap/cache", url.replace('/', '_'));
	}

	public boolean isMapInCache(GridMap map) {
		File file = cacheFile(map.url);
		if (!file.isFile()) {
			return false;
		}
		try {
			RandomAccessFile in = new RandomAccessFile(file, "r");
			byte[] data;
			try {
				data = new byte[(int) in.length()];
				in.readFully(data);
			} finally {
				in.close();
			}
			map.pcdata = BitmapFactory.decodeByteArray(data, 0, data.length);
			// A file that does not decode as a bitmap is deleted and reported as not cached.
			if (map.pcdata == null) {
				file.delete();
				return false;
			}
			map.data = data;
		} catch (IOException e) {
			return false;
		}
		handler.sendMessage(Message.obtain(handler, Constant.MSG_GRID_CACHE, map));
		return true;
	}

	/**
	 * Kept only with an SD card holding more than MapView.lMinSDFreeSize bytes free.
	 */
	public static void SaveImageDada(String url, byte[] data) {
		File file = cacheFile(url);
		File dir = file.getParentFile();
		// mkdirs returns false when the folder already exists, so isDirectory is checked as well.
		if (!MapView.bIsHaveSDCard || !(dir.mkdirs() || dir.isDirectory()) || dir.getUsableSpace() < MapView.lMinSDFreeSize) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A partly written file is removed so a broken tile is not left in the cache.
			file.delete();
		}
	}
}
