/*
 * Wizard page for a profile's bin directory. The user can type the path into the text field or
 * pick a folder with the "..." button, which opens a directories-only chooser. The chosen path is
 * kept in filebase so the next chooser opens there, and getProfilePath returns whatever the field
 * holds at the time it is called.
 */
package nc.ha.master.ui.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nc.ui.pub.lang.LangResUtil;

public class ProfileInfoPanel extends JPanel  implements ActionListener{
	private static final long serialVersionUID = -1285752683670474726L;
	private JTextField txtProfilePath;
	private JButton btnNewButton;
	/**
	 * Start directory for the chooser. "." opens in the working directory until a folder has been
	 * chosen.
	 */
	private String filebase = "."; //$NON-NLS-1$

	/**
	 * Create the panel.
	 */
	public ProfileInfoPanel() {
	    initialize();
	}

	private void initialize() {
	    setSize(600, 300);
	    setLayout(null);
	    
	    JLabel lblNewLabel = new JLabel(LangResUtil.getInstance().getRes("Profile的bin路径"));
	    lblNewLabel.setBounds(10, 10, 104, 15);
	    add(lblNewLabel);
	    
	    txtProfilePath = new JTextField();
	    txtProfilePath.setBounds(113, 7, 382, 21);
	    add(txtProfilePath);
	    txtProfilePath.setColumns(10);
	    
	    btnNewButton = new JButton("..."); //$NON-NLS-1$
	    btnNewButton.setBounds(505, 6, 40, 23);
	    btnNewButton.addActionListener(this);
	    add(btnNewButton);
	}
	
	public void actionPerformed(ActionEvent e) {
		if( e.getSource() == btnNewButton) {
			onOpen();
		}
	}

	private void onOpen(){
		JFileChooser chooser = new JFileChooser(filebase);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogTitle(LangResUtil.getInstance().getRes("指定Profile的bin所在路径"));
        int returnVal = chooser.showOpenDialog(this);        
        File file = chooser.getSelectedFile();
        // Nothing changes unless a directory was selected and the dialog was approved. Cancelling
        // leaves both the field and filebase as they were.
        if(file == null)
        	return;
        if (returnVal != JFileChooser.APPROVE_OPTION)
        	return;
        filebase = file.getAbsolutePath();
        txtProfilePath.setText(filebase);
    }
		    
	/**
	 * Returns the raw text, which is not trimmed and may be empty.
	 */
	public String getProfilePath() {
		return txtProfilePath.getText();
	}
}
