package nc.ui.pub.beans.wizard;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A wizard error carrying its messages by key, in the order they were added; a second message
 * under the same key replaces the first.
 */
public class WizardException extends Exception {
	private static final long serialVersionUID = -3372405513617381094L;

	/**
	 * Keeps insertion order. Putting a key again keeps its first position but takes the new
	 * message.
	 */
	private Map<String, String> msgs = new LinkedHashMap<String, String>();

	public WizardException() {
		super();
	}

	public WizardException(Throwable cause) {
		super(cause);
	}

	public void addMsg(String key, String msg) {
		msgs.put(key, msg);
	}

	public Map<String, String> getMsgs() {
		// Returns the live map, not a copy.
		return msgs;
	}
}
