package nl.solvavo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The Field annotation is used to indicate the name of a field in an instance
 * method (getter).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Field {
	/**
	 * An empty value means the column name is the property name itself.
	 */
	String value() default "";
}
