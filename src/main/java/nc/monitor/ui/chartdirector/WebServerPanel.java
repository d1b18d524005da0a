/*
 * Shows one web server as a WebServerImagePanel captioned with the socket's toString, nested in a
 * horizontal Box inside a vertical Box.
 */
package nc.monitor.ui.chartdirector;

import javax.swing.Box;
import javax.swing.JPanel;

import nc.monitor.service.center.Socket;

public class WebServerPanel extends JPanel {

	private static final long serialVersionUID = -1817362437305650998L;
	private Socket socket=null;
	private double scale=1.0;
	
	/**
	 * Leaves scale at its 1.0 default.
	 */
	public WebServerPanel(Socket socket){
		this.socket=socket;
		initialize();
	}
	/**
	 * The scale is assigned before initialize because the image panel reads it when it is
	 * constructed.
	 */
	public WebServerPanel(Socket socket,double scale){
		this.scale=scale;
		this.socket=socket;
		initialize();
	}
	private void initialize() {

		add(getWebServerBox());
	}

	private Box getWebServerBox() {

		Box box = Box.createVerticalBox();
		Box webserverbox = Box.createHorizontalBox();
		webserverbox.add(new WebServerImagePanel(this.socket.toString(),scale));
		box.add(webserverbox);
		return box;
	}

}
