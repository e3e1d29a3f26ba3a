/*
 * Lays out a container as a grid of equal cells. Each component is added with a Rectangle giving
 * its column, row and spans, and a copy of that Rectangle is kept per component. The preferred and
 * minimum sizes make one cell large enough that every visible component fits across its span, then
 * multiply by the grid and add gaps and insets. layoutContainer instead divides the container's
 * actual size into cells and sets each component's bounds from its Rectangle.
 */
package timetable.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Grid of rows x columns cells of equal size. Each component is placed by its constraint
 * Rectangle(column, row, columns spanned, rows spanned); a hidden component leaves its cells empty.
 */
public class TableLayout implements LayoutManager2 {
  /**
   * hgap and vgap are pixels between neighbouring cells. setRows and setColumns only change the
   * numbers, and the caller must revalidate.
   */
  protected int rows, cols, hgap, vgap;
  protected Vector components = new Vector();
  /**
   * Each value is a copy of the constraint passed in, so later changes to the caller's Rectangle
   * do not move the component.
   */
  protected Hashtable constraints = new Hashtable();

  public TableLayout(int rows, int cols) {
    this(rows, cols, 0, 0);
  }

  public TableLayout(int rows, int cols, int hgap, int vgap) {
    this.rows = rows;
    this.cols = cols;
    this.hgap = hgap;
    this.vgap = vgap;
  }

  public void setRows(int rows) {
    this.rows = rows;
  }

  public void setColumns(int cols) {
    this.cols = cols;
  }

  public int getComponentCount() {
    return components.size();
  }

  public Component getComponent(int i) {
    return (Component) components.get(i);
  }

  public void addLayoutComponent(Component comp, Object constraint) {
    // Container.add without a constraint passes null for a LayoutManager2, so it is refused here
    // too.
    if (!(constraint instanceof Rectangle))
      throw new IllegalArgumentException("TableLayout needs a Rectangle constraint");
    components.add(comp);
    constraints.put(comp, new Rectangle((Rectangle) constraint));
  }

  public void addLayoutComponent(String name, Component comp) {
    throw new IllegalArgumentException("TableLayout needs a Rectangle constraint");
  }

  public void removeLayoutComponent(Component comp) {
    components.remove(comp);
    constraints.remove(comp);
  }

  /** Size of one cell, large enough for every visible component's preferred or minimum size */
  private Dimension cellSize(boolean preferred) {
    Dimension cell = new Dimension(0, 0);
    for (int i = 0; i < getComponentCount(); i++) {
      Component c = getComponent(i);
      // Hidden components add nothing to the cell size, but layoutContainer still gives them
      // bounds.
      if (!c.isVisible()) continue;
      Rectangle r = (Rectangle) constraints.get(c);
      Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
      // Rounds up the width per cell that the span needs after its inner gaps. Preferred width
      // 250, span 2, hgap 10: (250 - 10 + 1) / 2 = 120, and 2 * 120 + 10 = 250.
      cell.width = java.lang.Math.max(cell.width, (d.width - (r.width - 1) * hgap + r.width - 1) / r.width);
      cell.height = java.lang.Math.max(cell.height, (d.height - (r.height - 1) * vgap + r.height - 1) / r.height);
    }
    return cell;
  }

  private Dimension layoutSize(Container parent, boolean preferred) {
    Dimension cell = cellSize(preferred);
    Insets in = parent.getInsets();
    // Example: 3 columns of 120 with hgap 10 give 360 + 20 = 380, plus the left and right insets.
    return new Dimension(in.left + in.right + cols * cell.width + (cols - 1) * hgap,
                         in.top + in.bottom + rows * cell.height + (rows - 1) * vgap);
  }

  public Dimension preferredLayoutSize(Container parent) {
    return layoutSize(parent, true);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return layoutSize(parent, false);
  }

  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  public void layoutContainer(Container parent) {
    Insets in = parent.getInsets();
    // Integer division drops the remainder. A width of 385 with no insets, 3 columns and hgap 10
    // gives (385 - 20) / 3 = 121, leaving 2 pixels unused at the right.
    int cellWidth = (parent.getWidth() - in.left - in.right - (cols - 1) * hgap) / cols;
    int cellHeight = (parent.getHeight() - in.top - in.bottom - (rows - 1) * vgap) / rows;
    for (int i = 0; i < getComponentCount(); i++) {
      Component c = getComponent(i);
      Rectangle r = (Rectangle) constraints.get(c);
      // A constraint reaching past rows or cols is not checked; the component simply extends
      // beyond the grid.
      c.setBounds(in.left + r.x * (cellWidth + hgap), in.top + r.y * (cellHeight + vgap),
                  r.width * cellWidth + (r.width - 1) * hgap, r.height * cellHeight + (r.height - 1) * vgap);
    }
  }

  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }

  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }

  /**
   * Nothing is cached between calls, so there is nothing to reset.
   */
  public void invalidateLayout(Container target) {
  }
}
