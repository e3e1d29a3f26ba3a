/*
 * Extends the Swing table model with a preferred per-column width query.
 */
package timetable.util;

import javax.swing.table.TableModel;

public interface ExtendTableModel extends TableModel
{
	public int getColumnWidth(int column);
}
