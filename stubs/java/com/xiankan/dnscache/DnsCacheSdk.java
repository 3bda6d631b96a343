/*
 * Stand-in for the dnscache SDK's DnsCacheSdk: redoes a request whose host lookup failed or was hijacked,
 * sending it to the address its own InetAddress lookup gives, with the original Host header.
 */
package com.xiankan.dnscache;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URI;
import java.util.zip.GZIPInputStream;

public class DnsCacheSdk {

    /** The body of the answer, or null when the request fails again. */
    public String doHttpRequestByDnsCache(HttpRequestBase request) {
        try {
            URI uri = request.getURI();
            String address = InetAddress.getByName(uri.getHost()).getHostAddress();
            request.setURI(URIUtils.rewriteURI(uri, new HttpHost(address, uri.getPort(), uri.getScheme())));
            request.setHeader("Host", uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort());
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            HttpResponse response = new DefaultHttpClient(params).execute(request);
            Header encoding = response.getFirstHeader("Content-Encoding");
            if (encoding == null || !"gzip".equalsIgnoreCase(encoding.getValue())) {
                return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
            InputStream in = new GZIPInputStream(response.getEntity().getContent());
            StringWriter out = new StringWriter();
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            reader.close();
            return out.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
