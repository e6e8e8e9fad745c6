/*
 * Action whose GET handler always throws, so the request reaches ActionServlet's error page.
 */
package nl.belsanor;

import nl.cynozo.Action;
import nl.cynozo.Response;

public class TestAction extends Action {
    public Response doGet() throws Exception {
        System.out.println("Help");
        throw new Exception();
    }
}
