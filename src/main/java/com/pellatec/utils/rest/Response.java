package com.pellatec.utils.rest;

import com.pellatec.R;
import com.pellatec.utils.generic.Logger;
import com.pellatec.utils.rest.exception.NoConnectionException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The answer of a Request. It exists before the call is made, so an error can be recorded on it
 * even when no answer came; the status code is then 0.
 */
public class Response {

    private Request request;
    private okhttp3.Response httpResponse;
    private int statusCode;
    private String json;
    private boolean jsonRead;
    private Throwable exception;

    Response(Request request) {
        this.request = request;
    }

    void setHttpResponse(okhttp3.Response httpResponse) {
        this.httpResponse = httpResponse;
        this.statusCode = httpResponse.code();
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The body text, read once on first call. A 304 gives the data stored for the request's cache
     * key.
     */
    public String getJson() {
        if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            return Request.getEtagData(request.getContext(), request.getCacheKey());
        }
        if (!jsonRead && httpResponse != null && httpResponse.body() != null) {
            jsonRead = true;
            try {
                json = httpResponse.body().string();
            } catch (IOException e) {
                Logger.w("Error reading response " + request.getUrl(), e);
            }
        }
        return json;
    }

    /**
     * The raw body, for answers that are not text (e.g. a zip). Not to be mixed with getJson.
     */
    public InputStream getInputStream() {
        if (httpResponse == null || httpResponse.body() == null) {
            return null;
        }
        return httpResponse.body().byteStream();
    }

    public String getHeader(String name) {
        if (httpResponse == null) {
            return null;
        }
        return httpResponse.header(name);
    }

    /**
     * False for 2xx and 304 answers, unless an exception was recorded.
     */
    public boolean isError() {
        return exception != null || !((statusCode >= 200 && statusCode < 300) || statusCode == HttpURLConnection.HTTP_NOT_MODIFIED);
    }

    /**
     * Text for the user: a connection error or a generic error. Null when there is no error.
     */
    public String getError() {
        if (!isError()) {
            return null;
        }
        if (exception instanceof NoConnectionException) {
            return request.getContext().getString(R.string.error_http);
        }
        return request.getContext().getString(R.string.error);
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public Request getRequest() {
        return request;
    }

}
