/*
 * Shared HTTP layer for server controllers. execute moves work off the caller's thread, and the
 * performHTTP methods block, so they belong inside it. Every verb narrows to perform. perform
 * builds the URL from serverUrl, puts the url-encoded params in the query or the body, adds the
 * token header, and turns the status and body, or an IOException, into one RemoteResponseString.
 * No state is kept between calls apart from the static serverUrl.
 */
package com.dortarex.flavor_base.fw.serverapi.abs;

import android.content.Context;

import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * Base of every request to the app's server: runs the work off the calling thread and sends
 * GET, POST and DELETE requests, signed with the in-app token when there is one.
 */
public class FlavourBaseAbstractServerControllerConnector {

    /**
     * The server's base URL; paths are joined to it with one slash. Set by the system property
     * woof.server; tests assign it.
     */
    public static String serverUrl = System.getProperty("woof.server", "http://127.0.0.1:8080/");

    /**
     * The whole URL of a path on the server.
     */
    public static String toServerUrl(String path) {
        // Trims trailing slashes from the base and leading ones from the path, so exactly one
        // slash separates them. For example, a base ending in "/" plus "/dogs/1" gives the base
        // followed by "dogs/1".
        return serverUrl.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }

    /**
     * The requests need no context; the subclasses pass theirs on.
     */
    public FlavourBaseAbstractServerControllerConnector(Context context) {
    }

    /**
     * Runs the request on a new thread. The callbacks run on it too, so callers post to the UI
     * thread themselves.
     */
    protected void execute(Runnable runnable) {
        // Each call gets its own unpooled thread, with no queue or limit. An uncaught exception
        // ends only that thread.
        new Thread(runnable).start();
    }

    protected RemoteResponseString performHTTPGet(String path) {
        return performHTTPGet(path, null);
    }

    protected RemoteResponseString performHTTPGet(String path, ParamBuilder params) {
        return performHTTPGet(path, params, true);
    }

    /**
     * With onServer false, url is a whole URL, sent as given and without the in-app token.
     */
    protected RemoteResponseString performHTTPGet(String url, ParamBuilder params, boolean onServer) {
        return perform("GET", url, params, onServer);
    }

    protected RemoteResponseString performHTTPPost(String path) {
        return performHTTPPost(path, null);
    }

    protected RemoteResponseString performHTTPPost(String path, ParamBuilder params) {
        return perform("POST", path, params, true);
    }

    protected RemoteResponseString performHTTPDelete(String path) {
        return performHTTPDelete(path, null);
    }

    protected RemoteResponseString performHTTPDelete(String path, ParamBuilder params) {
        return perform("DELETE", path, params, true);
    }

    /**
     * Params go in the query of a GET or DELETE and in the form body of a POST.
     */
    private RemoteResponseString perform(String method, String url, ParamBuilder params, boolean onServer) {
        // Null params mean an empty form, which adds no query and sends an empty POST body.
        String form = params == null ? "" : params.toUrlEncoded();
        if (onServer) {
            url = toServerUrl(url);
        }
        if (!method.equals("POST") && !form.isEmpty()) {
            // Appends with & when the URL already has a query. For example, "dogs?x=1" with form
            // "y=2" becomes "dogs?x=1&y=2".
            url += (url.contains("?") ? "&" : "?") + form;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Only server calls look up the token. Without one, the request is sent with no
            // Authorization header rather than failing.
            String token = onServer ? UserManager.getInstance().getInAppToken() : null;
            if (token != null) {
                connection.setRequestProperty("Authorization", "Token " + token);
            }
            if (method.equals("POST")) {
                // setDoOutput must come before getOutputStream. try-with-resources closes the body
                // stream before getResponseCode reads the reply.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode does not throw for 4xx or 5xx statuses. Their bodies come from the
            // error stream, which can be null when the server sent none, hence the empty-string
            // fallback.
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new RemoteResponseString(status, in == null ? "" : convertStreamToString(in));
        } catch (IOException e) {
            // Status 0 marks a network or I/O failure. The body then carries the exception text
            // instead of a server reply.
            return new RemoteResponseString(0, e.toString());
        }
    }

    /**
     * A client for plain http only: the TLS part of httpclient 4.5 clashes with the older
     * org.apache.http.conn.ssl classes that Android carries.
     */
    protected HttpClient getHTTPClient() {
        // Builds a new client with a single-connection manager on every call. Only the http scheme
        // is registered, so this client can't open https URLs.
        return HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder
                .<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    protected String convertStreamToString(InputStream in) throws IOException {
        try (InputStream input = in) {
            // The whole body is read into memory before decoding, so multi-byte characters are
            // never split between reads.
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
