/*
 * Response that sends an HTTP redirect to the stored URL instead of a body; sendRedirect makes a
 * relative URL absolute based on the request.
 */
package nl.cynozo;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RedirectResponse extends Response {
    private String redirectUrl;

    public RedirectResponse(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public void include(ServletContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {
        response.sendRedirect(redirectUrl);
    }
}
