/*
 * Wraps a RandomAccessFile with per-mode read and write operations that report failures as
 * DeviceAPIErrorException with IO_ERROR. Reads work only in mode r. Writes work in mode a, which
 * appends at the end, or in mode w, which replaces the whole content. All instances share one
 * static FileVector, and _close removes the handle it is given from it. createJsonObject reports
 * the pointer, the remaining bytes and the id set through setId.
 */
package com.renvelin.rocket.filesystem;

import android.util.Base64;
import com.renvelin.rocket.RocketError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RandomAccessFileImpl extends RandomAccessFile implements RocketError {
	
	private static FileVector mFileVector = new FileVector();
	private String mEncoding;
	private String mMode;
	private int mId;
	
	public RandomAccessFileImpl(File file, String mode, String encoding) throws FileNotFoundException {
		// Mode "r" opens the file read-only, so a missing file fails instead of being created;
		// appends ("a") and overwrites ("w") open it read-write.
		super(file, "r".equals(mode) ? "r" : "rw");
		init(mode, encoding);
	}
	
	public RandomAccessFileImpl(String path, String mode, String encoding) throws FileNotFoundException {
		super(path, "r".equals(mode) ? "r" : "rw");
		init(mode, encoding);
	}
	
	public static FileVector getManager() {
		return mFileVector;
	}
	
	private void init(String mode, String encoding) {
		mMode = mode;
		mEncoding = encoding;
	}
	
	public void _close(int fileHandle) {
		try {
			this.close();
			getManager().remove(fileHandle);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns up to count characters, not bytes, from the pointer and moves the pointer past them;
	 * at end of file this raises error 100.
	 */
	public String _read(int count) throws DeviceAPIErrorException {
	
		try {
			// All remaining bytes are read and decoded, then only count characters are kept, and
			// the pointer moves by their encoded length. Example in UTF-8 over héllo from position
			// 0 with count 2: the result is hé and the pointer ends at 3.
			if (mMode != null && "r".equals(mMode)) {
				int length = (int) length();
				int filePointer = (int) getFilePointer();
				byte[] value = new byte[length - filePointer];
				read(value, 0, length-filePointer);
				
				// At end of file the array is empty, and control falls through to the final throw.
				if (value.length > 0) {
					try {
						String text = new String(value, mEncoding);
						String result = text.substring(0, Math.min(count, text.length()));
						seek(filePointer + result.getBytes(mEncoding).length);
						return result;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						throw new DeviceAPIErrorException(IO_ERROR);
					}
				}
			}
		} catch (IOException e) {
			throw new DeviceAPIErrorException(IO_ERROR);
		}
		
		throw new DeviceAPIErrorException(IO_ERROR);
	}
	
	public String _readBase64(int count) throws DeviceAPIErrorException {
		
		// Only the ret bytes actually read are encoded. An end of file or a count of 0 makes
		// _readBytesOnly throw, so no empty string is returned.
		byte[] bytes = new byte[count];
		int ret = _readBytesOnly(count, bytes);
		String result = Base64.encodeToString(bytes, 0, ret, Base64.NO_WRAP);
		
		return result;
	}
	
	public String _readBytes(int count) throws DeviceAPIErrorException {
		
		try {
			if (mMode != null && "r".equals(mMode)) {
				byte[] value = new byte[count];
				// Unlike _readBytesOnly, end of file (-1) is not an error here and yields an empty
				// string.
				int ret = read(value, 0, count);
				int numRead = ret;
				
				if (ret == -1)
					numRead = 0;
				
				// ISO-8859-1 maps each byte to one char, so the string length equals the number of
				// bytes read.
				try {
					// ISO-8859-1 == ISO-LATIN-1
					String result = new String(value, 0, numRead, "ISO-8859-1");
			
					return result;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					throw new DeviceAPIErrorException(IO_ERROR);
				}
			}
		} catch (IOException e) {
			throw new DeviceAPIErrorException(IO_ERROR);
		}
		throw new DeviceAPIErrorException(IO_ERROR);
	}
	
	public int _readBytesOnly(int count, byte[] bytes) throws DeviceAPIErrorException {
		
		int retval = 0;
		
		try {
			if (mMode != null && "r".equals(mMode)) {
				retval = read(bytes, 0, count);
				if (retval <= 0) {
				throw new DeviceAPIErrorException(IO_ERROR);
				}
	
				return retval;
			}
		} catch (IOException e) {
			throw new DeviceAPIErrorException(IO_ERROR);
		}
		throw new DeviceAPIErrorException(IO_ERROR);
	}
	
	/**
	 * Null data, or any mode other than a or w, raises IO_ERROR, but an IOException while writing
	 * is only printed.
	 */
	public void _write(String data) throws DeviceAPIErrorException {
		
		if (data != null) {
			if (mMode != null && "a".equals(mMode)) {
				try {
					seek(length());
					write(data.getBytes(mEncoding));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if (mMode != null && "w".equals(mMode)) {
				try {
					seek(0);
					byte[] writeData = data.getBytes(mEncoding);
					write(writeData);
					// Truncating drops old bytes past the new data: in w mode, xy written over
					// abcdef leaves xy, not xycdef.
					setLength(writeData.length);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				throw new DeviceAPIErrorException(IO_ERROR);
			}
		} else
			throw new DeviceAPIErrorException(IO_ERROR);
	}
	
	/**
	 * Errors from Base64.decode are not caught here, while IO_ERROR from _writeBytes is only
	 * printed.
	 */
	public void _writeBase64(String data) {
		
		try {
			byte[] decoded = Base64.decode(data, Base64.NO_WRAP);
			_writeBytes(decoded);
		} catch (DeviceAPIErrorException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * writeBytes keeps only the low byte of each char, so the byte count equals data.length(),
	 * which the truncation in w mode relies on.
	 */
	public void _writeBytes(String data) throws DeviceAPIErrorException {
		
		if (data != null) {
			if (mMode != null && "a".equals(mMode)) {
				try {
					seek(length());
					writeBytes(data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if (mMode != null && "w".equals(mMode)) {
				try {
					seek(0);
					writeBytes(data);
					setLength(data.length());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				throw new DeviceAPIErrorException(IO_ERROR);
			}
		} else
			throw new DeviceAPIErrorException(IO_ERROR);
	}
	
	/**
	 * In mode a, an IOException is printed and control falls to the w check, which fails, so
	 * IO_ERROR is then thrown.
	 */
	public void _writeBytes(byte[] data) throws DeviceAPIErrorException {
		
		if (data != null) {
			if (mMode != null && "a".equals(mMode)) {
				try {
					seek(length());
					write(data);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (data != null && mMode != null && "w".equals(mMode)) {
			try {
				seek(0);
				write(data);
				setLength(data.length);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			throw new DeviceAPIErrorException(IO_ERROR);
		}
	}
	
	/**
	 * eof is 1 once the pointer is at or past the end, and bytesAvailable never goes below 0. If a
	 * file call fails, the partly filled object is still returned.
	 */
	public JSONObject createJsonObject() {
	
		JSONObject result = new JSONObject();

		try {
			if (result != null) {
				long filePointer = getFilePointer();
				long length = length();
				if (filePointer < length)
					result.put("eof", 0L);
				else
					result.put("eof", 1L);
				result.put("position", filePointer);
				if (length-filePointer > 0)
					result.put("bytesAvailable", length - filePointer);
				else
					result.put("bytesAvailable", 0L);
				result.put("streamId", mId);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		return result;
	}
	
	/**
	 * Returns null if the data key cannot be added.
	 */
	public JSONObject createJsonObject(String data) {
	
		JSONObject result = createJsonObject();
		if (result != null) {
			try {
				result.put("data", data.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			}
		}
		
		return result;
	}
	
	public String getEncoding() {
		return mEncoding;
	}
	
	public int getId() {
		return mId;
	}
	
	public String getMode() {
		return mMode;
	}
	
	public void setId(int id) {
		mId = id;
	}
}
