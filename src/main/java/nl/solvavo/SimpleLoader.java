package nl.solvavo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Base class of the loaders: prepares a statement and binds its arguments.
 */
public class SimpleLoader {
	/**
	 * Prepare sql on cn and bind args to its ? placeholders in order.
	 */
	protected PreparedStatement prepareStatement(Connection cn, String sql, Object[] args) throws SQLException {
		PreparedStatement ps = cn.prepareStatement(sql);
		for (int i = 0; i < args.length; i++)
			ps.setObject(i + 1, args[i]);
		return ps;
	}
}
