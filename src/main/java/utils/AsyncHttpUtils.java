/*
 * Wraps a single AsyncHttpClient behind a lazily created instance. Each request passes a
 * caller-chosen code, and handler() turns the loopj callbacks into AsyncInterface calls carrying
 * that code, the body decoded as text and the headers. The Context overloads add the Authorization
 * header from authHeaders(); the other overloads send none.
 */
package utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.UnsupportedEncodingException;

/**
 * One shared AsyncHttpClient. Results go to AsyncInterface with the caller's request code; the
 * Context overloads send the stored auth key as the Authorization header.
 */
public class AsyncHttpUtils {

    /**
     * Created on first use by getInstence() and then shared by every caller.
     */
    private static AsyncHttpUtils instance;
    // Each request gets its own context over the client's shared one (cookies stay shared): a request keeps its
    // connection in its context, and in one shared context parallel requests read each other's released connection.
    private AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                    responseHandler, context);
        }
    };

    private AsyncHttpUtils() {
    }

    /**
     * Synchronized so that concurrent first calls still end up with one instance.
     */
    public static synchronized AsyncHttpUtils getInstence() {
        if (instance == null) {
            instance = new AsyncHttpUtils();
        }
        return instance;
    }

    public void getAsync(int what, String url, AsyncInterface asyncInterface) {
        client.get(url, handler(what, asyncInterface));
    }

    public void getAsync(int what, String url, RequestParams params, AsyncInterface asyncInterface) {
        client.get(url, params, handler(what, asyncInterface));
    }

    public void getAsync(Context context, int what, String url, RequestParams params, AsyncInterface asyncInterface) {
        client.get(context, url, authHeaders(context), params, handler(what, asyncInterface));
    }

    public void postAsync(int what, String url, RequestParams params, AsyncInterface asyncInterface) {
        client.post(url, params, handler(what, asyncInterface));
    }

    public void postAsync(Context context, int what, String url, RequestParams params, AsyncInterface asyncInterface) {
        client.post(context, url, authHeaders(context), params, null, handler(what, asyncInterface));
    }

    /**
     * An empty stored key yields null headers, so the request goes out with no Authorization
     * header. Otherwise the key is sent as it is, with no scheme prefix added.
     */
    private Header[] authHeaders(Context context) {
        String authKey = Params.getAuthKey(context);
        if (authKey.equals("")) {
            return null;
        }
        return new Header[]{new BasicHeader("Authorization", authKey)};
    }

    /**
     * The code is captured per request, so one AsyncInterface can serve several requests in flight
     * and still tell their responses apart.
     */
    private AsyncHttpResponseHandler handler(final int what, final AsyncInterface asyncInterface) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // A null body gives "". The fallback in the catch uses the platform charset, but
                // UTF-8 is always supported, so it is not expected to run.
                String result = "";
                if (bytes != null) {
                    try {
                        result = new String(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        result = new String(bytes);
                    }
                }
                asyncInterface.onSuccess(what, result, headers);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Only the status code reaches the caller; the body and the throwable are dropped.
                asyncInterface.onError(what, statusCode);
            }
        };
    }
}
