/*
 * Sets up a drag-and-drop table over a TimeTableModel that also serves as renderer and editor for
 * every column, and places it in the given scroll pane with fixed row height and column widths.
 */
package timetable.gui;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;

public class TimeTableTable extends DNDTable {
    public TimeTableModel dataModel;
    public JScrollPane scrollPane;
    static int ROW_HEIGHT=55;
    static int COLUMN_WIDTH=55;

    public TimeTableTable(TimeTableModel dataModel, JScrollPane scrollPane, DNDTableEngine DNDengine) {
        super(dataModel);
        this.dataModel = dataModel;
        this.dataModel.setTable(this);

        this.scrollPane=scrollPane;
        this.setDNDTableEngine(DNDengine);

        scrollPane.setViewportView(this);
        // With auto-resize off, the set widths are kept, and the scroll pane scrolls sideways when
        // the columns are wider than the view.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        int i;
        for (i=0; i<dataModel.getColumnCount(); i++){
            // Columns are found by name, so the names must be unique; a name that is not found
            // makes getColumn throw.
            TableColumn tableColumn = getColumn(dataModel.getColumnName(i));
                // Set renderer
            tableColumn.setCellRenderer(dataModel);
            if (i==0)
                tableColumn.setPreferredWidth(30);
            else
                tableColumn.setPreferredWidth(COLUMN_WIDTH);

            tableColumn.setCellEditor(dataModel);
        }
        setRowHeight(ROW_HEIGHT);
    }

    public TimeTableModel getTTModel() {
        return this.dataModel;
        
    }    
    
    public void valueChanged(ListSelectionEvent e) {

	super.valueChanged(e);
    }
    
}
