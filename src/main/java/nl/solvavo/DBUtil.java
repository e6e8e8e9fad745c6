package nl.solvavo;

/**
 * Various static utils used by the framework.
 */
public class DBUtil {
	/**
	 * Get the database table name for a given class. If a matching Table
	 * annotation is present then that is used, otherwise the simple name (i.e.
	 * the name without the package name) is used.
	 */
	public static String getTableName(Class type) {
		if (type.isAnnotationPresent(Table.class)) {
			String tableName = ((Table)type.getAnnotation(Table.class)).value();
			if (tableName != null)
				return tableName;
		}
		
		return getClassNameFromFullName(type.getName());
	}
	
	/**
	 * Strip the package name from a fully qualified class name. For example for
	 * "nl.solvavo.DatabaseConnection" it will return "DatabaseConnection".
	 */
	private static String getClassNameFromFullName(String fullname) {
		// split takes a regex, so the dot is escaped. A nested class name such as
		// "pkg.Outer$Inner" yields "Outer$Inner", because only dots split.
		String[] parts = fullname.split("\\.");
		if (parts.length != 0)
			return parts[parts.length-1];
		return fullname;
	}
}
