/*
 * Stores the current LocationInfo in the "Location" preferences file as Base64 text of its Java
 * serialization and reads it back. When nothing is stored or the data cannot be read, it falls
 * back to a fixed default location. setLocationInfo and getLocationInfo share only the preference
 * name and key. No copy is kept in memory, so every read deserializes again.
 */
package com.welnelio.elocal.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnelio.elocal.model.LocationInfo;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class LocationUtil {
	
	private static final String LOCATION = "Location";
	private static final String LOCATION_INFO = "LocationInfo";
	/**
	 * 设置当前位置信息
	 * 
	 * @param context
	 * @param locationInfo
	 */
	public static void setLocationInfo(final Context context,
			final LocationInfo locationInfo) {

		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();// 序列化
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// LocationInfo must be Serializable; a write failure is printed, and the stored value
			// stays as it was.
			oos.writeObject(locationInfo);
			// NO_WRAP keeps the encoding on one line and must match the flag used when decoding.
			String locationBase64 = new String(Base64.encode(baos
					.toByteArray(), Base64.NO_WRAP));
			SharedPreferences preferences = context
					.getSharedPreferences(LOCATION, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(LOCATION_INFO, locationBase64);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 取得当前位置信息
	 * 
	 * @param context
	 * @return
	 */
	public static LocationInfo getLocationInfo(final Context context) {
		LocationInfo locationInfo = null;
		SharedPreferences preferences = context.getSharedPreferences(LOCATION,
				Context.MODE_PRIVATE);
		String locationBase64 = preferences.getString(LOCATION_INFO, null);
		// locationInfo is always null at this point, so the check depends only on whether a string
		// was stored.
		if (null == locationInfo && null != locationBase64) {
			byte[] base64Bytes = Base64.decode(locationBase64.getBytes(), Base64.NO_WRAP);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);// 反序列化
			try {
				ObjectInputStream ois = new ObjectInputStream(bais);
				locationInfo = (LocationInfo) ois.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 默认值设置为上海
		if(null == locationInfo){
			locationInfo = getDefaultLocationInfo();
		}
		return locationInfo;
	}
	
	/**
	 * Builds a new object on every call, filled with fixed Shanghai coordinates, address, city and
	 * province names and codes.
	 */
	private static LocationInfo getDefaultLocationInfo(){
		LocationInfo defaultLocationInfo = new LocationInfo();
		defaultLocationInfo.setLatitude(31.232390 );
		defaultLocationInfo.setLongitude(121.476608);
		defaultLocationInfo.setAddress("上海黄浦区西藏中路268号");
		defaultLocationInfo.setCityName("上海市");
		defaultLocationInfo.setCityCode("310000");
		defaultLocationInfo.setProvinceName("上海市");
		defaultLocationInfo.setProvinceCode("310000");
		return defaultLocationInfo;
	}
}
