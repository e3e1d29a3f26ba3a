/*
 * Cell-level drag and drop contract: canDrag and drag act on a source cell, canDrop and drop on a
 * target cell, and listeners hear both.
 */
package timetable.gui;

import javax.swing.JTable;

public interface DNDTableEngine {

  public boolean canDrag(int row, int column, JTable source);
  public void drag(int row, int column, JTable source);
  public boolean canDrop(int row, int column, JTable target);
  public void drop(int row, int column, JTable target);
  public void done();

  void addDNDListener(DNDListener l);
  void removeDNDListener(DNDListener l);

}
