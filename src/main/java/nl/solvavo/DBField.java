package nl.solvavo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The DBField annotation is used to indicate the name of a field in an instance
 * method (getter).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DBField {
	/**
	 * Defaults to an empty string when the annotation is written without a value.
	 */
	String value() default "";
}
