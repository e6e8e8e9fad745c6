package nl.solvavo;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * An ObjectDescription describes a type to get to know the special fields
 * (annotated by Field) in the SQL table corresponding to the type.
 *
 */
public class ObjectDescription {
	private Class type;
	private PropertyDescriptor[] props = new PropertyDescriptor[0];
	private String fields;
	private String prefix;
	private String table;
	
	/**
	 * Convenience constructor.
	 * @see nl.solvavo.ObjectDescription#ObjectDescription(Class,String)
	 */
	public ObjectDescription(Class type_) {
		this(type_, null);
	}
	
	/**
	 * Construct an ObjectDescription for type_ with a certain prefix_. Normally, you should
	 * not need to specifying a prefix. The underlying table name is used in that case.
	 */
	public ObjectDescription(Class type_, String prefix_) {
		type = type_;
		table = getTableName();
		// Aliases use the prefix and column references use the table name. With prefix "contact",
		// Contact's id is selected as "Contact.id AS contact_id".
		prefix = prefix_ == null ? table : prefix_;
		// actually determine fields returned by description
		describe(); 
	}

	/**
	 * Returns an object of type.
	 * 
	 * @param rs a result set a valid resultset and positioned before the desired row.
	 * @return a filled in object
	 * @throws SolvavoException if there are problems in reflection or access to the java.sql.ResultSet
	 */
	public <T> T loadObject(ResultSet rs) throws SolvavoException {
		// The type needs an accessible no-argument constructor. Columns are read by alias, so one
		// result set row can fill several descriptions.
		T row;
		try {
			row = (T)type.newInstance();
		}
		catch (Exception e) {
			throw new SolvavoException("Could not instantiate " + type.getName(),
				e);
		}
		
		for (PropertyDescriptor prop: props) {
			String name = fieldAlias(prop);
			
			try {
				// dynamic decision which getter to use based on the type found
				// by introspection. A drawback of this solution is that it uses
				// strictly typed method code.
				if (prop.getPropertyType() == int.class) {
					// getInt returns 0 for SQL NULL, so a NULL column sets 0.
					prop.getWriteMethod().invoke(row, rs.getInt(name));
				}
				else if (prop.getPropertyType() == boolean.class) {
					// The boolean is read from an integer column. Only 1 maps to true; 0, NULL and
					// any other number give false.
					prop.getWriteMethod().invoke(row, rs.getInt(name) == 1);
				}
				else if (prop.getPropertyType() == String.class) {
					prop.getWriteMethod().invoke(row, rs.getString(name));
				}
				else if (prop.getPropertyType() == java.sql.Date.class) {
					prop.getWriteMethod().invoke(row, rs.getDate(name));
				}
				else if (prop.getPropertyType() == java.sql.Timestamp.class) {
					prop.getWriteMethod().invoke(row, rs.getTimestamp(name));
				}
				
				// FIXME implement others
			}
			catch (InvocationTargetException e) {
				throw new SolvavoException("Could not invoke setter " + prop.getWriteMethod().getName(), e);
			}
			catch (SQLException e) {
				throw new SolvavoException("SQL exception while accessing field " + name, e);
			}
			catch (IllegalAccessException e) {
				throw new SolvavoException("Could not invoke setter " + prop.getWriteMethod().getName(), e);
			}
		}
		
		// return filled object
		return row;
	}
	
	public String getFields() {
		return fields;
	}
	
	/**
	 * Actual introspection occurs in this method.
	 */
	private void describe() {
		// obtain properties
		PropertyDescriptor[] loadedProps = PropertyUtils.getPropertyDescriptors(type);
		// Order follows PropertyUtils' descriptor order. loadObject reads by alias, so this order
		// need not match anything else.
		List<PropertyDescriptor> acceptedProps = new ArrayList<PropertyDescriptor>();

		// filter properties. Those marked based on an annotation in the getter method
		for (PropertyDescriptor prop: loadedProps) {
			if (isValidProp(prop))
				acceptedProps.add(prop);
		}

		props = acceptedProps.toArray(new PropertyDescriptor[acceptedProps.size()]);
		
		// build SQL query snippet
		StringBuilder sb = new StringBuilder();
		// put "table.field AS alias" entries in sb, separated by ", "
		for (int i = 0; i < props.length-1; i++) {
			sb.append(selectFieldName(props[i]));
			sb.append(", ");
		}

		if (props.length > 0)
			sb.append(selectFieldName(props[props.length-1]));
		
		fields = sb.toString();
	}

	/**
	 * A field entry looks like "table.field AS alias". This method creates
	 * these for a given property.
	 */
	private String selectFieldName(PropertyDescriptor prop) {
		return table + "." + fieldName(prop) + " AS " + fieldAlias(prop);
	}
	
	/**
	 * The field alias is basically a prefixed fieldname. The prefix of the current
	 * type is used to distinguish columns if several tables are used.
	 */
	private String fieldAlias(PropertyDescriptor prop) {
		return prefix + "_" + fieldName(prop);
	}
	
	/**
	 * Find the DB fieldname based on the Field annotation if present,
	 * otherwise the propertyName is used.
	 */
	private String fieldName(PropertyDescriptor prop) {
		// An empty annotation value falls back to the property name, e.g. @Field on getAge()
		// selects column "age".
		Field field = prop.getReadMethod().getAnnotation(Field.class);
		if (field != null && !field.value().equals(""))
			return field.value();
		else
			return prop.getName();
	}
	
	/**
	 * Boolean that describes accessing the field is permitted. Only getters
	 * with the Field annotation are accessed.
	 */
	private boolean isValidProp(PropertyDescriptor prop) {
		// Only getters carrying Field are mapped. loadObject also calls the matching setter, so
		// each such property needs one.
		return prop.getReadMethod() != null && prop.getReadMethod().isAnnotationPresent(Field.class);
	}
	
	/**
	 * Same rule as DBUtil.getTableName: the Table value if present, otherwise the simple class
	 * name.
	 */
	private String getTableName() {
		if (type.isAnnotationPresent(Table.class)) {
			String tableName = ((Table)type.getAnnotation(Table.class)).value();
			if (tableName != null)
				return tableName;
		}
		
		return getClassNameFromFullName(type.getName());
	}
	
	/**
	 * Strip package from class to get the class name. Used as default table name.
	 */
	private String getClassNameFromFullName(String fullname) {
		String[] parts = fullname.split("\\.");
		if (parts.length != 0)
			return parts[parts.length-1];
		return fullname;
	}
}
