/*
 * Base type for action results; include writes the result to the servlet response.
 */
package nl.cynozo;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class Response {
    public abstract void include(ServletContext context, HttpServletRequest request, HttpServletResponse response) throws Exception;
}
