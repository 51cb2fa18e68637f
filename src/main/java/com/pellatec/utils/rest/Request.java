package com.pellatec.utils.rest;

import android.content.Context;

import com.pellatec.R;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.generic.Logger;
import com.pellatec.utils.rest.exception.ClientErrorException;
import com.pellatec.utils.rest.exception.ForbiddenException;
import com.pellatec.utils.rest.exception.GoneException;
import com.pellatec.utils.rest.exception.NoConnectionException;
import com.pellatec.utils.rest.exception.NotFoundException;
import com.pellatec.utils.rest.exception.RestException;
import com.pellatec.utils.rest.exception.ServerErrorException;
import com.pellatec.utils.rest.exception.StatusCodeException;
import com.pellatec.utils.rest.exception.UnauthorizedException;
import com.pellatec.utils.rest.listener.ExtractedParamListener;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * One synchronous call to the server, relative to the server_url setting. GET sends the params as
 * a query and POST as a form; PUT and DELETE send the entity object as a JSON body. Failures are
 * recorded on the response and thrown as unchecked RestExceptions.
 */
public class Request {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    // Shared, so every request reuses one connection pool. Each call sets its own timeouts.
    private static final OkHttpClient CLIENT = new OkHttpClient();

    // Folder under the app files dir holding one file per cache key: the etag, a new line, the data.
    private static final String ETAG_DIR = "etags";

    private Context context;
    private String url;
    private int timeout;
    private List<String[]> params = new ArrayList<>();
    private Map<String, Object> entityObject;
    private String cacheKey;
    private boolean etagSent;
    private Response response;

    private Request(Context context, String path, int timeout) {
        this.context = context;
        this.url = context.getString(R.string.server_url) + path;
        this.timeout = timeout;
        this.response = new Response(this);
    }

    public static Request create(Context context, String path, int timeoutMs) {
        return new Request(context, path, timeoutMs);
    }

    /**
     * Null adds nothing. Nested values are flattened, e.g. {include: {poi: ["1", "2"]}} gives
     * include[poi][]=1 and include[poi][]=2; keys such as "people[adult]" are sent as given.
     */
    public Request addParams(Map<String, Object> params) {
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                extractParam(entry.getKey(), entry.getValue(), new ExtractedParamListener() {
                    @Override
                    public void addParam(String key, String value) {
                        Request.this.params.add(new String[]{key, value});
                    }
                });
            }
        }
        return this;
    }

    /**
     * A map adds "[key]" to the key, a list adds "[]" for each item. Null values are skipped.
     */
    private static void extractParam(String key, Object value, ExtractedParamListener listener) {
        if (value == null) {
            return;
        }
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                extractParam(key + "[" + entry.getKey() + "]", entry.getValue(), listener);
            }
        } else if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                extractParam(key + "[]", item, listener);
            }
        } else {
            listener.addParam(key, String.valueOf(value));
        }
    }

    public Request setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public Request addEntityObject(Map<String, Object> entityObject) {
        this.entityObject = entityObject;
        return this;
    }

    /**
     * With a cache key and a stored etag, If-None-Match is sent; a 304 then gives the stored data
     * as the response json. A 200 stores its ETag header and body under the cache key.
     */
    public Response get() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (String[] param : params) {
            urlBuilder.addQueryParameter(param[0], param[1]);
        }
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder().url(urlBuilder.build());
        if (StringUtils.isNotBlank(cacheKey)) {
            String stored = getEtag(context, cacheKey);
            if (StringUtils.isNotBlank(stored)) {
                requestBuilder.header("If-None-Match", stored);
                etagSent = true;
            }
        }
        execute(requestBuilder.build(), true);
        return response;
    }

    public Response post() {
        FormBody.Builder form = new FormBody.Builder();
        for (String[] param : params) {
            form.add(param[0], param[1]);
        }
        execute(new okhttp3.Request.Builder().url(url).post(form.build()).build(), false);
        return response;
    }

    public Response put() {
        execute(new okhttp3.Request.Builder().url(url).put(getEntityBody()).build(), false);
        return response;
    }

    public Response delete() {
        execute(new okhttp3.Request.Builder().url(url).delete(getEntityBody()).build(), false);
        return response;
    }

    private RequestBody getEntityBody() {
        return RequestBody.create(JSON, entityObject == null ? "{}" : JsonUtils.toJson(entityObject));
    }

    private void execute(okhttp3.Request request, boolean isGet) {
        okhttp3.Response httpResponse;
        try {
            httpResponse = CLIENT.newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build()
                    .newCall(request)
                    .execute();
        } catch (IOException e) {
            // no network, refused connection or timeout
            NoConnectionException exception = new NoConnectionException(this, e);
            response.setException(exception);
            throw exception;
        }
        response.setHttpResponse(httpResponse);

        int code = httpResponse.code();
        if (isGet && code == HttpURLConnection.HTTP_OK && StringUtils.isNotBlank(cacheKey)) {
            saveEtagData(context, cacheKey, StringUtils.defaultString(httpResponse.header("ETag")), response.getJson());
        }

        RestException exception = getException(code);
        if (exception != null) {
            response.setException(exception);
        }
        // Only a successful GET without cache key keeps its body unread (e.g. thumbs.zip is
        // streamed); any other body is read now, which also closes the connection.
        if (!isGet || exception != null) {
            response.getJson();
        }
        if (exception != null) {
            throw exception;
        }
    }

    private RestException getException(int code) {
        if ((code >= 200 && code < 300) || code == HttpURLConnection.HTTP_NOT_MODIFIED) {
            return null;
        }
        switch (code) {
            case HttpURLConnection.HTTP_UNAUTHORIZED: return new UnauthorizedException(this);
            case HttpURLConnection.HTTP_FORBIDDEN: return new ForbiddenException(this);
            case HttpURLConnection.HTTP_NOT_FOUND: return new NotFoundException(this);
            case HttpURLConnection.HTTP_GONE: return new GoneException(this);
        }
        if (code >= 400 && code < 500) {
            return new ClientErrorException(this, code);
        }
        if (code >= 500) {
            return new ServerErrorException(this, code);
        }
        return new StatusCodeException(this, code);
    }

    public Response getResponse() {
        return response;
    }

    /**
     * True when a stored etag was sent as If-None-Match.
     */
    public boolean hasEtag() {
        return etagSent;
    }

    public String getUrl() {
        return url;
    }

    Context getContext() {
        return context;
    }

    String getCacheKey() {
        return cacheKey;
    }

    // ----------------------------------------------------------------------
    // ETAG STORE
    // ----------------------------------------------------------------------

    /**
     * The stored etag of the cache key, or "".
     */
    public static String getEtag(Context context, String cacheKey) {
        return read(context, cacheKey)[0];
    }

    /**
     * The stored data of the cache key, or "".
     */
    public static String getEtagData(Context context, String cacheKey) {
        return read(context, cacheKey)[1];
    }

    /**
     * A null data keeps the data already stored for the key and replaces only the etag.
     */
    public static synchronized void saveEtagData(Context context, String cacheKey, String etag, String data) {
        if (StringUtils.isBlank(cacheKey)) {
            return;
        }
        if (data == null) {
            data = getEtagData(context, cacheKey);
        }
        try {
            FileUtils.writeStringToFile(getFile(context, cacheKey), StringUtils.defaultString(etag) + "\n" + data, "UTF-8");
        } catch (IOException e) {
            Logger.w("Etag not saved: " + cacheKey, e);
        }
    }

    private static synchronized String[] read(Context context, String cacheKey) {
        if (StringUtils.isBlank(cacheKey)) {
            return new String[]{"", ""};
        }
        File file = getFile(context, cacheKey);
        if (!file.exists()) {
            return new String[]{"", ""};
        }
        try {
            String text = FileUtils.readFileToString(file, "UTF-8");
            int index = text.indexOf('\n');
            if (index < 0) {
                return new String[]{text, ""};
            }
            return new String[]{text.substring(0, index), text.substring(index + 1)};
        } catch (IOException e) {
            Logger.w("Etag not read: " + cacheKey, e);
            return new String[]{"", ""};
        }
    }

    /**
     * The key is URL-encoded into the file name, e.g. "geo/license.json" is stored as
     * files/etags/geo%2Flicense.json.
     */
    private static File getFile(Context context, String cacheKey) {
        try {
            return new File(new File(context.getFilesDir(), ETAG_DIR), URLEncoder.encode(cacheKey, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

}
