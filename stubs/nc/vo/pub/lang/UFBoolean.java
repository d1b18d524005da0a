/*
 * Stand-in for the app server's platform class nc.vo.pub.lang.UFBoolean. The project only declares
 * a field of this type (ButtonBar) and never reads or sets it, so the class has no members.
 */
package nc.vo.pub.lang;

import java.io.Serializable;

public final class UFBoolean implements Serializable {

	private static final long serialVersionUID = 1L;
}
