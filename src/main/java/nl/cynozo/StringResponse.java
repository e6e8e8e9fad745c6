/*
 * Response that prints the stored text as the body without setting a content type; a null string
 * prints 'null'.
 */
package nl.cynozo;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StringResponse extends Response {
    private String string;

    public StringResponse(String string) {
        this.string = string;
    }

    public void include(ServletContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {
        response.getWriter().print(string);
    }
}
