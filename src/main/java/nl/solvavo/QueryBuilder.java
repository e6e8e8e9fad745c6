/*
 * Accumulates SQL text and its positional arguments in append order, so the arguments line up with
 * the ? placeholders as long as each fragment is appended together with its own values.
 */
package nl.solvavo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A small helper class to build SQL queries together with their arguments.
 *
 */
public class QueryBuilder {
	private StringBuilder sql = new StringBuilder();
	private List<Object> arguments = new ArrayList<Object>();
	
	public QueryBuilder append(String extra) {
		sql.append(extra);
		return this;
	}
	
	public QueryBuilder append(String extra, Object... args) {
		sql.append(extra);
		arguments.addAll(Arrays.asList(args));
		
		return this;
	}
	
	public String getSQL() {
		return sql.toString();
	}
	
	public Object[] getArguments() {
		return arguments.toArray();
	}
}
