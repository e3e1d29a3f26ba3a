/*
 * Event holding the table cell row and column that a drag or drop involved, passed to each
 * DNDListener.
 */
package timetable.gui;

import java.util.EventObject;

public class DNDEvent extends EventObject {

  protected int row, column;
  
  public DNDEvent( Object source, int _row, int _column) {
    super(source);
    row = _row;
    column = _column;
  }
  
  public DNDEvent( Object source, int slot) {
    super(source);
    
  }
  
  public int getRow() {
    return row;
  }

  public int getColumn() {
    return column;
  } 

}
