package timetable.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

import timetable.data.Activity;
import timetable.data.Resource;
import timetable.data.ResourceGroup;
import timetable.util.Config;
import timetable.util.TimetableException;

/**
 * Week timetable of a resource or a group of resources: a row for each day, a column for each
 * hour; each cell lists the activities of the shown resources in that slot (cells where every
 * shown resource is unavailable are gray).
 */
public class TimeTablePanel extends JComponent {
  static int CELL_WIDTH = 70, CELL_HEIGHT = 40;
  protected Config config;
  protected ResourceGroup resources = new ResourceGroup();
  protected int nrDays, nrSlotsPerDay;

  public TimeTablePanel(Config config, ResourceGroup resources) throws TimetableException {
    this.config = config;
    nrDays = config.getInt(Config.NR_DAYS);
    nrSlotsPerDay = config.getInt(Config.NR_SLOTS) / nrDays;
    setPreferredSize(new Dimension((nrSlotsPerDay + 1) * CELL_WIDTH, (nrDays + 1) * CELL_HEIGHT));
    setResources(resources);
  }

  /** Shows one resource (none for null). */
  public void setResource(Resource resource) throws TimetableException {
    setResources(resource == null ? new ResourceGroup() : new ResourceGroup(resource));
  }

  /** Shows a group of resources. */
  public void setResources(ResourceGroup resources) throws TimetableException {
    this.resources = resources;
    repaint();
  }

  /** Short cuts of the shown resources' activities in the slot, each once */
  protected String cellText(int slot) {
    StringBuffer text = new StringBuffer();
    java.util.Vector shown = new java.util.Vector();
    for (int i = 0; i < resources.size(); i++) {
      Activity a = resources.get(i).getActivityAt(slot);
      if (a != null && !shown.contains(a)) {
        shown.add(a);
        text.append(text.length() > 0 ? " " : "").append(a.shortCut);
      }
    }
    return text.toString();
  }

  protected boolean isHard(int slot) {
    for (int i = 0; i < resources.size(); i++)
      if (!resources.get(i).getPreference().isHARD(slot)) return false;
    return resources.size() > 0;
  }

  protected void paintComponent(Graphics g) {
    g.setColor(Color.white);
    g.fillRect(0, 0, getWidth(), getHeight());
    for (int day = 0; day <= nrDays; day++) {
      for (int hour = 0; hour <= nrSlotsPerDay; hour++) {
        int x = hour * CELL_WIDTH, y = day * CELL_HEIGHT;
        int slot = (day - 1) * nrSlotsPerDay + hour - 1;
        String text;
        if (day == 0 || hour == 0) {
          g.setColor(Color.lightGray);
          text = (day == 0 ? (hour == 0 ? "" : String.valueOf(hour)) : config.dayOfWeek((day - 1) * nrSlotsPerDay));
        } else {
          text = cellText(slot);
          g.setColor(isHard(slot) ? Color.gray : text.length() > 0 ? new Color(180, 210, 255) : Color.white);
        }
        g.fillRect(x, y, CELL_WIDTH, CELL_HEIGHT);
        g.setColor(Color.black);
        g.drawRect(x, y, CELL_WIDTH, CELL_HEIGHT);
        g.drawString(text, x + 4, y + CELL_HEIGHT / 2 + 5);
      }
    }
  }
}
