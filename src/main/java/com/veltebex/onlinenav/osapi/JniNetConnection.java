/*
 * Wraps one HttpURLConnection kept in a field, so calls must follow a fixed order. OpenRequest
 * builds an http URL and opens the connection, and SendRequest sets a timeout, the GET method and
 * header lines, then connects. ReceiveData or ReceiveFile then reads the response body into memory
 * or a file, and DisConnect drops the connection. Failures are printed and reported as -1 or an
 * empty array instead of thrown.
 */
package com.veltebex.onlinenav.osapi;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 此类提供同服务器进行连接，发送，接收数据，下载文件功能。
 *
 */
public class JniNetConnection {
	private HttpURLConnection huc;
	
	/**
	 * 关闭连接
	 */
	public void DisConnect(){
		if(huc!=null){
			huc.disconnect();
			huc = null;
		}
	}
	
	/**
	 * 生成请求
	 * @param ip--服务器地址
	 * @param port--端口
	 * @param url--连接字符串前段
	 * @return 0有效url
	 * 		   -1无效url
	 */
	public int OpenRequest( String ip, int port,String url){
		int result = -1;
		try {
			// A malformed host or path raises MalformedURLException, a subclass of IOException, so
			// the method returns -1.
			URL tempUrl = new URL("http",ip,port,url);		
			if(huc != null){
				huc.disconnect();
				huc = null;
			}
			// openConnection only creates the connection object; no network traffic happens until
			// SendRequest connects.
			huc =(HttpURLConnection)tempUrl.openConnection();
			result = 0;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return result;
	}
	/**
	 * 发送报文至服务器
	 * @param request--请求头，各行以\r\n分隔，每行为"名: 值"
	 * @param timeout--超时
	 * @return 0成功
	 * 		  -1失败
	 */
	public int SendRequest(String request,int timeout){
		int result = -1;
		if(huc != null){
			try {
				huc.setConnectTimeout(timeout);
				huc.setRequestMethod("GET");
				huc.setDoInput(true);
				//设置请求头报文集合
				if(request != null){
					String[] rs = request.split("\r\n");
					String[] rt;
					for(int i=0;i < rs.length;i++){
						rt = rs[i].split(": ");
						if(rt.length > 1)
							huc.setRequestProperty(rt[0], rt[1]);
					}
				}
				// This header is set after the caller's lines, so it replaces any Connection value
				// they supplied.
				huc.setRequestProperty("Connection", "close");
				huc.connect();
				result = 0;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	/**
	 * 获取http请求内容
	 * @return 响应内容
	 */
	public byte[] ReceiveData(){
		// The 200 KB starting capacity only avoids early regrowth; the buffer still grows for
		// larger bodies.
		ByteArrayOutputStream buf = new ByteArrayOutputStream(204800);
		int temp;
		try {
			if (huc != null) {
				BufferedInputStream bin = new BufferedInputStream(
						huc.getInputStream(), 4096);
				try {
				while ((temp=bin.read()) != -1) {
					buf.write(temp);
				}
				} finally {
				bin.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException during connect or read discards any bytes already buffered.
			return new byte[0];
		}
		
		return buf.toByteArray();
	}
	
	/**
	 * 以文件的形式接收数据。
	 * @param pathAndName--保存路径和名称
	 * @return 0成功
	 * 		   -1失败
	 */
	public int ReceiveFile(String pathAndName) {
		// The result stays 0 unless there is no connection or an IOException occurs.
		int result = 0;
		try {
			if(huc != null){
				BufferedInputStream bin = new BufferedInputStream(huc.getInputStream());
				try {
				File saveFile = new File(pathAndName);
				// Passing false truncates an existing file instead of appending to it.
				FileOutputStream out = new FileOutputStream(saveFile, false);
				try {
				byte buf[]=new byte[4096];
				int nLen = 0;  
				while ((nLen = bin.read(buf)) != -1) 
					{ 
						out.write(buf,0,nLen);
					}
				out.flush();
				} finally {
				out.close();
				}
				} finally {
				bin.close();
				}
			}else return -1;
		} catch (IOException e) {
			e.printStackTrace();
			result = -1;
		} 
		return result;
	}
}
