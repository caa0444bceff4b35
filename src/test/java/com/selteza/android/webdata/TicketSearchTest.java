package com.selteza.android.webdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 8, tickets: the ticket search fetches the catalogue's JSON answer with JsonFetcher (from a
 * server on loopback here) and each found event becomes an EventInfo with its ticket page link.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketSearchTest {

    private HttpServer server;
    private String lastQuery;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    @Test
    public void searchAnswerBecomesEvents() throws Exception {
        String base = serve("{\"response\":{\"numFound\":1,\"docs\":[{\"description\":\"Ann Lee Tickets\","
                + "\"city\":\"Austin\",\"state\":\"TX\",\"event_date_local\":\"2015-06-01T20:00:00Z\","
                + "\"urlpath\":\"ann-lee-tickets/austin-6-1-2015\",\"totalTickets\":42}]}}");

        JSONObject answer = JsonFetcher.fetchJson(base + "/listingCatalog/select/?wt=json&q=%2BsearchKeywords%3A%22Ann%20Lee%22");
        assertTrue(lastQuery, lastQuery.contains("+searchKeywords:\"Ann Lee\""));
        JSONArray docs = answer.getJSONObject("response").getJSONArray("docs");
        EventInfo event = new EventInfo(docs.getJSONObject(0));
        assertEquals("Ann Lee Tickets", event.description);
        assertEquals("Austin", event.city);
        assertEquals(42, event.totalTickets);
        assertEquals("http://www.stubhub.com/ann-lee-tickets/austin-6-1-2015", event.getUrl());
    }

    @Test
    public void answerThatIsNotJsonGivesNull() throws Exception {
        String base = serve("<html>maintenance</html>");
        assertNull(JsonFetcher.fetchJson(base + "/listingCatalog/select/"));
    }

    private String serve(final String body) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                lastQuery = ex.getRequestURI().getQuery();
                byte[] bytes = body.getBytes("UTF-8");
                ex.sendResponseHeaders(200, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
