package nl.solvavo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Queue;

import org.apache.log4j.Logger;

/**
 * Database connectionfactory.
 *
 */
public class DatabaseConnection {
	private static DatabaseConnection ourInstance = null;
	private String url, user, password;
	// actually a Queue<PooledConnection>
	private final Queue pool = new LinkedList();
	private static Logger log4j = Logger.getLogger(DatabaseConnection.class);
	private Thread reaperThread;
	
	/**
	 * At most this many idle connections are kept. Connections returned beyond this number are
	 * closed.
	 */
	private final int MAX_POOLED = 10;
	/**
	 * Idle lifetime in milliseconds: 1000 * 60 = 60000, i.e. one minute.
	 */
	private final long POOL_TIME = 1000 * 60;
	
	/**
	 * Small wrapper class used to associate a timestamp with a pooled
	 * connection. Used to make sure a connection eventually times out.
	 */
	private class PooledConnection {
		/**
		 * time records when the connection was handed back to the pool, not when it was opened.
		 */
		public Connection connection;
		public long time;
		
		private PooledConnection(Connection connection_) {
			connection = connection_;
			time = System.currentTimeMillis();
		}
	}

	/**
	 * Thread to ensure all connections eventually timeout.
	 */
	private class ReaperThread extends Thread {
		/**
		 * run()
		 * 
		 * Loops forever, checking whether the topmost object in the
		 * connectionpool has timed out and taking appropriate action.
		 */
		public void run() {
			// The pool is FIFO: returnConnection adds at the tail, so the head is always the
			// oldest entry. Reaping can therefore stop at the first entry that has not expired.
			while (true) {
				long waitTime;
				
				// Enter critical section. The pool is shared with
				// getConnection() and returnConnection().
				synchronized (pool) {
					// reap all overdue connections
					while (!pool.isEmpty() && 
						(System.currentTimeMillis() - 
						 ((PooledConnection)pool.peek()).time) >= POOL_TIME)
					{
						try {
							((PooledConnection)pool.poll()).connection.close();
						}
						catch (SQLException e) {
							log4j.error("ReaperThread: Could not close connection", e);
						}
					}
					
					// The thread sleeps until the most oldest pooled object
					// has timed out. (Needed to prevent polling, which actively
					// consumes resources.
					waitTime = pool.isEmpty() ? POOL_TIME :
						(POOL_TIME - (System.currentTimeMillis() - 
						 ((PooledConnection)pool.peek()).time));
					 // Keeps the sleep argument positive; Thread.sleep throws
					 // IllegalArgumentException on a negative value.
					 if (waitTime < 0) // watch out for overflows
					 	waitTime = 1;
				}
				// Sleeping outside the synchronized block keeps getConnection and returnConnection
				// unblocked while the reaper waits.
				try {
					Thread.sleep(waitTime);
				}
				catch (InterruptedException e) { }
			}
		}
	}
	
	/**
	 * Returns the singleton instance of the DatabaseConnection.
	 */
	public static synchronized DatabaseConnection getInstance() {
		if (ourInstance == null)
			ourInstance = new DatabaseConnection();
		return ourInstance;
	}
	
	/**
	 * Starts the reaper as soon as the singleton is built. The reaper's loop never exits.
	 */
	private DatabaseConnection() {
		// enable the reap mechanism.
		reaperThread = new ReaperThread();
		reaperThread.setDaemon(true);
		reaperThread.start();
	}
	
	/**
	 * The values are only stored here; openNew reads them whenever no usable pooled connection
	 * exists.
	 */
	public void setConfiguration(String url_, String user_, String password_) {
		url = url_;
		password = password_;
		user = user_;
	}
	
	/**
	 * Hands out the oldest pooled connection that is still open, otherwise a new one from openNew.
	 * A closed or failing pooled connection is dropped without being re-added.
	 */
	public Connection getConnection() throws SQLException {
		Connection cn = null;
		
		synchronized (pool) {
			while (!pool.isEmpty() && cn == null) {
				cn = ((PooledConnection)pool.poll()).connection;
				try {
					// To prevent having to deal with timed-out connections we
					// check if a connection is still alive before returning it.
					// if the connection should be dead we try the next one.
					if (cn.isClosed())
						cn = null;
				}
				catch (SQLException e) {
					log4j.error("getConnection()", e);
					cn = null;
				}
			}
		}
		
		// if no usable pooled connection was found we just create a new connection.
		if (cn == null)
			cn = openNew();
		
		return cn;
	}
	
	/**
	 * A returned connection gets a fresh timestamp, so its idle minute starts now.
	 */
	public void returnConnection(Connection cn) {
		synchronized (pool) {
			// we only keep a limited number of connections pooled. Excess
			// connections just get closed.
			if (pool.size() < MAX_POOLED) {
				pool.add(new PooledConnection(cn));
			}
			else {
				try {
					cn.close();
				}
				catch (SQLException e) {
					log4j.error("returnConnection(): Could not close connection", e);
				}
			}
		}
	}
	
	/**
	 * Loads the PostgreSQL driver on each call. Any failure is thrown as an SQLException, which
	 * getConnection passes on to its caller.
	 */
	protected Connection openNew() throws SQLException {
		try {
			Class.forName("org.postgresql.Driver").newInstance();
			Properties props = new Properties();
			props.setProperty("user", user);
			props.setProperty("password", password);
			return DriverManager.getConnection(url, props);
		}
		catch (ClassNotFoundException e) {
			throw new SQLException("Could not load the PostgreSQL driver", e);
		}
		catch (IllegalAccessException e) {
			throw new SQLException("Could not load the PostgreSQL driver", e);
		}
		catch (InstantiationException e) {
			throw new SQLException("Could not load the PostgreSQL driver", e);
		}
	}
}
