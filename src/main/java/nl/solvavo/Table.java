package nl.solvavo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The Table annotation allows us to name a table corresponding
 * the class this annotation is attached to. If the annotation is
 * not present the base name of the class (i.e. 'forum.Thread' turns into
 * 'Thread') is used.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	/**
	 * Required value. ObjectDescription and DBUtil both use it in place of the simple class name.
	 */
	String value();
}
