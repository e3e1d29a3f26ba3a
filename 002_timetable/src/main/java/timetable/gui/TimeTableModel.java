package timetable.gui;

import java.awt.Color;
import java.awt.Component;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import timetable.data.Activity;
import timetable.data.Resource;
import timetable.data.ResourceGroup;
import timetable.util.Config;
import timetable.util.TimetableException;

/**
 * Timetable of a group of resources: a row for each resource, column 0 with its short cut and a
 * column for each slot with the activity there. Renders its own cells; they are not edited in
 * place (moves go through the table's drag-and-drop engine).
 */
public class TimeTableModel extends AbstractTableModel implements TableCellRenderer, TableCellEditor {
  protected Config config;
  protected ResourceGroup resources;
  protected TimeTableTable table = null;
  protected int nrSlots, nrSlotsPerDay;
  protected JLabel label = new JLabel();

  public TimeTableModel(Config config, ResourceGroup resources) throws TimetableException {
    this.config = config;
    this.resources = resources;
    nrSlots = config.getInt(Config.NR_SLOTS);
    nrSlotsPerDay = nrSlots / config.getInt(Config.NR_DAYS);
    label.setOpaque(true);
    label.setHorizontalAlignment(JLabel.CENTER);
  }

  /** Shows another group of resources (the columns stay). */
  public void setResources(ResourceGroup resources) {
    this.resources = resources;
    fireTableDataChanged();
  }

  public void setTable(TimeTableTable table) {
    this.table = table;
  }

  /** Resource of the row */
  public Resource getResource(int row) {
    return resources.get(row);
  }

  public int getRowCount() {
    return resources.size();
  }

  public int getColumnCount() {
    return nrSlots + 1;
  }

  public String getColumnName(int column) {
    if (column == 0) return "";
    return config.dayOfWeek(column - 1) + " " + ((column - 1) % nrSlotsPerDay + 1);
  }

  /** Column 0: the resource's short cut; other columns: the activity in the slot (or null) */
  public Object getValueAt(int row, int column) {
    Resource r = resources.get(row);
    if (column == 0) return r.shortCut;
    return r.getActivityAt(column - 1);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    label.setText(value == null ? "" : value instanceof Activity ? ((Activity) value).shortCut : value.toString());
    label.setToolTipText(value instanceof Activity ? ((Activity) value).name : null);
    if (column == 0)
      label.setBackground(Color.lightGray);
    else if (value instanceof Activity)
      label.setBackground(((Activity) value).canReschedule ? new Color(180, 210, 255) : new Color(255, 200, 150));
    else if (getResource(row).getPreference().isHARD(column - 1))
      label.setBackground(Color.gray);
    else
      label.setBackground(Color.white);
    return label;
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    return null;
  }

  public Object getCellEditorValue() {
    return null;
  }

  public boolean isCellEditable(EventObject anEvent) {
    return false;
  }

  public boolean shouldSelectCell(EventObject anEvent) {
    return true;
  }

  public boolean stopCellEditing() {
    return true;
  }

  public void cancelCellEditing() {
  }

  public void addCellEditorListener(CellEditorListener l) {
  }

  public void removeCellEditorListener(CellEditorListener l) {
  }
}
