/*
 * Response that writes a preset JSON string as the body with content type application/json; the
 * string is sent as given, without validation or escaping.
 */
package nl.cynozo;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JSONResponse extends Response {
    private String json;

    public JSONResponse(String json) {
        this.json = json;
    }

    public void include(ServletContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {
        response.setContentType("application/json");
        response.getWriter().print(json);
    }
}
