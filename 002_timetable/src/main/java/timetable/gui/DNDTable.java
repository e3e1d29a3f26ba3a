/*
 * Tables whose cells are moved by mouse gestures, with every decision left to the shared
 * DNDTableEngine. A press records the cell. The first drag event asks the engine whether that cell
 * can be dragged and starts the drag. The release looks for the DNDTable under the pointer,
 * converts the point into that table's coordinates, asks canDrop and then drop, and always ends
 * with done. pressedRow, pressedColumn and dragging carry the gesture between these events.
 */
package timetable.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Table whose cells can be dragged with the mouse and dropped on a cell of this or another
 * DNDTable that shares the same DNDTableEngine. The engine decides and does the move.
 */
public class DNDTable extends JTable {
  /**
   * While no engine is set, no drag starts.
   */
  protected DNDTableEngine engine = null;
  protected boolean dragging = false;
  /**
   * Cell under the last press, or -1 when the press fell outside any row or column.
   */
  protected int pressedRow = -1, pressedColumn = -1;

  public DNDTable() {
    super();
    addDNDMouseListener();
  }

  public DNDTable(TableModel model) {
    super(model);
    addDNDMouseListener();
  }

  public void setDNDTableEngine(DNDTableEngine engine) {
    this.engine = engine;
  }

  private void addDNDMouseListener() {
    MouseAdapter adapter = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        pressedRow = rowAtPoint(e.getPoint());
        pressedColumn = columnAtPoint(e.getPoint());
        dragging = false;
      }

      public void mouseDragged(MouseEvent e) {
        // Once dragging is set, further drag events return here, so engine.drag runs once per
        // press.
        if (dragging || engine == null || pressedRow < 0 || pressedColumn < 0) return;
        if (engine.canDrag(pressedRow, pressedColumn, DNDTable.this)) {
          // The engine gets the pressed cell, not the cell under the current pointer.
          engine.drag(pressedRow, pressedColumn, DNDTable.this);
          dragging = true;
          setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
      }

      public void mouseReleased(MouseEvent e) {
        // A release with no started drag does nothing, and done is not called.
        if (!dragging) return;
        dragging = false;
        setCursor(Cursor.getDefaultCursor());
        DNDTable target = tableAt(e.getPoint());
        if (target != null) {
          // The event point is relative to the table where the drag began, so it must be converted
          // before the target looks up a row and column.
          Point p = SwingUtilities.convertPoint(DNDTable.this, e.getPoint(), target);
          int row = target.rowAtPoint(p), column = target.columnAtPoint(p);
          if (row >= 0 && column >= 0 && engine.canDrop(row, column, target))
            engine.drop(row, column, target);
        }
        // Called after every started drag, even when there is no target or the drop was refused.
        engine.done();
      }
    };
    addMouseListener(adapter);
    addMouseMotionListener(adapter);
  }

  /** The DNDTable with the same engine under the given point (in this table's coordinates) */
  protected DNDTable tableAt(Point point) {
    Window window = SwingUtilities.getWindowAncestor(this);
    // Outside any window, the drop goes to this table.
    if (window == null) return this;
    Point p = SwingUtilities.convertPoint(this, point, window);
    // The deepest component may be a child of a table, so the loop climbs parents to the enclosing
    // DNDTable.
    Component c = SwingUtilities.getDeepestComponentAt(window, p.x, p.y);
    while (c != null && !(c instanceof DNDTable)) c = c.getParent();
    // A table with a different engine counts as no target.
    return (c != null && ((DNDTable) c).engine == engine ? (DNDTable) c : null);
  }
}
