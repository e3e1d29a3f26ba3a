package timetable.util;

/**
 * Random numbers.
 */
public class Math {
  private static java.util.Random random = new java.util.Random();

  /** Random number from 0 to n-1. */
  public static int random(int n) {
    return random.nextInt(n);
  }
}
