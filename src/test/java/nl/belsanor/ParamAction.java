/*
 * Test action that echoes its bound parameters: as text on GET, and on POST as JSON or as a
 * redirect.
 */
package nl.belsanor;

import nl.cynozo.Action;
import nl.cynozo.JSONResponse;
import nl.cynozo.MaxLength;
import nl.cynozo.RedirectResponse;
import nl.cynozo.Required;
import nl.cynozo.Response;
import nl.cynozo.StringResponse;

/**
 * Test action: echoes its bound parameters.
 */
public class ParamAction extends Action {
    private String name;
    private int count;

    @Required
    @MaxLength(5)
    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Response doGet() {
        return new StringResponse(name + " " + count);
    }

    public Response doPost() {
        // Only null is checked, so a redirect parameter with any value, even empty, leads to the
        // redirect.
        if (request.getParameter("redirect") != null)
            return new RedirectResponse("/a/ParamAction?name=" + name);
        return new JSONResponse("{\"name\":\"" + name + "\",\"count\":" + count + "}");
    }
}
