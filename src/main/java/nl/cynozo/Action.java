package nl.cynozo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class of every action. ActionServlet creates one per request, binds the request parameters
 * to its setters and calls doGet or doPost. The method an action does not override fails, so the
 * request ends on the exception page.
 */
public abstract class Action {
    protected HttpServletRequest request;
    protected HttpServletResponse response;

    public void init(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    public Response doGet() throws Exception {
        throw new Exception("GET is not supported by " + getClass().getSimpleName());
    }

    public Response doPost() throws Exception {
        throw new Exception("POST is not supported by " + getClass().getSimpleName());
    }
}
