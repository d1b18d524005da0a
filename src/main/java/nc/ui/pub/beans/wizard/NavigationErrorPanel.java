/*
 * Lists the messages of a WizardException in a two-column table of id and content, shown inside an
 * etched, scrollable panel. The table is created while the panel is built, and setException fills
 * it with one row per message.
 */
package nc.ui.pub.beans.wizard;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;

import nc.ui.pub.beans.UIPanel;
import nc.ui.pub.beans.UIScrollPane;

public class NavigationErrorPanel extends UIPanel {
  private static final long serialVersionUID = -1713478329986334450L;

  private UIPanel contentPanel = null;

  private WizardException exception = null;

  /**
   * @return Returns the exception.
   */
  public WizardException getException() {
    return exception;
  }

  private JTable table = null;

  public NavigationErrorPanel() {
    super();
    initialize();
  }

  /**
   * this() runs first so the table exists before setException writes into it.
   */
  public NavigationErrorPanel(WizardException e) {
    this();
    setException(e);
  }

  /**
   * This method initializes this
   * 
   */
  private void initialize() {
    this.setLayout(new BorderLayout());
    this.add(getMainPanel(), BorderLayout.CENTER);
  }

  /**
   * This method initializes mainPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getMainPanel() {
    // The table is added directly, not as the scroll pane's view, so it shows no header row; the
    // whole bordered panel is what scrolls.
    contentPanel = new UIPanel(new BorderLayout());
    contentPanel.setBorder(new EtchedBorder());
    table = new JTable();
    contentPanel.add(table, BorderLayout.CENTER);
    UIScrollPane spanel = new UIScrollPane();
    spanel.setViewportView(contentPanel);
    UIPanel mainPanel = new UIPanel(new BorderLayout());
    mainPanel.add(spanel, BorderLayout.CENTER);
    return mainPanel;
  }

  /**
   * e must be non-null; rows follow the iteration order of the map's keySet.
   */
  public void setException(WizardException e) {
    this.exception = e;
    Map<String, String> msgs = e.getMsgs();
    DefaultTableModel model = (DefaultTableModel) table.getModel();
    model.addColumn("id");
    model.addColumn("content");
    for (String key : msgs.keySet()) {
      model.addRow(new String[] { key, msgs.get(key) });
    }
  }
}
