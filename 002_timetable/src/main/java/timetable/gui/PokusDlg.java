/*
 * Test dialog for TableLayout: five randomly colored panels are added to a 5x5 TableLayout, each
 * with a Rectangle constraint, and the dialog is packed around them.
 */
package timetable.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class PokusDlg extends JDialog {

	/**
	 * Each rectangle is x, y, width, height, passed unchanged as the add constraint.
	 */
	Rectangle[] rects = {     
			new Rectangle(0,1,1,1),     
			new Rectangle(2,2,2,3),     
			new Rectangle(0,0,3,1),     
			new Rectangle(4,0,1,1),     
			new Rectangle(1,1,1,2),     
	};
	
  public PokusDlg(Frame parent, boolean modal) {
      super(parent, modal);
      initComponents();
      jPanel.setPreferredSize(new Dimension(200,200));
      jPanel.setSize(200,200);
      // Set before the panels are added, because add hands each constraint to the layout manager
      // installed at that moment.
      jPanel.setLayout(new TableLayout(5,5,2,2));
      for ( int i=0; i< rects.length; i++) {
      	JPanel p = new JPanel();
      	p.setBorder(new BevelBorder(3));
      	p.setBackground( new Color(
      			(int)(Math.random()*256),
						(int)(Math.random()*256),
						(int)(Math.random()*256)));
      	// Twenty pixels per rectangle unit; e.g. Rectangle(2,2,2,3) gives 40x60.
      	p.setPreferredSize(new Dimension(rects[i].width*20, rects[i].height*20));
      	// Panels at indexes 0, 2 and 4 are hidden, so only rects[1] and rects[3] are shown.
      	if ( i % 2 == 0 ) p.setVisible(false);
      	jPanel.add(p, rects[i]);
      }
      // Packed once the panels are in place, so the dialog is sized to them.
      pack();
  }

  private void initComponents() {
    jPanel = new javax.swing.JPanel();

    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
	closeDialog(evt);
      }
    });

    getContentPane().add(jPanel, java.awt.BorderLayout.CENTER);

  }

  /** Closes the dialog */
  final void closeDialog(java.awt.event.WindowEvent evt) {
    setVisible (false);
    dispose();
  }

  private javax.swing.JPanel jPanel;

  /**
  * @param args the command line arguments
  */


  public static void main(String args[]) {
    new PokusDlg(new javax.swing.JFrame(), true).show();
  }

}
