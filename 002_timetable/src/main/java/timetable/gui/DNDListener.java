/*
 * Notified by an engine after each cell drag and each drop.
 */
package timetable.gui;

import java.util.EventListener;

public interface DNDListener extends EventListener {

  void drag(DNDEvent e);

  void drop(DNDEvent e);

}
