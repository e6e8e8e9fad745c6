/*
 * Front controller that maps the first path-info segment to an Action class in the configured
 * package and makes a new instance per request. It binds request parameters to the instance's
 * setters, runs doGet or doPost and lets the returned Response write the output. Any exception on
 * that path, including ProcessingException for bad input, goes to error(), which publishes details
 * as request attributes and includes /web/exception.jsp. init must set packageName before requests
 * are handled.
 */
package nl.cynozo;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;

public class ActionServlet extends HttpServlet {
    private static Logger log4j = Logger.getLogger(ActionServlet.class);
    /**
     * Prefix for action classes: with 'nl.belsanor' and path info '/TestAction',
     * nl.belsanor.TestAction is loaded.
     */
    private String packageName;
    private StacktraceFilter stacktraceFilter = new StacktraceFilter();

    private class ProcessingException extends Exception {
        public ProcessingException(String msg) {
            super(msg);
        }
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPostAndGet(request, response, true);
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPostAndGet(request, response, false);
    }

    protected void doPostAndGet(HttpServletRequest request, HttpServletResponse response, boolean post) {
        try {
            // The full URI with its query string, e.g. '/app/do/List?page=2', and the context path
            // become request attributes.
            request.setAttribute("recall", request.getRequestURI() + (request.getQueryString()==null?"":"?"+request.getQueryString()));
            request.setAttribute("base", request.getContextPath());
            // The steps must run in this order: binding needs the initialised action, and the
            // handler may rely on bound properties.
            Action action = getAction(request, response);
            processParameters(request, action);
            invokeAction(request, response, action, post);
        } catch (Exception ex) {
            error(request, response, ex);
        }
    }

    public void init() throws ServletException {
        packageName = getInitParameter("package");
        if (packageName == null) {
            throw new ServletException("Please specify 'package' init parameter");
        }
        // Comma-separated class-name prefixes whose frames show in error traces; without it a
        // trace reduces to a single '...'.
        String debugPackageNames = getInitParameter("debug-packages");
        if (debugPackageNames != null) {
            stacktraceFilter.addAll(debugPackageNames);
        }
    }


    private void invokeAction(HttpServletRequest httpRequest, HttpServletResponse httpResponse, Action action, boolean post) throws Exception {
        Response response;
        if (!post)
            response = action.doGet();
        else
            response = action.doPost();
        response.include(getServletContext(), httpRequest, httpResponse);
    }

    private void processParameters(HttpServletRequest request, Action action) throws ProcessingException {
        // Introspection also lists the read-only 'class' property, which loadProperty skips
        // because it has no setter.
        PropertyDescriptor[] props = PropertyUtils.getPropertyDescriptors(action);
        for (PropertyDescriptor prop : props) {
            loadProperty(request, action, prop);
        }
    }

    /**
     * Binds the parameter named after the property through its setter; only int and String
     * properties are set, other types are left untouched.
     */
    private void loadProperty(HttpServletRequest request, Action action, PropertyDescriptor prop) throws ProcessingException {
        String value = request.getParameter(prop.getName());
        Method write = prop.getWriteMethod();
        if (write == null)
            return;
        // A missing parameter fails only when the setter is @Required; an empty string counts as
        // present.
        if (value == null) {
            // parameter not set
            if (write.isAnnotationPresent(Required.class))
                throw new ProcessingException("The parameter " + prop.getName() + " is required!");
            else
                return;
        }

        MaxLength maxLength = write.getAnnotation(MaxLength.class);
        // e.g. @MaxLength(5) rejects 'abcdef' (6 characters) but accepts 'abcde'.
        if (maxLength != null && value != null && value.length() > maxLength.value())
            throw new ProcessingException("The parameter " + prop.getName() + " cannot be longer than "+maxLength.value()+" characters!");

        try {
            if (prop.getPropertyType() == int.class) {
                try {
                    // parseInt rejects '12a', '' and values beyond the int range, all reported as
                    // non-numeric.
                    write.invoke(action, Integer.parseInt(value));
                } catch (NumberFormatException ex) {
                    throw new ProcessingException("The parameter " + prop.getName() + " must be numeric!");
                }
            }

            if (prop.getPropertyType() == String.class) {
                write.invoke(action, value);
            }
        } catch (IllegalAccessException ex) {
            throw new ProcessingException("Illegal access to setter " + write.getName());
        } catch (InvocationTargetException ex) {
            // The setter's own exception is not kept; only the setter name reaches the error page.
            throw new ProcessingException("Invocation target exception while executing setter " + write.getName());
        }
    }

    private Action getAction(HttpServletRequest request, HttpServletResponse response) throws ProcessingException {
        // Path info '/Edit/extra' splits to ['', 'Edit', 'extra'], so index 1 is the action name
        // and later segments are ignored.
        String[] pathInfo = request.getPathInfo().split("/");
        if (pathInfo.length < 2)
            throw new ProcessingException("No action name specified in request");

        try {
            // The class must be public, have a public no-argument constructor and extend Action,
            // else asSubclass or newInstance throws.
            Class<?> actionClass = Class.forName(packageName + "." + pathInfo[1], false, ActionServlet.class.getClassLoader());
            Action action = actionClass.asSubclass(Action.class).newInstance();
            action.init(request, response);
            return action;
        } catch (Exception e) {
            // Every failure here, including a wrong type or an exception from init, is reported as
            // a missing class.
            throw new ProcessingException("Could not find class " + pathInfo[1]);
        }
    }

    private void error(HttpServletRequest request, HttpServletResponse response, Exception ex) {
        request.setAttribute("exception", ex.toString());
        request.setAttribute("exceptionMessage", ex.getMessage());
        if (ex.getCause() != null) {
            request.setAttribute("exceptionCause", ex.getCause().getMessage());
            request.setAttribute("exceptionCauseTrace", stacktraceFilter.getElements(ex.getCause()));
        }

        log4j.error("Error send to client:", ex);
        request.setAttribute("stacktrace", stacktraceFilter.getElements(ex));
        try {
            // If the error page itself fails, the client gets a bare 500 instead; a failure there
            // is only logged.
            getServletContext().getRequestDispatcher("/web/exception.jsp").include(request, response);
        } catch (Exception e) {
            try {
                log4j.error("Error processing error", e);
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } catch (IOException e1) {
                log4j.error("Failed to inform client of error");
            }
        }
    }
}
