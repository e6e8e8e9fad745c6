package nl.solvavo;

/**
 * The Record class is the parent of every solvavo entity. The class has no added
 * functionality for now but it makes explicit the idea that solvavo maps records
 * in a database.
 */
abstract public class Record {
}
