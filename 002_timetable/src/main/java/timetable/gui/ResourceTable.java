/*
 * JTable over an ExtendTableModel that puts itself into the given scroll pane and sets each
 * column's preferred width from the model.
 */
package timetable.gui;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import timetable.util.ExtendTableModel;

public class ResourceTable extends JTable {

	ExtendTableModel dataModel = null;
	JScrollPane scrollPane = null;

	public ResourceTable(ExtendTableModel dataModel, JScrollPane scrollPane) {
		super(dataModel);
		this.dataModel = dataModel;
		this.scrollPane = scrollPane;

		scrollPane.setViewportView(this);

		// Widths are applied only once, here; columns the table creates later get default widths.
		for (int c = 0; c < dataModel.getColumnCount(); c++) {
			TableColumn tableColumn = getColumnModel().getColumn(c);
			tableColumn.setPreferredWidth(dataModel.getColumnWidth(c));
		}
		
	}

}
