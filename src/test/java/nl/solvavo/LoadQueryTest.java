/*
 * Runs LoadQuery against three small tables that are built before each test and dropped after it,
 * through the shared DatabaseConnection pool. Column getters carry Field and the nested contact
 * and address are left unmarked, to be filled by joins whose last argument is the property path.
 * The second test also drains the pool and points it at a missing database, then restores the
 * configuration.
 */
package nl.solvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs LoadQuery against the PostgreSQL database "test" on localhost.
 */
public class LoadQueryTest {
	/**
	 * The contact_id column has no property here. contact comes from the join in the first test.
	 */
	@Table("solvavo_person")
	public static class Person {
		private int id;
		private String name;
		private boolean active;
		private Contact contact;

		@Field public int getId() { return id; }
		public void setId(int id_) { id = id_; }
		@Field public String getName() { return name; }
		public void setName(String name_) { name = name_; }
		/**
		 * active is an int column holding 1 or 0. The tests expect it back as true for Ann and
		 * false for Bob.
		 */
		@Field public boolean isActive() { return active; }
		public void setActive(boolean active_) { active = active_; }
		public Contact getContact() { return contact; }
		public void setContact(Contact contact_) { contact = contact_; }
	}

	@Table("solvavo_contact")
	public static class Contact {
		private String email;
		private Address address;

		@Field public String getEmail() { return email; }
		public void setEmail(String email_) { email = email_; }
		public Address getAddress() { return address; }
		public void setAddress(Address address_) { address = address_; }
	}

	@BeforeClass
	public static void configure() {
		DatabaseConnection.getInstance().setConfiguration("jdbc:postgresql://localhost:5432/test", "postgres", "");
	}

	@Before
	public void createTables() throws Exception {
		// Address is created unquoted, so PostgreSQL folds it to address. The join condition
		// Address.id folds the same way.
		execute("CREATE TABLE Address (id int, city varchar(40))",
			"CREATE TABLE solvavo_contact (id int, email varchar(40), address_id int)",
			"CREATE TABLE solvavo_person (id int, name varchar(40), active int, contact_id int)",
			"INSERT INTO Address VALUES (1, 'Utrecht'), (2, 'Delft')",
			"INSERT INTO solvavo_contact VALUES (1, 'ann@example.org', 1), (2, 'bob@example.org', 2)",
			"INSERT INTO solvavo_person VALUES (1, 'Ann', 1, 1), (2, 'Bob', 0, 2), (3, 'Cid', 1, 2)");
	}

	@After
	public void dropTables() throws Exception {
		execute("DROP TABLE solvavo_person", "DROP TABLE solvavo_contact", "DROP TABLE Address");
	}

	/**
	 * Statements run in order, tables before inserts. The finally block returns the connection to
	 * the pool even if a statement fails.
	 */
	private static void execute(String... statements) throws Exception {
		Connection cn = DatabaseConnection.getInstance().getConnection();
		try (Statement st = cn.createStatement()) {
			for (String sql: statements)
				st.execute(sql);
		}
		finally {
			DatabaseConnection.getInstance().returnConnection(cn);
		}
	}

	@Test
	public void loadsRowsWithJoinedObjects() throws Exception {
		// The condition keeps Ann (1) and Bob (2). Sorting by name descending puts Bob first, and
		// limit 1 keeps him alone. The path contact.address puts Address inside the Contact from
		// the first join.
		List<Person> persons = new LoadQuery(Person.class)
			.join("JOIN", Contact.class, "solvavo_person.contact_id = solvavo_contact.id", "contact", "contact")
			.join("JOIN", Address.class, "solvavo_contact.address_id = Address.id", "address", "contact.address")
			.addCondition("solvavo_person.id < ?", 3)
			.order("solvavo_person.name", false)
			.limit(1)
			.load();

		assertEquals(1, persons.size());
		Person bob = persons.get(0);
		assertEquals(2, bob.getId());
		assertEquals("Bob", bob.getName());
		assertFalse(bob.isActive());
		assertEquals("bob@example.org", bob.getContact().getEmail());
		assertEquals("Delft", bob.getContact().getAddress().getCity());
	}

	@Test
	public void loadOneAndFailures() throws Exception {
		// With one argument, order sorts ascending here, so Ann comes first. A query that matches
		// nothing gives null.
		Person first = new LoadQuery(Person.class).order("name").loadOne();
		assertEquals("Ann", first.getName());
		assertTrue(first.isActive());
		assertNull(new LoadQuery(Person.class).addCondition("name = ?", "Nobody").loadOne());

		try {
			new LoadQuery(Person.class).addCondition("no_such_column = ?", 1).load();
			fail("a bad condition must throw");
		}
		catch (SolvavoException e) {
			// The message shows the generated SQL, with the condition added after WHERE TRUE as
			// AND (...).
			assertTrue(e.getMessage(), e.getMessage().contains("WHERE TRUE AND (no_such_column = ?)"));
		}

		// With the pool drained (it keeps at most 10), a failing connect must end in a SolvavoException.
		List<Connection> held = new ArrayList<Connection>();
		// i runs 0 to 10, which takes 11 connections, one more than the pool keeps. load must
		// therefore connect anew with the bad URL.
		for (int i = 0; i <= 10; i++)
			held.add(DatabaseConnection.getInstance().getConnection());
		DatabaseConnection.getInstance().setConfiguration("jdbc:postgresql://localhost:5432/no_such_database", "postgres", "");
		try {
			new LoadQuery(Person.class).load();
			fail("an unreachable database must throw");
		}
		catch (SolvavoException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("no_such_database"));
		}
		finally {
			// The test configuration is restored before the held connections go back, so later
			// tests use the test database.
			configure();
			for (Connection cn: held)
				DatabaseConnection.getInstance().returnConnection(cn);
		}
	}
}

/**
 * A plain class: its table is named after the class.
 */
class Address {
	private String city;

	@Field public String getCity() { return city; }
	public void setCity(String city_) { city = city_; }
}
