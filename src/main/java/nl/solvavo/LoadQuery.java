package nl.solvavo;

import java.beans.PropertyDescriptor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;

/**
 * LoadQuery is a versatile mechanism by which rows from a database table can
 * be loaded. It enables specifying joins, join conditions and more general WHERE
 * clauses.
 * 
 * A typical idiom to use LoadQuery would be:
 * <code>
 *   List<Person> persons = new LoadQuery(Person.class).addCondition("name = ?", "Smith").load();
 * </code>
 *
 */
public class LoadQuery extends SimpleLoader {
	private static Logger log4j = Logger.getLogger(LoadQuery.class);
	
	// Query settings which need to be kep for later
	private Class type;
	/**
	 * Starting with TRUE lets every addCondition simply append " AND (...)", and keeps the WHERE
	 * clause valid when no condition is added.
	 */
	private QueryBuilder conditions = new QueryBuilder().append("TRUE");
	// description of type
	private ObjectDescription desc;
	// list of joins
	private List<Join> joins = new ArrayList<Join>();
	// list of order settings
	private List<String> order = new ArrayList<String>();
	// maximum number of rows to fetch
	private int limit = 0;
	
	/**
	 * Constructor. Specify the basic type to load from the database.
	 */
	public LoadQuery(Class type_) {
		type = type_;
		desc = new ObjectDescription(type_);
	}
	
	/**
	 * Add a condition that should be ANDed with the query. Please consult the java.sql.PreparedStatement
	 * documentation for information about the form of the conditions.
	 * 
	 * @example TRUE AND (age = ?) AND (street = ?)
	 * @return this
	 */
	public LoadQuery addCondition(String condition, Object... args) {
		// The parentheses keep an OR inside one condition from binding across the others.
		// Arguments are appended in call order, matching the ? placeholders from left to right.
		conditions.append(" AND (");
		conditions.append(condition, args);
		conditions.append(") ");
		
		return this;
	}

	/**
	 * Add a join to the query. The join will be placed onto the type or is instructed by 'position'.
	 * Please note: the prefix specified should be different for every object that is joined.
	 * To this end, whenever a hand made column list is provided one must pick column aliases carefully.
	 * 
	 * @example join("JOIN", Contact.class, "Person.contact = Contact.id", "contact", "contact") -> Person object gets a Contact object injected into it's contact fied (setter setContact() is used)
	 * @example join("JOIN", Portion.class, "Foo.consumer = Portion.consumer", "portion", "foo.portion") -> On the foo object of each loaded object a portion is injected into the portion field.
	 * 
	 * @return this
	 */
	public LoadQuery join(String joinType, Class type, String condition, String prefix, String position) {
		// Joins keep their call order. That order fixes the column list, the JOIN clauses and the
		// injection order in load.
		joins.add(new Join(joinType, type, condition, prefix, position));
		
		return this;
	}
	
	/**
	 * Order query results by a named column ASCENDING.
	 * 
	 * @return this
	 */
	public LoadQuery order(String column) {
		return order(column, true);
	}
	
	/**
	 * Order query results by a given column. If asc is true then the results get sorted ascending.
	 * @return this
	 */
	public LoadQuery order(String column, boolean asc) {
		// Entries are joined with ", " in getQuery, in the order they were added.
		order.add(column + (asc ? " ASC " : " DESC "));
		return this;
	}
	
	/**
	 * Limits the number of rows to fetch.
	 * @return this
	 */
	public LoadQuery limit(int lim) {
		// Zero means no limit; getQuery emits LIMIT only for a non-zero value.
		limit = lim;
		return this;
	}
	
	/**
	 * Load rows from the database using the set conditions.
	 * 
	 * @return a list of objects of at least type type_
	 * @throws SolvavoException
	 */
	public <T> List<T> load() throws SolvavoException {
		// Each row yields one base object plus one object per join, all read from the same row
		// through their prefixed aliases.
		List<T> results = new ArrayList<T>();
		
		// build the query
		QueryBuilder query = getQuery();
		
		Connection cn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			try {
				// obtain database connection
				cn = DatabaseConnection.getInstance().getConnection();
				// create a prepared statement
				ps = prepareStatement(cn, query.getSQL(), query.getArguments());
				// query the database
				rs = ps.executeQuery();
				
				// the next loop adds all data to the object tree represented
				// by 'resultset'
				while (rs.next()) {
					// create basic object and add to collection
					T t = desc.loadObject(rs);
		
					// Objects are injected in join order. If a position like "foo.portion" relies
					// on foo being filled by another join, that join must be added earlier.
					for (Join join: joins) {
						// The following line instantiates other objects that
						// are (partially) matched by the joins.
						Object joinedObject = join.getDescription().loadObject(rs);
						
						insertObject(t, join.getPosition(), joinedObject);
					}
					
					results.add(t);
				}
			}
			finally {
				// Close resource objects and return connection even if the
				// try-block throws and exception.
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
				// The connection goes back to the pool rather than being closed, so the next
				// getConnection can reuse it.
				if (cn != null)
					DatabaseConnection.getInstance().returnConnection(cn);
			}
		}
		catch (SQLException e) {
			// catch sql exceptions and wrap it with a SolvavoException.
			throw new SolvavoException("SQL Exception while executing query: " + e.getMessage() + " query: " + query.getSQL(), e);
		}
	
		return results;
	}

	/**
	 * Use this method if only a single row of data is expected. It just
	 * makes things a bit more convenient.
	 * 
	 * @see nl.solvavo.LoadQuery#load
	 */
	public <T> T loadOne() throws SolvavoException {
		// All matching rows are fetched and only the first is returned; no LIMIT is added here. An
		// empty result gives null.
		List<T> results = load();
		if (results.size() != 0)
			return results.get(0);
		return null;
	}
	
	/**
	 * Inject the loaded object 'joinedObject' into the object tree making up
	 * 'o'. It does so by looking up the the specified injection point.
	 * The injection point is encoded in 'position'. It's a dot separated list
	 * of field names. The tree is traversed by obtaining the requested fields
	 * in order. If insinuation is needed a field should specify a setter field
	 * on the parent object.
	 * 
	 * @example insertObject(o, "contact", joinedObject)
	 * @param o The object that should get a new object injected into it. 
	 * @param position the injection point encoded in a dot separated string
	 * @param joinedObject he object that should be injected
	 * @throws SolvavoException if the objects could not be found or if there there is a reflection/setter error
	 */
	private <T> void insertObject(T o, String position, Object joinedObject) throws SolvavoException {
		// Example: position "foo.portion" calls o.getFoo(), then calls setPortion(joinedObject) on
		// the result.
		int index = position.indexOf('.');
		
		// Base case. joinedObject is a direct child of 'o'.
		if (index == -1) {
			PropertyDescriptor propDesc;
			// caught in case of an unknown method.
			try {
				propDesc = PropertyUtils.getPropertyDescriptor(o, position);
			}
			catch (Exception e) {
				throw new SolvavoException("Could not find property " + position, e);
			}
			
			// PropertyUtils returns null rather than throwing when the bean has no such property.
			if (propDesc == null)
				throw new SolvavoException("Could not find property '" + position + "'", null);
			
			try {
				if (propDesc.getWriteMethod() == null)
					throw new SolvavoException("Could not access write method for property " + propDesc.getName(), null);
					
				propDesc.getWriteMethod().invoke(o, joinedObject);
			}
			catch (SolvavoException e) {
				throw e;
			}
			catch (Exception e) {
				throw new SolvavoException("Could not access setter " + propDesc.getWriteMethod().getName() + "(" + e.getMessage() + ")" + joinedObject.getClass().getName(), e);
			}
		}
		// Recursive case. joinedObject is contained within 'o' in some nested property.
		else {
			String head = position.substring(0, index);
			String tail = position.substring(index+1);
			PropertyDescriptor propDesc;
			
			try {
				propDesc = PropertyUtils.getPropertyDescriptor(o, head);
			}
			catch (Exception e) {
				throw new SolvavoException("Could not find property " + head, e);
			}
			
			if (propDesc == null)
				throw new SolvavoException("Could not find property '" + head + "'", null);
			
			Object obj;
			
			try {
				obj = propDesc.getReadMethod().invoke(o);
			}
			catch (Exception e) {
				throw new SolvavoException("Could not invoke getter " + propDesc.getReadMethod().getName() + " on " + o.getClass().getName(), e);
			}
			
			// Insert the injection point excluding the current property.
			insertObject(obj, tail, joinedObject);
		}
	}
	
	/**
	 * build the query from configured clauses, the necessary values and return it.
	 */
	private QueryBuilder getQuery() {
		// Example with one join: "SELECT Person.name AS Person_name, Contact.id AS contact_id FROM
		// Person JOIN Contact ON ... WHERE TRUE AND (name = ?) LIMIT ?".
		QueryBuilder query = new QueryBuilder();
		query.append("SELECT ");
		query.append(desc.getFields());
		
		for (Join join: joins) {
			query.append(", ");
			query.append(join.getDescription().getFields());
		}
		
		query.append(" FROM ");
		query.append(DBUtil.getTableName(type));
		query.append(" ");
		
		for (Join join: joins) {
			query.append(join.getQuery());
			query.append(" ");
		}
		
		query.append(" WHERE ");
		// Condition arguments are copied in here, after the SELECT and JOIN text and before the
		// LIMIT argument, matching placeholder order.
		query.append(conditions.getSQL(), conditions.getArguments());
		
		if (order.size() > 0) {
			query.append(" ORDER BY ");
			query.append(order.get(0));
			for (int i = 1; i < order.size(); i++) {
				query.append(", ");
				query.append(order.get(i));
			}
		}
		
		if (limit != 0) {
			query.append(" LIMIT ? ", Integer.valueOf(limit));
		}
		
		return query;
	}
}
