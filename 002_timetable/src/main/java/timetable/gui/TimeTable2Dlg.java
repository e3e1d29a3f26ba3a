/*
 * Shows a modal dialog with a drag-and-drop timetable table for one resource group of a Problem,
 * picked from a combo box below the table. The constructor fills the combo box with the group
 * names. It then builds a TimeTableModel and a configured Solver and joins them in a
 * TimeTableTable through a DNDActivityEngine. Picking a group swaps the model's resources. The
 * main method loads problems from file paths, or generates one, and shows each in turn.
 */
package timetable.gui;

import javax.swing.JComboBox;

import timetable.data.Problem;
import timetable.data.ResourceGroup;
import timetable.solver.Solver;
import timetable.solver.strategy.Tabu;
import timetable.solver.strategy.price.SingleActivityEvaluation;
import timetable.solver.strategy.value.MinValueSelection;
import timetable.solver.strategy.variable.WorstFirstVariableSelection;
import timetable.test.SmartGenerator;
import timetable.util.Config;
import timetable.util.TimetableException;

public class TimeTable2Dlg extends javax.swing.JDialog {
        TimeTableModel tmodel;
    TimeTableTable ttable;
    Problem problem;
    /**
     * Index into problem.resources of the group now shown, written by the combo box listener.
     */
    int NrResource=0;

    /** Creates new dialog */
    public TimeTable2Dlg(java.awt.Frame parent, boolean modal, Config k, Problem p)
	throws TimetableException {
	super(parent, modal);
	try {
	    initComponents();
	    pack();
	    problem=p;
	    for (int i=0;i<problem.resources.length;i++)
		jComboBox1.addItem(problem.resources[i].name);
	    // The listener is added only after the combo box is filled, so selections made while items
	    // are added never reach it; tmodel is set further down, before the dialog can be shown.
	    jComboBox1.addActionListener(new
		java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
		    NrResource=((JComboBox)evt.getSource()).getSelectedIndex();
		    tmodel.setResources(problem.resources[NrResource]);
		    jScrollPane1.updateUI();
		}
	    });
	    // Starts with an empty ResourceGroup, so the table shows no group until the combo box
	    // fires a selection.
	    tmodel=new TimeTableModel(k,new ResourceGroup());
	    Solver s=new Solver(k,p);
			    s.setValueSelection(new MinValueSelection(k,new Tabu(k), new SingleActivityEvaluation(k)));
			    s.setVariableSelection(new WorstFirstVariableSelection(k));
	    // The table puts itself into jScrollPane1 and links itself back to tmodel; the engine it
	    // gets for drag-and-drop holds the problem and the solver set up above.
	    ttable=new TimeTableTable(tmodel,jScrollPane1, new DNDActivityEngine(problem,s));
	    ttable.updateUI();
	}
	catch (Exception e)
	{
	    // A failure is only printed, and the dialog is still created, possibly without its table.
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

        addWindowListener(new TimeTable2DlgCloseAdapter(this));

        jScrollPane1.setPreferredSize(new java.awt.Dimension(500, 200));
        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        getContentPane().add(jComboBox1, java.awt.BorderLayout.SOUTH);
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

	    // Each argument is a problem file; because the dialog is modal, show blocks, so the files
	    // are shown one after another, each with the Config stored in the loaded problem.
	    if (args.length!=0)
		for (int i=0;i<args.length;i++) {
		    Problem p=new Problem(k);
		    p=Problem.load(args[i]);

		    System.out.println("Problem: "+p);

		    (new timetable.gui.TimeTable2Dlg(new javax.swing.JFrame(), true,p.config,p)).show();
		}
	    else {
		SmartGenerator sg=new SmartGenerator(k,false);
		(new timetable.gui.TimeTable2Dlg(new javax.swing.JFrame(), true,k,sg.generujCele())).show();
	    }
	}
	catch (Exception e) {
	    System.err.println("Error: "+e);
	}
    }

    // Variables declaration
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JComboBox jComboBox1;
    // End of variables declaration

}
