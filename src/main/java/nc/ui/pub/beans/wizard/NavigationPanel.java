/*
 * Holds the component of the current wizard step inside a scroll pane that fills the panel.
 * setCurStep subscribes to the step and swaps in its component. stepChanged repeats that swap only
 * for events of type 5 from the model's current step, so other step events leave the display
 * alone. The main method is a standalone Swing demo of the same pattern: remove the content, add a
 * new scroll pane, then revalidate and repaint.
 */
package nc.ui.pub.beans.wizard;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nc.ui.pub.beans.UIPanel;
import nc.ui.pub.beans.UIScrollPane;

/**
 * 显示当前步骤注册组件的面板 为各个步骤注册的组件可以从该空间中获得
 */
public class NavigationPanel extends UIPanel implements
    IWizardStepChangedListener {
  private static final long serialVersionUID = -5445984685374913653L;

  public NavigationPanel() {
    initialize();
  }

  private void initialize() {
    this.setLayout(new BorderLayout());
  }

  /**
   * @param step
   */
  public void setCurStep(WizardStep step) {
    // The panel subscribes to every step passed in; stepChanged ignores events from steps that are
    // no longer current.
    step.addChangedListener(this);
    // Clears the previous step's scroll pane so only one component stays in the center.
    this.removeAll();
    JComponent stepComps = step.getComp();
    this.add(new UIScrollPane(stepComps), BorderLayout.CENTER);
    // The children change after the panel may already be on screen, so layout and painting are
    // requested again.
    this.revalidate();
    this.repaint();
  }

  public void stepChanged(WizardStepEvent event) {
    if (event.getStep() == event.getStep().getModel().getCurStep()
        && event.getType() == 5) {
      setCurStep(event.getStep());
    }
  }

  @Override
  public Dimension getPreferredSize() {
    // Returns the superclass size unchanged.
    return super.getPreferredSize();
  }

  public static void main(String[] args) {
    JDialog f = new JDialog();
    f.setLayout(new BorderLayout());
    final JPanel contentPane = new JPanel();
    contentPane.setLayout(new BorderLayout());
    JButton button = new JButton("xxx");

    contentPane.add(button, BorderLayout.NORTH);
    contentPane.add(new JLabel("xxxx"), BorderLayout.WEST);
    contentPane.add(new JLabel("xxxx"), BorderLayout.EAST);
    contentPane.add(new JLabel("xxxx"), BorderLayout.SOUTH);

    JPanel panel1 = new JPanel(new BorderLayout());
    panel1.add(new JLabel("zzzzzz"), BorderLayout.CENTER);
    JScrollPane spane1 = new JScrollPane(panel1);
    spane1.setBorder(BorderFactory.createLineBorder(Color.RED));

    contentPane.add(spane1, BorderLayout.CENTER);
    // Shared by both buttons; each click replaces everything in contentPane, the top button and
    // labels included, with a scroll pane of 40 labels.
    ActionListener listen = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        contentPane.removeAll();
        JPanel panel1 = new JPanel(new VerticalFlowLayout(0));
        for (int i = 0; i < 40; i++) {
          panel1.add(new JLabel("bbbbb"));
        }
        JScrollPane spane1 = new JScrollPane(panel1);
        spane1.setBorder(BorderFactory.createLineBorder(Color.BLUE));
        // With no constraint given, BorderLayout places the scroll pane in the center.
        contentPane.add(spane1);
        contentPane.revalidate();
        contentPane.repaint();
      }
    };
    button.addActionListener(listen);
    JPanel toppane = new JPanel(new BorderLayout());
    JButton b2 = new JButton("oooo");
    b2.addActionListener(listen);
    toppane.add(b2, BorderLayout.CENTER);

    JPanel bottompane = new JPanel(new BorderLayout());
    bottompane.add(new JLabel("vvvvv"), BorderLayout.CENTER);

    f.add(contentPane, BorderLayout.CENTER);
    f.add(toppane, BorderLayout.NORTH);
    f.add(bottompane, BorderLayout.SOUTH);
    f.setSize(new Dimension(600, 400));
    f.setVisible(true);
  }
}
