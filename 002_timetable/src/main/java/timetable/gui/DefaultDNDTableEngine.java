package timetable.gui;

import javax.swing.JTable;
import javax.swing.event.EventListenerList;

/**
 * Moves a single cell value. drag remembers the cell, and drop writes the value into the target
 * and clears the source cell.
 */
public class DefaultDNDTableEngine implements DNDTableEngine {

	protected Object dValue;
	protected int dRow, dColumn;
	protected JTable dSource;

	/**
	 * Empty (null) cells cannot be dragged.
	 */
	public boolean canDrag(int row, int column, JTable source) {
		if (source.getValueAt(row, column) == null)
			return false;
		else
			return true;
	}

	public void drag(int row, int column, JTable source) {
		dRow = row;
		dColumn = column;
		dValue = source.getValueAt(row, column);
		// The source table is kept so that drop can clear the original cell, which may be in a
		// different table.
		dSource = source;
		fireDNDListenerDrag(source, row, column);
	}

	/**
	 * if dValue is not null then : drop allowed
	 */
	public boolean canDrop(int row, int column, JTable target) {
		// drop and done() both reset dValue, so each drop needs a new drag.
		if (dValue == null)
			return false;
		else
			return true;
	}

	public void drop(int row, int column, JTable target) {
		// The source is cleared before the target is written, so a drop onto the same cell keeps
		// the value.
		dSource.setValueAt(null, dRow, dColumn);
		target.setValueAt(dValue, row, column);
		// dValue is cleared before listeners run, so during notification canDrop returns false.
		dValue = null;
		fireDNDListenerDrop(target, row, column);
	}

	public void done() {
		dValue = null;
	}
	
  protected EventListenerList listenerList = new EventListenerList();
  // adds DNDListener to this engine
  public void addDNDListener(DNDListener l) {
    // Listeners are stored under the DNDListener class as key. Removal and firing must use the
    // same key.
    listenerList.add(DNDListener.class, l);
  }
  // removes DNDListener from this engine
  public void removeDNDListener(DNDListener l) {
    listenerList.remove(DNDListener.class, l);
  }
  /** Notifies all listeners that have registered interest for
   * notification on this event type.  The event instance 
   * is lazily created using the parameters passed into 
   * the fire method.
   * @see EventListenerList
   */
  protected void fireDNDListenerDrop(Object source, int row, int column) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    DNDEvent dndEvent=null;
    // The list holds key/listener pairs, so the loop steps by two from the last pair. Later-added
    // listeners hear first and share one event.
    for (int i = listeners.length-2; i>=0; i-=2) {
      if ( listeners[i]==DNDListener.class ) {
        // Lazily create the event:
        if (dndEvent == null)
          dndEvent = new DNDEvent(source, row, column);
        ((DNDListener)listeners[i+1]).drop(dndEvent);
      }
    }
  } 
  /** Notifies all listeners that have registered interest for
   * notification on this event type.  The event instance 
   * is lazily created using the parameters passed into 
   * the fire method.
   * @see EventListenerList
   */
  protected void fireDNDListenerDrag(Object source, int row, int column) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    DNDEvent dndEvent=null;
    // Same pairwise, last-to-first walk as fireDNDListenerDrop.
    for (int i = listeners.length-2; i>=0; i-=2) {
      if ( listeners[i]==DNDListener.class ) {
        // Lazily create the event:
        if (dndEvent == null)
          dndEvent = new DNDEvent(source, row, column);
        ((DNDListener)listeners[i+1]).drag(dndEvent);
      }
    }
  } 
	
}
