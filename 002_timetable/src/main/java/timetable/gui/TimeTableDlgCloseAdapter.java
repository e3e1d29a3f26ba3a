/*
 * Forwards the window-closing event of a TimeTableDlg to closeDialog, which hides and disposes it.
 */
package timetable.gui;

final class TimeTableDlgCloseAdapter
  extends java.awt.event.WindowAdapter {

  private final TimeTableDlg dialog;

  public void windowClosing(java.awt.event.WindowEvent evt) {
      dialog.closeDialog(evt);
  }

  TimeTableDlgCloseAdapter(TimeTableDlg dialog) {
    this.dialog = dialog;
  }

}
