/*
 * Declares the operations each activity-pair constraint offers: setting and reading its two
 * activities, and checking the rule against current starts, against a trial slot for one activity,
 * or against two explicit slots. It also covers an integer type with labels, a name, and stream
 * write and read keyed to an ActivityGroup.
 */
package timetable.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import timetable.util.Config;

/**
 * Interface for dependence between activities
 */
public interface ActivityDependenceInterface {
  public void setFirstActivity(Activity a);

  public void setSecondActivity(Activity a);

  public Activity getFirstActivity();

  public Activity getSecondActivity();

  public boolean isOK();

  public boolean isOK(Activity a, int slot);

  public boolean isOK(int f, int s);

  public void setType(int type);

  public int getType();

  public Activity getAnotherActivity(Activity a);

  public String[] getTypes();

  public String getDependenceName();

  public boolean participate(Activity a);

  public void write(ObjectOutputStream stream, ActivityGroup activities) throws IOException;

  public ActivityDependenceInterface read(ObjectInputStream stream, ActivityGroup activities, Config config) throws IOException, java.lang.ClassNotFoundException;
}
