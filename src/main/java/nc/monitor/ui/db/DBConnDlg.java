/*
 * Modal dialog that lets the user pick one dbmonitor resource from the current Stat's domain.
 * initCombox fills the combo box with display names in the same order as the resources array, and
 * getSelectResource maps the selected index back into that array. initCombox must therefore run
 * before the selection is read. OK and Cancel only hide the dialog and record in isOK whether OK
 * was pressed.
 */
package nc.monitor.ui.db;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nc.monitor.pub.Toolkit;
import nc.monitor.service.center.ServiceResource;
import nc.monitor.ui.pub.ResourceManager;
import nc.monitor.ui.pub.StatContext;
import nc.ui.pub.lang.LangResUtil;

public class DBConnDlg extends JDialog
{

    private static final long serialVersionUID = 1L;
    private JPanel jContentPane = null;
    private JPanel jPanel = null;
    private JLabel jLabel = null;
    private JComboBox jComboBoxDb = null;
    private JButton jButtonOK = null;
    private JButton jButtonCancel = null;
    /**
     * Set true by OK and false by Cancel; closing the window by its frame leaves the last value in
     * place.
     */
    private boolean isOK = false;

    public boolean isOK()
    {
        return isOK;
    }

    /**
     * @param owner
     * @throws HeadlessException
     */
    public DBConnDlg( Frame owner )
    {
        super( owner );
        initialize();
    }

    /**
     * This method initializes this
     *
     * @return void
     */
    private void initialize()
    {
        // Modality is forced on here, so the flag passed to the two-argument constructor is
        // overridden, and setVisible(true) blocks until the dialog is hidden or closed.
        this.setSize( 300, 163 );
        this.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
        this.setResizable( false );
        this.setModal( true );
        this.setContentPane( getJContentPane() );
        this.setLocation( 250, 200 );
        this.setTitle( LangResUtil.getInstance().getRes( "选择数据源" ) );
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane()
    {
        if ( jContentPane == null )
        {
            jContentPane = new JPanel();
            jContentPane.setLayout( new BorderLayout() );
            jContentPane.add( getJPanel(), BorderLayout.CENTER );
        }
        return jContentPane;
    }

    /**
     * This method initializes jPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel()
    {
        if ( jPanel == null )
        {
            // The panel uses absolute positioning (null layout), so each child is placed only by
            // the bounds its getter sets.
            jLabel = new JLabel();
            jLabel.setBounds( new Rectangle( 32, 36, 72, 18 ) );
            jLabel.setText( LangResUtil.getInstance().getRes( "选择数据库" ) );
            jPanel = new JPanel();
            jPanel.setLayout( null );
            jPanel.add( jLabel, null );
            jPanel.add( getJComboBoxDb(), null );
            jPanel.add( getJButtonOK(), null );
            jPanel.add( getJButtonCancel(), null );
        }
        return jPanel;
    }

    /**
     * This method initializes jComboBox
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getJComboBoxDb()
    {
        if ( jComboBoxDb == null )
        {
            jComboBoxDb = new JComboBox();
            jComboBoxDb.setBounds( new Rectangle( 114, 31, 152, 27 ) );
        }
        return jComboBoxDb;
    }

    /**
     * This method initializes jButtonOK
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonOK()
    {
        if ( jButtonOK == null )
        {
            jButtonOK = new JButton();
            jButtonOK.setBounds( new Rectangle( 55, 81, 66, 19 ) );
            jButtonOK.setText( LangResUtil.getInstance().getRes( "确定" ) );
            jButtonOK.addActionListener( new ActionListener()
            {
                @Override
                public void actionPerformed( ActionEvent e )
                {
                    // Hiding rather than disposing keeps the dialog and its combo selection
                    // readable once the modal show returns.
                    DBConnDlg.this.setVisible( false );
                    DBConnDlg.this.isOK = true;

                }
            } );
        }
        return jButtonOK;
    }

    /**
     * This method initializes jButtonCancel
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonCancel()
    {
        if ( jButtonCancel == null )
        {
            jButtonCancel = new JButton();
            jButtonCancel.setBounds( new Rectangle( 145, 80, 70, 21 ) );
            jButtonCancel.setText( LangResUtil.getInstance().getRes( "取消" ) );
            jButtonCancel.addActionListener( new ActionListener()
            {
                @Override
                public void actionPerformed( ActionEvent e )
                {
                    DBConnDlg.this.setVisible( false );
                    DBConnDlg.this.isOK = false;
                }
            } );
        }
        return jButtonCancel;
    }

    /*
     * 初始化JComboBox
     */
    public void initCombox()
    {
        // The domain comes from the current Stat, so a Stat must already be current; when
        // Toolkit.isEmpty reports no dbmonitor resources, the combo box stays empty.
        String domain = StatContext.getInstance().getCurStat().getDomain();
        resources = ResourceManager.getInstance().getResourceBysService( domain, "dbmonitor" );
        if ( Toolkit.isEmpty( resources ) )
        {
            return;
        }

        // Items are added in array order so that a combo index is also an index into resources.
        for ( int i = 0; i < resources.length; i++ )
        {
            this.getJComboBoxDb().addItem( resources[i].getDisplayName() );
        }
    }

    /**
     * @param owner
     * @param modal
     * @throws HeadlessException
     */
    public DBConnDlg( JFrame owner, boolean modal ) throws HeadlessException
    {
        super( owner, modal );
        this.initialize();
    }

    /**
     * Filled by initCombox and indexed by getSelectResource.
     */
    ServiceResource[] resources = null;

    public ServiceResource getSelectResource()
    {
        int isel = this.getJComboBoxDb().getSelectedIndex();

        // getSelectedIndex is -1 when nothing is selected, as with an empty combo box, and null is
        // returned then.
        if ( isel > -1 )
        {
            return resources[isel];
        }
        return null;
    }

}
