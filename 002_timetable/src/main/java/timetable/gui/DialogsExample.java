/*
 * Builds a school problem from SmartGenerator and opens each editor in turn: a dependence editor
 * for the first dependence, an adept chooser for the first activity, a rights panel bound to the
 * config, and a time preference panel for the activity's preference. After each one it prints the
 * value that editor affects, then exits.
 */
package timetable.gui;

import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import timetable.data.Activity;
import timetable.data.ActivityDependenceInterface;
import timetable.data.TimePreference;
import timetable.school.EditDependenceDlg;
import timetable.school.data.SchoolProblem;
import timetable.school.gui.SchoolRightsPanel;
import timetable.solver.strategy.value.HumanValueSelectionDlg;
import timetable.test.SmartGenerator;
import timetable.util.Config;

/**
 * Example: opens, one after another on a generated problem, the dialogs and panels that the
 * other windows do not open (EditDependenceDlg, HumanValueSelectionDlg, SchoolRightsPanel with its
 * GlobalTimePreferencePanel, TimePreferencePanel) and prints what each of them changed.
 */
public class DialogsExample {

  public static void main(String[] args) throws Exception {
    Config config = new Config();
    SchoolProblem problem = new SchoolProblem(config);
    problem.setProblem(new SmartGenerator(config, false).generujCele());

    // The generated problem needs at least one dependence and, for the adept loop, at least three
    // activities.
    ActivityDependenceInterface dependence = problem.dependences.get(0);
    EditDependenceDlg edit = new EditDependenceDlg(null, "EditDependenceDlg", config, dependence, problem);
    edit.show();
    System.out.println("Dependence: " + dependence + (edit.getReturnStatus() ? " (saved)" : " (cancelled)"));

    Activity activity = problem.activities.get(0);
    HumanValueSelectionDlg select = new HumanValueSelectionDlg(new JFrame(), config);
    // Adds adepts for slots 0 to 2: slot 0 gets an empty string, and slots 1 and 2 get the short
    // cut of activities 1 and 2.
    for (int slot = 0; slot < 3; slot++)
      select.addAdept(slot, activity.resources.toString(), slot == 0 ? "" : problem.activities.get(slot).shortCut);
    select.show();
    System.out.println("Selected adept: " + select.getSelected());

    SchoolRightsPanel rights = new SchoolRightsPanel();
    rights.setConfig(config);
    // The message dialog blocks until it is closed, so storeData copies the panel's values into
    // the config only after the user is done.
    JOptionPane.showMessageDialog(null, rights, "SchoolRightsPanel", JOptionPane.PLAIN_MESSAGE);
    rights.storeData();
    System.out.println("Global time preferences: " + Arrays.toString(config.getGlobalPref()) + ", weight " + config.get("VAHA_CASOVA_PREFERENCE"));

    JOptionPane.showMessageDialog(null, new TimePreferencePanel(config, activity.getPreference()), "TimePreferencePanel", JOptionPane.PLAIN_MESSAGE);
    System.out.println("Hard slots of " + activity.shortCut + ": " + activity.getPreference().toString(TimePreference.HARD));
    // A JFrame was created and never disposed, so the Swing event thread would keep the JVM
    // running without this call.
    System.exit(0);
  }
}
