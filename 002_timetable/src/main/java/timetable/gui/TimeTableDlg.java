/*
 * Shows a modal dialog with a TimeTablePanel for either a whole resource group or a single
 * resource from it. The north combo box picks the group and refills the south combo box with that
 * group's resources, while the south box picks one resource. Both listeners share NrResource, the
 * index of the current group, so the south listener reads from the group last picked in the north.
 * The main method loads problems from file paths, or generates one, and shows each in turn.
 */
package timetable.gui;

import javax.swing.JComboBox;

import timetable.data.Problem;
import timetable.test.SmartGenerator;
import timetable.util.Config;
import timetable.util.TimetableException;

public class TimeTableDlg extends javax.swing.JDialog {
    TimeTablePanel ttable;
    Problem problem;
    /**
     * Starts at 0, so the constructor needs at least one group in problem.resources; otherwise it
     * fails and only prints the error.
     */
    int NrResource=0;

    /** Creates new dialog */
    public TimeTableDlg(java.awt.Frame parent, boolean modal, Config k, Problem p)
	throws TimetableException {
	super(parent, modal);
	try {
	    initComponents();
	    pack();
	    problem=p;
	    for (int i=0;i<problem.resources.length;i++)
		jComboBox2.addItem(problem.resources[i].name);
	    for (int i=0;i<problem.resources[NrResource].size();i++)
		jComboBox1.addItem(problem.resources[NrResource].get(i).name);

	    jComboBox1.addActionListener(new
		java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
		    try {
			// The selected index is looked up inside the group NrResource, not across all groups.
			ttable.setResource(problem.resources[NrResource].get(((JComboBox)evt.getSource()).getSelectedIndex()));
			ttable.updateUI();
		    }
		    catch (TimetableException e)
		    {
			System.err.println("Error: "+e);
		    }

		}
	    });

	    jComboBox2.addActionListener(new
		java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
		    try {
			// The south box is emptied and NrResource updated before refilling, so selection
			// events raised while items are added already read the new group.
			jComboBox1.removeAllItems();
			NrResource=((JComboBox)evt.getSource()).getSelectedIndex();
			for (int i=0;i<problem.resources[NrResource].size();i++)
			    jComboBox1.addItem(problem.resources[NrResource].get(i).name);

			// Runs after the refill, so the panel ends up showing the whole group even if the
			// refill selected a single resource.
			ttable.setResources(problem.resources[NrResource]);
			
			jScrollPane1.updateUI();
		    }
		    catch (TimetableException e)
		    {
			System.err.println("Error: "+e);
		    }
		}
	    });

	    // The panel starts on group 0, which matches the first entries already placed in both
	    // combo boxes.
	    ttable=new TimeTablePanel(k, problem.resources[NrResource]);
	    jScrollPane1.setViewportView(ttable);
	}
	catch (Exception e)
	{
	    System.err.println("Nastala chyba: "+e.getMessage());
	    e.printStackTrace();
	}
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jComboBox1 = new javax.swing.JComboBox();
        jComboBox2 = new javax.swing.JComboBox();

        addWindowListener(new TimeTableDlgCloseAdapter(this));

        jScrollPane1.setPreferredSize(new java.awt.Dimension(500, 200));
        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        getContentPane().add(jComboBox1, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jComboBox2, java.awt.BorderLayout.NORTH);
    }

    /** Closes the dialog */
    final void closeDialog(java.awt.event.WindowEvent evt) {
        setVisible (false);
        dispose ();
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
	try {
	    Config k=new Config();

	    if (args.length!=0)
	    for (int i=0;i<args.length;i++) {
			Problem p=new Problem(k);
	    	p=Problem.load(args[i]);

			System.out.println("Problem: "+p);

			(new timetable.gui.TimeTableDlg(new javax.swing.JFrame(), true,p.config,p)).show();
			}
		else 
			{
	    	SmartGenerator sg=new SmartGenerator(k,false);
	    	// Without arguments, one generated problem is saved to Rozvrh.shd, and the dialog
	    	// shows the result of a separate generujCele call.
	    	sg.generujCele().save("Rozvrh.shd");
	    	(new timetable.gui.TimeTableDlg(new javax.swing.JFrame(), true,k,sg.generujCele())).show();
	    	}
   	}
	catch (Exception e) {
	    System.err.println("Error: "+e);
	}
    }

    // Variables declaration
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JComboBox jComboBox1;
    private javax.swing.JComboBox jComboBox2;
    // End of variables declaration

}
