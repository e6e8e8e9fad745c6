/*
 * Runtime-visible marker for setters giving the longest parameter string, in characters, that
 * ActionServlet accepts.
 */
package nl.cynozo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MaxLength {
    public int value();
}
