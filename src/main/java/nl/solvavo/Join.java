/*
 * Holds one joined table for LoadQuery, which adds its columns and loads its object through the
 * description, then injects that object at the dotted position.
 */
package nl.solvavo;

/**
 * Representation of a JOIN clause or LEFT JOIN clause in a LoadQuery.
 * 
 * @see nl.solvavo.LoadQuery
 */
public class Join {
	private String joinType;
	private Class type;
	private String prefix;
	private String position;
	private String condition;
	private ObjectDescription description;
	
	public Join(String joinType_, Class type_, String condition_, String prefix_, String position_)
	{
		joinType = joinType_;
		type = type_;
		prefix = prefix_;
		position = position_;
		condition = condition_;
		description = new ObjectDescription(type_, prefix_);
	}
	
	public String getQuery() {
		// For example joinType "JOIN", a type whose table is Contact and condition "a = b" give
		// "JOIN Contact ON a = b".
		return joinType + " " + DBUtil.getTableName(type) + " ON " + condition;
	}
	
	public ObjectDescription getDescription() {
		return description;
	}
	
	public String getPosition() {
		return position;
	}
}
