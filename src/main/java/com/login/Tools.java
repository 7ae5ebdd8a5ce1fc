/*
 * Makes a blocking HTTP GET with Apache HttpClient and returns the fully buffered body of a 2xx
 * answer, or null for any other status, error or bad URL.
 */
package com.login;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

public class Tools {

    /**
     * GET url; 返回 2xx 的内容, 其它应答或失败返回 null.
     * 系统自带的旧 org.apache.http.conn.ssl 类使 HttpClient 的 SSL 工厂无法加载, 所以只注册 http.
     */
    public static HttpEntity connectToURL(Context context, String url) {
        // A new single-connection manager for each call; an https URL finds no registered scheme,
        // throws, and ends in null below.
        BasicHttpClientConnectionManager connManager = new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
        // try-with-resources closes the client on every path, which is why the body is buffered
        // before returning.
        try (CloseableHttpClient client = HttpClients.custom().setConnectionManager(connManager).build()) {
            HttpResponse response = client.execute(new HttpGet(url));
            int code = response.getStatusLine().getStatusCode();
            if (code >= 200 && code < 300) {
                // BufferedHttpEntity reads the whole body into memory, so callers can still read
                // it after the client is closed; e.g. 200 and 204 return here, while 404 falls
                // through to the log.
                return new BufferedHttpEntity(response.getEntity());
            }
            Logger.d("connectToURL " + url + ": " + code);
        } catch (Exception e) {
            // Refused connections, timeouts and malformed URLs are logged and also give null.
            Logger.d("connectToURL " + url + ": " + e);
        }
        return null;
    }
}
