package timetable.school.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import timetable.data.ActivityResources;
import timetable.data.Problem;
import timetable.util.Config;
import timetable.util.TimetableException;

/**
 * School problem: a problem with the groups of classes.
 */
public class SchoolProblem extends Problem {
  /** Groups of classes (a group or a single class each). */
  public ActivityResources groupedClasses = new ActivityResources();

  public SchoolProblem(Config config) throws TimetableException {
    super(config);
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    groupedClasses.write(out, allResources());
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    groupedClasses = ActivityResources.read(in, allResources());
  }
}
