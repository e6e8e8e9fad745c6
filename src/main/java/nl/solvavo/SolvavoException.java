package nl.solvavo;

/**
 * Parent class for all framework exceptions.
 *
 */
public class SolvavoException extends Exception {
	/**
	 * parent may be null when there is no underlying cause to chain.
	 */
	public SolvavoException(String msg, Exception parent) {
		super(msg, parent);
	}
}
