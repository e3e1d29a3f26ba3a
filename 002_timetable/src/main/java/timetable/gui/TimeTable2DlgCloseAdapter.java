/*
 * Forwards the window-closing event of a TimeTable2Dlg to closeDialog, which hides and disposes
 * it.
 */
package timetable.gui;

final class TimeTable2DlgCloseAdapter
  extends java.awt.event.WindowAdapter {

  private final TimeTable2Dlg dialog;

  public void windowClosing(java.awt.event.WindowEvent evt) {
      dialog.closeDialog(evt);
  }

  TimeTable2DlgCloseAdapter(TimeTable2Dlg dialog) {
    this.dialog = dialog;
  }

}
