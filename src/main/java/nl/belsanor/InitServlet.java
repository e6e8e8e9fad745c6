/*
 * Servlet start-up hook that configures log4j from a log4j.cfg file in the web application's root
 * directory, then hands the db_url, db_user and db_password context init parameters to the
 * DatabaseConnection singleton.
 */
package nl.belsanor;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import nl.solvavo.DatabaseConnection;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class InitServlet extends HttpServlet {

    public void init() throws ServletException {
        try {
            System.out.println("init");
            // getRealPath returns null when the container cannot map the path to a disk location;
            // log4j setup is then skipped.
            String path = getServletContext().getRealPath("/");
            String log4jConfigFile = "log4j.cfg";
            if (path != null && log4jConfigFile != null) {
                // initialize logging
                PropertyConfigurator.configure(new java.io.File(path, log4jConfigFile).getPath());
            }
            System.out.println("Onoet" + path+log4jConfigFile);
            Logger.getLogger(InitServlet.class).error("log4j initialized");
            ServletContext context = getServletContext();
            DatabaseConnection.getInstance().setConfiguration(
                    context.getInitParameter("db_url"),context.getInitParameter("db_user"),
                            context.getInitParameter("db_password")
            );

        } catch (Exception e) {
            // Any exception is only printed, so the servlet still starts.
            e.printStackTrace();
        }

    }

}
