/*
 * Runtime marker for setters: ActionServlet rejects the request when the matching parameter is
 * absent.
 */
package nl.cynozo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Required {
}
