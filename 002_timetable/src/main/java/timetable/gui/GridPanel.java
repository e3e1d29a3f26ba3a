/*
 * JPanel placed by a TableLayout of the given rows and columns. Removing a component hides it,
 * takes it out of the layout and keeps it in removedComponents, but it stays a child of the panel.
 */
package timetable.gui;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JPanel;

public class GridPanel extends JPanel {

  TableLayout tableLayout;
  Vector removedComponents;
  
  public GridPanel( int rows, int cols) {
    super();
    tableLayout = new TableLayout( rows, cols);
    setLayout( tableLayout);
    removedComponents = new Vector();
  }
  
  public void setRows( int rows) {
    tableLayout.setRows( rows);
  }
  
  public void setColumns( int cols) {
    tableLayout.setColumns( cols);
  }
  
  public void addComponent( Component component, Object constraints) {
    add( component, constraints);
  }
  
  public void removeComponent( Component component) {
    component.setVisible( false);
    tableLayout.removeLayoutComponent( component);
    removedComponents.add( component);
  }
  
  public void removeAllComponents() {
    // Always takes index 0, so the loop ends only if removeLayoutComponent lowers
    // getComponentCount.
    while ( tableLayout.getComponentCount() > 0) {
      removeComponent( tableLayout.getComponent( 0));
    }
  }

}
