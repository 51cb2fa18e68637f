/*
 * Checks Request's ETag cache and how HTTP statuses become exceptions, against the StubServer. A
 * GET with a cache key stores the body and ETag in a file under the app's files directory. The
 * next GET sends that ETag, and on a 304 the stored body comes back. A non-matching tag gets a 200
 * that replaces the stored data. The second test registers a handler on the StubServer's private
 * HttpServer by reflection so status paths answer chosen codes, then checks each code's exception
 * class and that the status and response are kept on both the request and the exception.
 */
package com.pellatec.utils.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pellatec.AppTestBase;
import com.pellatec.R;
import com.pellatec.utils.rest.exception.ClientErrorException;
import com.pellatec.utils.rest.exception.ForbiddenException;
import com.pellatec.utils.rest.exception.GoneException;
import com.pellatec.utils.rest.exception.NoConnectionException;
import com.pellatec.utils.rest.exception.NotFoundException;
import com.pellatec.utils.rest.exception.RestException;
import com.pellatec.utils.rest.exception.ServerErrorException;
import com.pellatec.utils.rest.exception.StatusCodeException;
import com.pellatec.utils.rest.exception.UnauthorizedException;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;

import stubserver.StubServer;

/** The ETag store and its 304 reuse, and how answers map to errors. */
public class RequestTest extends AppTestBase {

    /**
     * The same string serves as both path and cache key, so its slash appears encoded in the
     * stored file name.
     */
    private static final String KEY = "geo/license.json";

    @Test
    public void a200IsStoredWithItsEtagAndA304GivesTheStoredDataBack() {
        Response first = Request.create(app(), KEY, 10000).setCacheKey(KEY).get();
        assertEquals(200, first.getStatusCode());
        // Nothing is stored before the first call, so no ETag is sent.
        assertFalse(first.getRequest().hasEtag());
        String body = first.getJson();
        String etag = Request.getEtag(app(), KEY);
        // An ETag is a quoted string, so more than two characters means the tag has content inside
        // its quotes.
        assertTrue(body.contains("Terms of use") && etag.length() > 2);
        assertEquals(body, Request.getEtagData(app(), KEY));
        // The slash in the key is percent-encoded as %2F, so the file sits directly in the etags
        // folder.
        assertTrue(new File(app().getFilesDir(), "etags/geo%2Flicense.json").exists());

        Response again = Request.create(app(), KEY, 10000).setCacheKey(KEY).get();
        // The stored tag is sent this time; the 304 has no body, yet the Response returns the
        // stored JSON and is not an error.
        assertTrue(again.getRequest().hasEtag());
        assertEquals(304, again.getStatusCode());
        assertFalse(again.isError());
        assertEquals(body, again.getJson());

        // an etag saved without data (as Dao.saveList saves a preloaded page's) keeps the data for the next 304
        Request.saveEtagData(app(), KEY, etag, null);
        // Saving null data keeps the data already stored, so the next 304 still returns the body.
        assertEquals(body, Request.getEtagData(app(), KEY));
        assertEquals(body, Request.create(app(), KEY, 10000).setCacheKey(KEY).get().getJson());

        // A mismatched tag makes the server answer 200 again, and the fresh body overwrites
        // "stale".
        Request.saveEtagData(app(), KEY, "\"old\"", "stale");
        Response changed = Request.create(app(), KEY, 10000).setCacheKey(KEY).get();
        assertEquals(200, changed.getStatusCode());
        assertEquals(body, Request.getEtagData(app(), KEY));
        // An unknown key gives an empty string, not null.
        assertEquals("", Request.getEtag(app(), "never-stored"));
    }

    @Test
    public void errorStatusesMapToTheirExceptionsAndKeepTheStatus() throws Exception {
        answerStatuses();
        // Each pair is a status and its expected class: 409 maps to the general client class, 503
        // to the server class and 302 to the base status class.
        Object[][] cases = {{401, UnauthorizedException.class}, {403, ForbiddenException.class}, {404, NotFoundException.class},
                {410, GoneException.class}, {409, ClientErrorException.class}, {503, ServerErrorException.class},
                {302, StatusCodeException.class}};
        for (Object[] c : cases) {
            int status = (Integer) c[0];
            Request request = Request.create(app(), "status/" + status, 10000);
            RestException e = call(request, false);
            // The status is passed as the assertion message, so a failing case names its code.
            assertEquals(String.valueOf(status), c[1], e.getClass());
            // Every listed class is, or extends, StatusCodeException, so the cast holds and must
            // return the sent status.
            assertEquals(status, ((StatusCodeException) e).getStatusCode());
            assertEquals(status, request.getResponse().getStatusCode());
            assertEquals(request.getResponse(), e.getResponse());
            assertTrue(request.getResponse().isError());
            // Every status in the table yields the generic error string.
            assertEquals(app().getString(R.string.error), request.getResponse().getError());
        }
        Request posted = Request.create(app(), "status/500", 10000);
        // A POST that gets 500 maps to the same server exception as the GET that got 503.
        assertEquals(ServerErrorException.class, call(posted, true).getClass());
        assertEquals(500, posted.getResponse().getStatusCode());

        Request dropped = Request.create(app(), "status/drop", 10000);
        // An unanswered connection is not a status error: it gives NoConnectionException, status 0
        // and the HTTP error string.
        assertEquals(NoConnectionException.class, call(dropped, false).getClass());
        assertEquals(0, dropped.getResponse().getStatusCode());
        assertEquals(app().getString(R.string.error_http), dropped.getResponse().getError());
    }

    /**
     * Returns the exception the call throws; a call that succeeds fails the test, and the return
     * after fail only satisfies the compiler.
     */
    private static RestException call(Request request, boolean post) {
        try {
            if (post) request.post();
            else request.get();
        } catch (RestException e) {
            return e;
        }
        fail("No error for " + request.getUrl());
        return null;
    }

    /** device/status/&lt;code&gt; on the stand-in answers that status; device/status/drop closes the connection unanswered. */
    private static void answerStatuses() throws Exception {
        // StubServer keeps its HttpServer in a private field named server, so reflection is needed
        // to add a context.
        Field field = StubServer.class.getDeclaredField("server");
        field.setAccessible(true);
        HttpServer http = (HttpServer) field.get(server);
        try {
            http.createContext("/device/status/", exchange -> {
                // The last path segment is the code, for example /device/status/404 gives "404".
                String code = exchange.getRequestURI().getPath().replaceAll(".*/", "");
                // The body is read fully before any reply is sent, so a POST's data is consumed.
                exchange.getRequestBody().readAllBytes();
                // A length of -1 sends headers with no body; for "drop" no headers are sent at all
                // and close ends the exchange unanswered.
                if (!code.equals("drop")) exchange.sendResponseHeaders(Integer.parseInt(code), -1);
                exchange.close();
            });
        } catch (IllegalArgumentException alreadyThere) {
            // an earlier test of this run added it
        }
    }
}
