/*
 * Builds a fixed-position form of labels and text fields for the service center host and port, the
 * local server host, port and manage port, and the PQM host and port, filled from the DataObject
 * given to the constructor. The panel uses no layout manager, so every component shows only at the
 * bounds its getter sets. Each private getter creates its component on the first call and returns
 * that same instance afterwards. The constructor calls each getter once, so the initial text comes
 * from the first call's argument. The public getters hand the text fields to the owning frame,
 * which reads their edited text when saving.
 */
package nc.monitor.ui.serviceconfig;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class ServerPanel extends JPanel {
    private static final long serialVersionUID = -7307244925726694256L;
    private javax.swing.JLabel jLabel4 = null;

    private javax.swing.JLabel jLabel5 = null;

    private javax.swing.JLabel jLabel6 = null;

    private javax.swing.JLabel titleLabel1 = null;

    private javax.swing.JLabel titleLabel2 = null;

    private javax.swing.JLabel jLabel3 = null;

    private javax.swing.JLabel jLabel = null;

    private javax.swing.JTextField cport = null;

    private javax.swing.JTextField chost = null;

    private javax.swing.JTextField host = null;

    private javax.swing.JTextField port = null;
    
    private javax.swing.JLabel mportLb = null;
    
    public JTextField getPjserver() {
		return pjserver;
	}

	/**
	 * Replaces only the stored reference that getPjserver returns; the field the constructor
	 * already added stays on the panel and keeps showing.
	 */
	public void setPjserver(JTextField pjserver) {
		this.pjserver = pjserver;
	}

	public JTextField getPjport() {
		return pjport;
	}

	public void setPjport(JTextField pjport) {
		this.pjport = pjport;
	}

	private javax.swing.JLabel pjLb = null;
    
    private javax.swing.JLabel pjhostLb = null;
    
    private javax.swing.JLabel pjportLb = null;
    
    private javax.swing.JTextField pjserver = null;
    
    private javax.swing.JTextField pjport = null;

	private javax.swing.JTextField mport = null;
	
	
 
	/**
	 * @return the mport
	 */
	public javax.swing.JTextField getMport() {
		return mport;
	}

	/**
	 * @param mport the mport to set
	 */
	public void setMport(javax.swing.JTextField mport) {
		this.mport = mport;
	}

	/**
	 * data and the objects returned by data.getServiceCenter() and data.getSocket() must be
	 * non-null, because they are dereferenced while the fields are built.
	 */
	public ServerPanel(DataObject data) {
		super();
		// With a null layout, the order of the add calls below does not decide position; the
		// coordinates set in each getter do.
		setLayout(null);
		add(getTitleLabel1());
		add(getJLabel());
		add(getJLabel3());
		// An empty label placed to the right of the service center host field, spanning x 420 to
		// 700.
		add(getJTipLabel1());
		// The service center port field is added before the host field but sits lower, at y 130
		// against the host's y 100.
		add(getJTextField(data.getServiceCenter().getPort()));
		add(getJTextField2(data.getServiceCenter().getHost()));
		add(getTitleLabel2());
		add(getJLabel4());
		add(getJLabel5());
		add(getJTextField3(data.getSocket().getHost()));
		add(getJTextField4(data.getSocket().getPort()));
		add(getJLabelMport());
		add(getJTextFieldMport(data.getMport()));
		add(getPjLb());
		add(getJLabelPqmserver());
		add(getJLabelPqmport());
		add(getPjserverTx(data.getPqmhost()));
		add(getPjportTx(data.getPqmport()));
	}

	/**
	 * Section titles sit at x 150 in rows y 60, 150 and 280, above the field groups they head;
	 * getTitleLabel2 and getPjLb follow the same pattern.
	 */
	private javax.swing.JLabel getTitleLabel1() {
		if (titleLabel1 == null) {
			titleLabel1 = new javax.swing.JLabel();
			titleLabel1.setText("Service Center");
			titleLabel1.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
			titleLabel1.setLocation(150, 60);
			titleLabel1.setSize(new Dimension(150, 35));
		}
		return titleLabel1;
	}

	private javax.swing.JLabel getTitleLabel2() {
		if (titleLabel2 == null) {
			titleLabel2 = new javax.swing.JLabel();
			titleLabel2.setText("Local Server");
			titleLabel2.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
			titleLabel2.setLocation(150, 150);
			titleLabel2.setSize(new Dimension(150, 35));
		}
		return titleLabel2;
	}

	
	private javax.swing.JLabel getPjLb() {
		if (pjLb == null) {
			pjLb = new javax.swing.JLabel();
			pjLb.setText("PQM Server");
			pjLb.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
			pjLb.setLocation(150, 280);
			pjLb.setSize(new Dimension(150, 35));
		}
		return pjLb;
	}
	
	private javax.swing.JLabel getJLabel4() {
		if (jLabel4 == null) {
			jLabel4 = new javax.swing.JLabel();
			jLabel4.setText("Host:");
			jLabel4.setBounds(240, 190, 100, 22);
		}
		return jLabel4;
	}

	private javax.swing.JLabel getJLabel5() {
		if (jLabel5 == null) {
			jLabel5 = new javax.swing.JLabel();
			jLabel5.setText("Port:");
			jLabel5.setBounds(240, 220, 100, 22);
		}
		return jLabel5;
	}
	
	private javax.swing.JLabel getJLabelMport() {
		if (mportLb == null) {
			mportLb = new javax.swing.JLabel();
			mportLb.setText("Manage Port:");
			// Longer captions start at x 192 instead of 240 so that they still end before the
			// fields at x 300.
			mportLb.setBounds(192, 250, 100, 22);
		}
		return mportLb;
	}
	
	private javax.swing.JLabel getJLabelPqmserver() {
		if (pjhostLb == null) {
			pjhostLb = new javax.swing.JLabel();
			pjhostLb.setText("PQM Host:");
			pjhostLb.setBounds(192, 310, 100, 22);
		}
		return pjhostLb;
	}
	
	private javax.swing.JLabel getJLabelPqmport() {
		if (pjportLb == null) {
			pjportLb = new javax.swing.JLabel();
			pjportLb.setText("PQM Port:");
			pjportLb.setBounds(192, 340, 100, 22);
		}
		return pjportLb;
	}
	
	/**
	 * The argument is used only when the field is first created; on any later call it is ignored
	 * and the existing field comes back unchanged.
	 */
	private javax.swing.JTextField getJTextField3(String host) {
		if (this.host == null) {
			this.host = new javax.swing.JTextField(host);
			this.host.setBounds(300, 190, 120, 22);
		}
		return this.host;
	}

	private javax.swing.JTextField getJTextField4(String port) {
		if (this.port == null) {
			this.port = new javax.swing.JTextField(port);
			this.port.setBounds(300, 220, 120, 22);
		}
		return this.port;
	}
	
	/**
	 * Manage port sits in the local server group, one row (30 px) below the local port field.
	 */
	private javax.swing.JTextField getJTextFieldMport(String port) {
		if (this.mport == null) {
			this.mport = new javax.swing.JTextField(port);
			this.mport.setBounds(300, 250, 120, 22);
		}
		return this.mport;
	}

	private javax.swing.JTextField getJTextField(String port) {
		if (cport == null) {
			cport = new javax.swing.JTextField(port);
			cport.setBounds(300, 130, 120, 22);
		}
		return cport;
	}
	
	private javax.swing.JTextField getPjserverTx(String host) {
		if (pjserver == null) {
			pjserver = new javax.swing.JTextField(host);
			pjserver.setBounds(300, 310, 120, 22);
		}
		return pjserver;
	}
	
	private javax.swing.JTextField getPjportTx(String port) {
		if (pjport == null) {
			pjport = new javax.swing.JTextField(port);
			pjport.setBounds(300, 340, 120, 22);
		}
		return pjport;
	}

	private javax.swing.JTextField getJTextField2(String host) {
		if (chost == null) {
			chost = new javax.swing.JTextField(host);
			chost.setBounds(300, 100, 120, 22);
		}
		return chost;
	}

	/**
	 * The text passed to the constructor is replaced at once by setText, so only "host:" is ever
	 * shown.
	 */
	private javax.swing.JLabel getJLabel3() {
		if (jLabel3 == null) {
			jLabel3 = new javax.swing.JLabel("host");
			jLabel3.setText("host:");
			jLabel3.setBounds(240, 100, 100, 22);
		}
		return jLabel3;
	}

	private javax.swing.JLabel getJTipLabel1() {
		if (jLabel6 == null) {
			jLabel6 = new javax.swing.JLabel();
			jLabel6.setText("");
			jLabel6.setBounds(420, 100, 280, 22);
		}
		return jLabel6;
	}


	private javax.swing.JLabel getJLabel() {
		if (jLabel == null) {
			jLabel = new javax.swing.JLabel("port");
			jLabel.setText("Port:");
			jLabel.setBounds(240, 130, 100, 22);
		}
		return jLabel;
	}

	
	

	/**
	 * Returns null only if called before the constructor has built the field; the frame reads
	 * these only after construction.
	 */
	public javax.swing.JTextField getCport() {
		return cport;
	}
	
	

	public javax.swing.JTextField getChost() {
		return chost;
	}

	public javax.swing.JTextField getHost() {
		return host;
	}

	public javax.swing.JTextField getPort() {
		return port;
	}
	
	
    public static void main(String[] args) {
    	
    }

	
	
}
