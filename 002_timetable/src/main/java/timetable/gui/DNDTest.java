/*
 * Demo dialog with two DNDTables, a 10x10 one in the center and a 5x5 one in the south, linked by
 * a single DefaultDNDTableEngine so that cell values can be moved within a table or between the
 * two. initComponents must run first, since it creates the scroll panes the constructor then
 * fills.
 */
package timetable.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

public class DNDTest extends JDialog {

	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
  
	public DNDTest( Frame parent, boolean modal) {
		super(parent, modal);
		// Creates the scroll panes used just below; without this call they would still be null.
		initComponents();
		
		DNDTable t1 = new DNDTable();
		t1.setModel(new DefaultTableModel(10,10));
		DNDTable t2 = new DNDTable();
		t2.setModel(new DefaultTableModel(5,5));
		jScrollPane1.setViewportView(t1);
		jScrollPane2.setViewportView(t2);
		jScrollPane2.setPreferredSize(new Dimension(100,100));
		// Both tables share this engine because it keeps the dragged value and its source between
		// drag and drop; with separate engines, a drop on the other table would find no dragged
		// value.
		DNDTableEngine e = new DefaultDNDTableEngine();
		t1.setDNDTableEngine(e);
		t2.setDNDTableEngine(e);
		// Packed once both tables are in place, so the dialog is sized to them.
		pack();
		
	}

	private void initComponents() {
		jScrollPane1 = new JScrollPane();
		jScrollPane2 = new JScrollPane();

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}
		});

		getContentPane().add(jScrollPane1, BorderLayout.CENTER);

		getContentPane().add(jScrollPane2, BorderLayout.SOUTH);

	}

	/** Closes the dialog */
	final void closeDialog(WindowEvent evt) {
		setVisible(false);
		dispose();
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String[] args) {
		// The dialog is modal, so show returns only after it is closed.
		new DNDTest(new JFrame(), true).show();
	}
}
