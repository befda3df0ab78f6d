/*
 * Static HTTP helpers. executeGet runs a GET with 15-second default timeouts and buffers the
 * entity, so the response can still be read after its client is shut down. The string and XML-file
 * helpers build on it. postRequest issues its own POST and returns the raw content stream.
 */
package com.veltebex.lingtumap.net;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetRequestFunc 
{

	//	synchronously
	public static String NetSyncRequestForString(String reqUrl)
	{
		String ret = null;
		try {
			HttpResponse r = executeGet(reqUrl, 0, 0);
			if (r.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(r.getEntity(), "GBK");
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
			return ret;
		}
		return ret;
	}
	
	/**
	 * Saves a GBK response to filename as UTF-8. Returns 1 for a non-200 status, -1 when the file
	 * cannot be created or on any exception, 0 once it is written.
	 */
	public static int NetSyncRequestForXml(String reqUrl, String filename)
	{
		InputStream in = null;
		InputStreamReader reader = null;
		BufferedReader br = null;
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		try {
			HttpResponse r = executeGet(reqUrl, 0, 0);
			if (r.getStatusLine().getStatusCode() == 200) {
				in = new ByteArrayInputStream(EntityUtils.toByteArray(r.getEntity()));
				reader = new InputStreamReader(in, "GBK");
				br = new BufferedReader(reader);
				File file = new File(filename);
				// An existing file is deleted first, so that createNewFile can succeed. If it
				// still fails, the method returns -1.
				if (file.exists()) {
					file.delete();
				}
				if (!file.createNewFile()) {
					return -1;
				}
				fos = new FileOutputStream(file);
				osw = new OutputStreamWriter(fos, "utf-8");
				bw = new BufferedWriter(osw);
				// len starts as the buffer size and is then reused for the number of chars each
				// read returns.
				int len = 4096;
				char[] buf = new char[len];
				while ((len = br.read(buf)) != -1) {
					bw.write(buf, 0, len);
				}
				bw.flush();
			}
			else {
				return 1;
			}
			
		}
		catch( Exception e ) {
			e.printStackTrace();
			return -1;
		}finally {
			// Also runs on the early returns of 1 and -1, so every stream opened so far is closed.
			closeQuietly(in, reader, br, fos, osw, bw);
		}
		return 0;
	}
	
	/**
	 * A timeout of zero becomes 15000 ms. The entity is wrapped in BufferedHttpEntity before the
	 * finally block shuts down the connection manager, so callers read the body from memory.
	 */
	private static HttpResponse executeGet(String reqUrl, int connection_timeout,int socket_timeout) throws IOException
	{
		HttpGet getRequest = new HttpGet(reqUrl);
		HttpParams httpParameters = new BasicHttpParams();
		//set timeout
		if (connection_timeout == 0) {
			connection_timeout = 15000;
		}
		HttpConnectionParams.setConnectionTimeout(httpParameters, connection_timeout);
		if (socket_timeout == 0) {
			socket_timeout = 15000;
		}
		HttpConnectionParams.setSoTimeout(httpParameters, socket_timeout);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		
		try {
			HttpResponse r = httpClient.execute(getRequest);
			if (r.getEntity() != null) {
				r.setEntity(new BufferedHttpEntity(r.getEntity()));
			}
			return r;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Closes the wrappers before the streams beneath them. All the closes share one try block, so
	 * the first IOException skips the rest.
	 */
	private static void closeQuietly(InputStream in, InputStreamReader reader, BufferedReader bufferedReader, FileOutputStream out, OutputStreamWriter writer, BufferedWriter bufferedWriter) {
		try {
			if (bufferedReader != null) bufferedReader.close();
			if (reader != null) reader.close();
			if (in != null) in.close();
			if (bufferedWriter != null) bufferedWriter.close();
			if (writer != null) writer.close();
			if (out != null) out.close();
		} catch (IOException e) {
			e.printStackTrace();;
		}
	}

	/**
	 * Uses a 10-second connect timeout and a 20-second read timeout. On status 200 it returns the
	 * entity's content stream directly. A null url, a non-200 status, or a caught error returns
	 * null.
	 */
	public static InputStream postRequest(String reqUrl)
	{
		InputStream stream = null;
		if (reqUrl == null) {
			return null;
		}
		HttpPost  httppost = new HttpPost(reqUrl);
		try{
			HttpParams params = new BasicHttpParams();  
            HttpConnectionParams.setConnectionTimeout(params, 10000);  
            HttpConnectionParams.setSoTimeout(params, 20000);
			HttpClient client = new DefaultHttpClient(params);		
            HttpResponse response = client.execute(httppost);  
		
			if(response.getStatusLine().getStatusCode()==200){  
				HttpEntity entity = response.getEntity();
				stream = entity.getContent();
			}  
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return stream;
	}
}
