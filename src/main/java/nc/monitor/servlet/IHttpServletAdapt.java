/*
 * Contract for handling a RequestInfo, optionally writing output, and returning a result.
 */
package nc.monitor.servlet;

import java.io.OutputStream;

public interface IHttpServletAdapt {

	public Object invoke(RequestInfo req, OutputStream out) throws Exception ;

}
