/*
 * Response that renders by including the resource at the given context-relative path, such as a
 * JSP, so it sees request attributes set earlier.
 */
package nl.cynozo;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JspResponse extends Response {
    private String file;

    public JspResponse(String file) {
        this.file = file;
    }

    public void include(ServletContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {
        context.getRequestDispatcher(file).include(request, response);
    }
}
