/*
 * Checked exception carrying no message or fields, so callers must catch or declare it.
 */
package nc.system.service;

public class SnmpGetNullException extends Exception {
	private static final long serialVersionUID = 1L;
}
