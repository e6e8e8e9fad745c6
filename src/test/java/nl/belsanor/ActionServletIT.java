/*
 * Tests the action servlet over real HTTP by checking the body, status and headers of each reply.
 * request keeps its connection in a field, so a test can read the status, content type and headers
 * of the last call.
 */
package nl.belsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

/**
 * Runs against the web app that the jetty-maven-plugin starts from web.xml before the
 * integration tests (see pom.xml).
 */
public class ActionServletIT {
    private HttpURLConnection connection;

    /**
     * Redirects are not followed, so a 302 can be checked. A status of 400 or more has its body on
     * the error stream. The \A delimiter makes Scanner read the whole body as one token, and an
     * empty body gives the empty string.
     */
    private String request(String method, String path) throws Exception {
        connection = (HttpURLConnection) new URL("http://localhost:8089" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setInstanceFollowRedirects(false);
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    @Test
    public void testActionShowsExceptionPage() throws Exception {
        String page = request("GET", "/a/TestAction");
        // The page is the assertion message, so a failure shows what came back.
        assertTrue(page, page.contains("<b>java.lang.Exception</b>"));
        assertTrue(page, page.contains("nl.belsanor.TestAction.doGet(TestAction.java:"));
    }

    @Test
    public void parametersAreBoundAndResponsesWritten() throws Exception {
        assertEquals("Bob 3", request("GET", "/a/ParamAction?name=Bob&count=3"));

        assertEquals("{\"name\":\"Bob\",\"count\":4}", request("POST", "/a/ParamAction?name=Bob&count=4"));
        assertTrue(connection.getContentType().startsWith("application/json"));

        // No count is sent, so the redirect target carries only name; endsWith allows for a
        // Location that may be absolute.
        request("POST", "/a/ParamAction?name=Bob&redirect=1");
        assertEquals(302, connection.getResponseCode());
        assertTrue(connection.getHeaderField("Location").endsWith("/a/ParamAction?name=Bob"));
    }

    @Test
    public void failuresEndOnExceptionPage() throws Exception {
        // The three ParamAction rules: name missing, name of six characters against MaxLength(5),
        // count not an int.
        assertError("GET", "/a/ParamAction?count=1", "The parameter name is required!");
        assertError("GET", "/a/ParamAction?name=Robert", "The parameter name cannot be longer than 5 characters!");
        assertError("GET", "/a/ParamAction?name=Bob&count=many", "The parameter count must be numeric!");
        // Both fail before any action runs. The last reaches the base Action.doPost message.
        assertError("GET", "/a/NoSuchAction", "Could not find class NoSuchAction");
        assertError("GET", "/a/", "No action name specified in request");
        assertError("POST", "/a/TestAction", "POST is not supported by TestAction");
    }

    private void assertError(String method, String path, String message) throws Exception {
        String page = request(method, path);
        assertTrue(page, page.contains("<h1>An error occurred</h1>") && page.contains("<p>" + message + "</p>"));
    }
}
