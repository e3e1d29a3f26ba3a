/*
 * A modal Swing dialog that lets a person choose one of several candidate placements for an
 * activity. The caller adds candidates with addAdept, one panel per call, each showing a radio
 * button with the day and hour, the resources, and the conflicting activities when there are any.
 * The caller then shows the dialog and reads getSelected. The nested button group records which
 * radio button was clicked, by the order in which buttons were added. The OK button copies that
 * index into returnStatus, while Cancel sets it to -1.
 */
package timetable.solver.strategy.value;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import timetable.util.Config;
import timetable.util.Loc;

public class HumanValueSelectionDlg extends javax.swing.JDialog {
  
  private Config config;
  private SelectButtonGroup selectButtonGroup;

  /**
   * Stays -1 unless OK is pressed, so closing the window also yields -1.
   */
  private int returnStatus = -1;
  
  /** Creates new modal dialog */
  public HumanValueSelectionDlg(java.awt.Frame parent, Config config) {
    super(parent, true);
    initComponents();
    pack();

    this.config = config;
    selectButtonGroup = new SelectButtonGroup(this);
  }
  
  public void addAdept(int slot, String selectedResources, String conflictActivities) {
    String time;
    try {
      // Hour within the day. For example, with 40 slots over 5 days there are 8 per day, so slot
      // 10 shows as hour 10 % 8 + 1 = 3 of the day that dayOfWeek(10) names. Any failure,
      // including a zero day count, shows "?".
      int nrSlotsPerDay = config.getInt(Config.NR_SLOTS) / config.getInt(Config.NR_DAYS);
      time = config.dayOfWeek(slot) + " " + (slot % nrSlotsPerDay + 1);
    } catch (Exception e) {
      System.err.println("Error:" + e);
      e.printStackTrace();
      time = "?";
    }
    JRadioButton rb = new JRadioButton(Loc.get("timetable.humanvalueselect.hour") + " " + time);
    selectButtonGroup.addButton(rb);
    JLabel l1 = new JLabel(Loc.get("timetable.humanvalueselect.resources") + " " + selectedResources);
    JLabel l2 = new JLabel(Loc.get("timetable.humanvalueselect.conflicts") + " " + conflictActivities);
    l1.setForeground(rb.getForeground());
    // The 18-pixel left inset lines both labels up under the radio button's text rather than its
    // circle.
    l1.setBorder(new EmptyBorder(0, 18, 0, 0));
    l2.setBorder(new EmptyBorder(0, 18, 0, 0));
    // Conflicts are shown in red, and only when the description is non-empty, so a placement
    // without conflicts gets no third line.
    if (!conflictActivities.equals(""))
      l2.setForeground(new Color(255, 100, 100));
    
    JPanel p = new JPanel();
    p.setLayout(new GridBagLayout());
    p.setBorder(new EtchedBorder());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0; 
    c.anchor = GridBagConstraints.WEST;
    p.add(rb, c);
    c = new GridBagConstraints();
    c.gridx = 0; 
    c.anchor = GridBagConstraints.WEST;
    p.add(l1, c);
    if (!conflictActivities.equals("")) {
      c = new GridBagConstraints();
      c.gridx = 0; 
      c.anchor = GridBagConstraints.WEST;
      p.add(l2, c);
    }
    
    // A 300-pixel-wide, 1-pixel-high filler gives every candidate panel the same minimum width.
    JPanel dummy = new JPanel();
    dummy.setPreferredSize(new Dimension(300, 1));
    c = new GridBagConstraints();
    c.gridx = 0; 
    c.anchor = GridBagConstraints.WEST;
    p.add(dummy, c);

    c = new GridBagConstraints();
    c.gridx = 0;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    solutionPanel.add(p, c);

    // The dialog is resized after each added candidate: 330 wide, and as tall as it needs up to
    // 250, beyond which the scroll pane scrolls.
    setSize(330, getPreferredSize().height <= 250 ? getPreferredSize().height : 250);
    setLocation(200, 200);
    // Centers the dialog on the screen using the size just set.
    setLocation((getToolkit().getScreenSize().width - getSize().width) / 2,
        (getToolkit().getScreenSize().height - getSize().height) / 2);
  }

  public int getSelected() {
    return returnStatus;
  }
  
  private void initComponents() {
    jPanel1 = new javax.swing.JPanel();
    okButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    jScrollPane1 = new javax.swing.JScrollPane();
    solutionPanel = new javax.swing.JPanel();

    setTitle(Loc.get("timetable.humanvalueselect.title"));
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        closeDialog(evt);
      }
    });

    jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 5));

    okButton.setText(Loc.get("timetable.button.select"));
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    });

    jPanel1.add(okButton);

    cancelButton.setText(Loc.get("timetable.button.cancel"));
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cancelButtonActionPerformed(evt);
      }
    });

    jPanel1.add(cancelButton);

    getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

    jScrollPane1.setMaximumSize(new java.awt.Dimension(400, 200));
    jScrollPane1.setAutoscrolls(true);
    solutionPanel.setLayout(new java.awt.GridBagLayout());

    jScrollPane1.setViewportView(solutionPanel);

    getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

  }
  
  private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
      setVisible(false);
      returnStatus = -1;
      dispose();
  }
  
  private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
      setVisible(false);
      // Reads the group's index before dispose, so getSelected still works after the dialog
      // closes.
      returnStatus = selectButtonGroup.getSelected();
      dispose();
  }
  
  /** Closes the dialog */
  final void closeDialog(java.awt.event.WindowEvent evt) {
      setVisible(false);
      dispose();
  }
  
  private javax.swing.JPanel jPanel1;
  private javax.swing.JButton okButton;
  private javax.swing.JButton cancelButton;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JPanel solutionPanel;

  /**
   * Keeps the buttons in insertion order, so an index returned here equals the position of the
   * matching addAdept call.
   */
  private static class SelectButtonGroup extends ButtonGroup implements ActionListener {

    private final HumanValueSelectionDlg dialog;
    private Vector buttons;
    private int selected;

    public SelectButtonGroup(HumanValueSelectionDlg dialog) {
      super();
      this.dialog = dialog;
      buttons = new Vector();
      // Starts at 0 to match the first button, which addButton selects without any click event.
      selected = 0;
    }
    
    public void addButton(JRadioButton b) {
      add(b);
      // Only the first button added starts selected.
      b.setSelected(buttons.size() == 0);
      buttons.add(b);
      b.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
      // The clicked button's position in the list becomes the selection.
      selected = buttons.indexOf(e.getSource());
    }

    public int getSelected() {
      return selected;
    }


  }
}
