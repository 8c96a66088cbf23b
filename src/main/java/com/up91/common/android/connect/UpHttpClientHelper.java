/*
 * Runs synchronous HTTP GET and POST calls with Apache HttpClient and returns the response body as
 * a string. doGet and doPost turn a command into a URL through the subclass's getApiUrl, then
 * doRequest builds a fresh client, prepares the request and sends it. Three optional listeners
 * hook in along the way: one may add parameters before the URL or body is built, one applies
 * header parameters, and one may rewrite or replace the response text. Timeouts and the
 * status-code check are per-helper settings read on each request.
 */
package com.up91.common.android.connect;

import com.up91.common.android.exception.NetworkException;
import com.up91.common.android.helper.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * HTTP客户端辅助类
 */
public abstract class UpHttpClientHelper {

    /**
     * Log tag taken from the runtime subclass name.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * 默认超时
     */
    private static final int DEFAULT_READ_TIMEOUT = 10 * 1000;
    private static final int DEFAULT_CONN_TIMEOUT = 5 * 1000;

    /**
     * Milliseconds; the 10 s read and 5 s connect defaults hold until a subclass calls the
     * setters, and each new client picks up the current values.
     */
    private int mDefaultReadTimeout = DEFAULT_READ_TIMEOUT;
    private int mDefaultConnTimeout = DEFAULT_CONN_TIMEOUT;

    /**
     * When true, sendRequest throws NetworkException for any status other than 200.
     */
    private boolean mCheckStatusCodeOrNot = true;

    private OnHandleHeaderParamsListener mOnHandleHeaderParamsListener;
    private OnPrepareRequestListener mOnPrepareRequestListener;
    private OnResponseEntityObtainedListener mOnResponseEntityObtainedListener;

    public UpHttpClientHelper() {
        L.d(TAG, "build over");
    }

    /**
     * Maps a command to the full URL; only the doGet and doPost overloads use it, while doRequest
     * takes the URL as given.
     */
    protected abstract String getApiUrl(String command);

    protected void setDefaultConnTimeout(int defaultConnTimeout) {
        this.mDefaultConnTimeout = defaultConnTimeout;
    }

    protected void setDefaultReadTimeout(int defaultReadTimeout) {
        this.mDefaultReadTimeout = defaultReadTimeout;
    }

    protected void setOnPrepareRequestListener(OnPrepareRequestListener onPrepareRequestListener) {
        this.mOnPrepareRequestListener = onPrepareRequestListener;
    }

    protected void setOnResponseEntityObtainedListener(OnResponseEntityObtainedListener onResponseEntityObtainedListener) {
        this.mOnResponseEntityObtainedListener = onResponseEntityObtainedListener;
    }

    protected void setOnHandleHeaderParamsListener(OnHandleHeaderParamsListener onHandleHeaderParamsListener) {
        this.mOnHandleHeaderParamsListener = onHandleHeaderParamsListener;
    }

    public OnPrepareRequestListener getOnPrepareRequestListener() {
        return mOnPrepareRequestListener;
    }

    public OnResponseEntityObtainedListener getOnResponseEntityObtainedListener() {
        return mOnResponseEntityObtainedListener;
    }

    public OnHandleHeaderParamsListener getOnHandleHeaderParamsListener() {
        return mOnHandleHeaderParamsListener;
    }

    public void checkStatusCodeOrNot(boolean needCheck) {
        mCheckStatusCodeOrNot = needCheck;
    }

    public String doGet(String command, Params params) {
        return doGet(command, params, null);
    }

    public String doPost(String command, Params params) {
        return doPost(command, params, null);
    }

    public String doGet(String command, Params params, Params headerParams) {
        return doRequest(Verb.GET, getApiUrl(command), params, headerParams);
    }

    public String doPost(String command, Params params, Params headerParams) {
        return doRequest(Verb.POST, getApiUrl(command), params, headerParams);
    }

    public String doRequest(Verb verb, String url, Params params) {
        return doRequest(verb, url, params, null);
    }

    /**
     * A new HttpClient is built for every call, so connections and settings are not shared between
     * requests.
     */
    public String doRequest(Verb verb, String url, Params params, Params headerParams) {
        HttpClient httpClient = initHttpClient();
        HttpUriRequest request = prepareRequest(httpClient, verb, url, params, headerParams);
        return sendRequest(httpClient, request);
    }

    protected HttpClient initHttpClient() {
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters, mDefaultConnTimeout);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, mDefaultReadTimeout);
        DefaultHttpClient client = new DefaultHttpClient(httpParameters);
        // The proxy comes from NetUtil's cached APN; NONE, the value before NetUtil.setCurrAPNType
        // runs, has a null IP and leaves the client without a proxy.
        APNType apn = NetUtil.getCurrAPN();
        if (apn.getIp() != null) {
            HttpHost proxy = new HttpHost(apn.getIp(), apn.getPort());
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        return client;
    }

    /**
     * The command argument is already the full URL here. A null params becomes an empty list so
     * the prepare listener always has somewhere to add values, and it runs before the URL and body
     * are built, so whatever it adds is sent.
     */
    protected HttpUriRequest prepareRequest(HttpClient httpClient, Verb verb, String command, Params params, Params headerParams) {
        if (params == null) {
            params = new Params();
        }
        if (mOnPrepareRequestListener != null) {
            mOnPrepareRequestListener.onPrepareRequest(httpClient, verb, command, params);
        }
        String completeUrl = params.appendToUrl(command);
        HttpUriRequest request = null;
        switch (verb) {
            case GET:
                request = new HttpGet(completeUrl);
                break;
            // POST goes to the bare URL and carries the parameters in a UTF-8 form body instead of
            // the query string.
            case POST:
                request = new HttpPost(command);
                UrlEncodedFormEntity entity = null;
                try {
                    entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                ((HttpPost) request).setEntity(entity);
                break;
            // PUT and DELETE reach here and fail.
            default:
                throw new IllegalStateException("neither get nor post");
        }

        // Header parameters are ignored unless a header listener is set; the helper adds no
        // headers itself.
        if (headerParams != null && mOnHandleHeaderParamsListener != null) {
            mOnHandleHeaderParamsListener.onHandleHeaderParams(request, headerParams);
        }

        // Params may carry the access token, so only the bare URL is logged
        L.i("Request URL", command);
        return request;
    }

    /**
     * Reads the whole body line by line; readLine drops line breaks, so a body of "a\nb" comes
     * back as "ab". IOException becomes NetworkException, and other runtime failures abort the
     * request before being rethrown.
     */
    protected String sendRequest(HttpClient httpClient, HttpUriRequest request) {
        String entity;
        HttpResponse response = null;
        BufferedReader rd = null;
        try {
            // Execute HTTP Request
            response = httpClient.execute(request);
            HttpEntity resEntity = response.getEntity();
            InputStream is = resEntity.getContent();
            // InputStreamReader uses the platform default charset, not one taken from the
            // response.
            rd = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            entity = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException(e);
        } catch (RuntimeException ex) {
            request.abort();
            throw ex;
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The status is checked only after the body has been read, so a non-200 reply is fully
        // consumed before NetworkException is thrown.
        if (mCheckStatusCodeOrNot) {
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                throw new NetworkException();
            }
        }
        L.i("Response", entity);
        // The listener's return value replaces the body; OAuthBaseAdapter uses this to resend the
        // request after renewing a token.
        if (mOnResponseEntityObtainedListener != null) {
            entity = mOnResponseEntityObtainedListener.onResponseEntityObtained(entity, this, httpClient, request);
        }
        return entity;
    }

    /**
     * Lets a subclass turn header Params into request headers.
     */
    public static interface OnHandleHeaderParamsListener {

        void onHandleHeaderParams(HttpRequest request, Params headerParams);

    }

    /**
     * 实现OAuth需要的钩子
     */
    public static interface OnPrepareRequestListener {
        void onPrepareRequest(HttpClient httpClient, Verb verb, String command, Params params);
    }

    /**
     * Receives the body along with the client and request so an implementation can resend the same
     * request.
     */
    public static interface OnResponseEntityObtainedListener {
        String onResponseEntityObtained(String responseEntity, UpHttpClientHelper upHttpClient,
                                        HttpClient httpClient, HttpUriRequest request);
    }

    public boolean isCheckStatusCodeOrNot() {
        return mCheckStatusCodeOrNot;
    }
}
