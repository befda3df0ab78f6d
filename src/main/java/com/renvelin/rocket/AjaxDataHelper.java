/*
 * Performs one HTTP GET or POST with the Apache HttpClient and delivers the outcome to a Handler
 * as a Bundle. startTransmit checks the action range, then sendRequest builds the request, picks a
 * proxy, and runs it on a fresh client. It packs status, content type and body through createMsg.
 * handleResponse posts that Bundle as a Message whose what is the action, and receivers read it
 * back with the getResponse readers. A failure before a response arrives comes back as status 501
 * with a null body.
 */
package com.renvelin.rocket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class AjaxDataHelper {

    /**
     * In milliseconds: 30 s to connect and 20 s between reads, set on each request's params in
     * sendRequest.
     */
    private static int CONNECTION_TIME_OUT = 30 * 1000;
    private static int SOCKET_TIME_OUT = 20 * 1000;

    private static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 2.1-update1; en-us; generic Build/ERE27) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17";

    /**
     * Used for a POST when the caller passes no content type.
     */
    private static String DEFAULT_CONTENT_TYPE = "application/x-www-form-urlencoded";
    public static final int ACTION_AJAX = 0x500000;

    /**
     * Highest action startTransmit accepts. Values from 0 to 0x500000 inclusive are sent; larger
     * or negative values are dropped with no message.
     */
    public static final int ACTION_MAX_NUM = ACTION_AJAX;

    public static final String KEY_REQUEST_ID = "loong_pdu_id";
    public static final String KEY_REQUEST_DATA = "loong_pdu_data";

    public static final String KEY_RES_STATUS = "loong_res_status";
    public static final String KEY_RES_CONTENT_TYPE = "loong_res_content_type";
    public static final String KEY_RES_DATA = "loong_res_data";

    public static String LOGTAG = "AjaxDataHelper";

    public AjaxDataHelper() {
        super();
    }

    /**
     * Starting body in sendRequest, so a failed request reports null data.
     */
    public static final String ERROR_NETWORK = null;

    /**
     * Its keys match the three getResponse readers below.
     */
    public static Bundle createMsg(int status, String contentType, String data) {
        Bundle message = new Bundle();
        message.putInt(KEY_RES_STATUS, status);
        message.putString(KEY_RES_CONTENT_TYPE, contentType);
        message.putString(KEY_RES_DATA, data);
        return message;
    }

    /**
     * Builds a client with its own thread-safe connection manager, plain sockets on port 80, and
     * SSL on 443 with browser-compatible hostname checks. If any step throws, a default client is
     * returned instead, so the result is never null.
     */
    public static DefaultHttpClient getNewHttpClient() {
        DefaultHttpClient client = null;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            client = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            client = new DefaultHttpClient();
        }
        return client;
    }

    /**
     * True only when Wi-Fi network info exists and is connected; a missing ConnectivityManager
     * gives false.
     */
    public static boolean isWiFiActive(Context inContext) {
        Context context = inContext.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * -1 marks a null bundle; a bundle without the status key yields 0 from getInt.
     */
    public static int getResponseCode(Bundle msg) {
        if (msg == null) {
            return -1;
        }
        return msg.getInt(KEY_RES_STATUS);
    }

    public static String getResponseContent(Bundle msg) {
        if (msg == null) {
            return null;
        }
        return msg.getString(KEY_RES_DATA);
    }

    public static String getResponseContentType(Bundle msg) {
        if (msg == null) {
            return null;
        }
        return msg.getString(KEY_RES_CONTENT_TYPE);
    }

    /**
     * A null handler drops the result silently; the zero delay queues the message immediately.
     */
    public void handleResponse(Handler handler, int action, Bundle msg) {
        Message message = new Message();
        message.what = action;
        message.setData(msg);
        if (handler != null) {
            handler.sendMessageDelayed(message, 0);
        }
    }

    public Bundle sendRequest(Context context, String method, String url,
            String jsonStr, String contentType) {

        HttpUriRequest request = null;
        HttpResponse response = null;
        DefaultHttpClient dClient = null;
        HttpEntity jsonStrEntity = null;

        // Stays 501 whenever the request fails before a response is read.
        int statusCode = 501;

        String content = ERROR_NETWORK;
        String CType = null;

        try {

            // A null context or url returns at once with status 501 and null type and data, and no
            // request is made.
            if (context == null || url == null) {
                return createMsg(statusCode, CType, content);
            }

            if ("POST".equalsIgnoreCase(method)) {
                // An empty POST body returns 501 with empty strings for type and data instead of
                // nulls.
                if (jsonStr == null || jsonStr.length() == 0) {
                    return createMsg(statusCode, "", "");
                }

                request = new HttpPost(url);
            } else {
                request = new HttpGet(url);
            }

            // The system proxy is used only off Wi-Fi and only when its host has more than one
            // non-blank character. A reported port of 9201 is replaced by 80.
            String hostname = Proxy.getHost(context);
            int port = Proxy.getPort(context);
            if (port == 9201) {
                port = 80;
            }

            if (!isWiFiActive(context) && hostname != null && hostname.trim().length() > 1) {
                HttpHost proxy = new HttpHost(hostname, port);
                request.getParams().setParameter("http.route.default-proxy", proxy);
            }

            if ("POST".equalsIgnoreCase(method)) {
                jsonStrEntity = new StringEntity(jsonStr, HTTP.UTF_8);
                ((HttpPost) request).setEntity(jsonStrEntity);

                if (contentType == null) {
                    request.setHeader(HTTP.CONTENT_TYPE, DEFAULT_CONTENT_TYPE);
                } else {
                    request.setHeader(HTTP.CONTENT_TYPE, contentType);
                }
            }

            // Every request, GET or POST, carries the fixed DEFAULT_USER_AGENT.
            request.setHeader("User-Agent", DEFAULT_USER_AGENT);

            HttpConnectionParams.setConnectionTimeout(request.getParams(), CONNECTION_TIME_OUT);
            HttpConnectionParams.setSoTimeout(request.getParams(), SOCKET_TIME_OUT);

            // Each call makes its own client, which the finally block then shuts down.
            dClient = getNewHttpClient();
            response = dClient.execute(request);

            statusCode = response.getStatusLine().getStatusCode();
            // A response with no Content-Type leaves the type null.
            CType = response.getFirstHeader("content-type") != null
                    ? response.getFirstHeader("content-type").getValue() : null;
            HttpEntity entity = response.getEntity();
            // The body is read unless its length is known to be zero. A chunked (-1) body is read;
            // an empty body leaves content null.
            if (entity != null && entity.getContentLength() != 0) {
                content = EntityUtils.toString(entity, HTTP.UTF_8);
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike. dClient is still null if the request failed
            // before the client was built.
            if (dClient != null && dClient.getConnectionManager() != null) {
                dClient.getConnectionManager().shutdown();
            }
        }

        return createMsg(statusCode, CType, content);
    }

    public void startTransmit(Context context, Handler handler, int action, String method,
            String url, String jsonStr, String contentType) {
        // Example: action 0x21 is in range and is sent, while 0x500001 or -1 produce no request
        // and no message.
        if (action < 0) {
            return;
        }

        if (action <= ACTION_MAX_NUM) {
            Bundle msg = sendRequest(context, method, url, jsonStr, contentType);
            if (msg != null) {
                handleResponse(handler, action, msg);
            }
        }
    }
}
