package timetable.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.Properties;

/**
 * Program configuration: keys and values (a file of KEY=VALUE lines), the global time
 * preferences and the debug log (key DEBUG_LOG names its file). Saved into every .shd.
 */
public class Config implements Serializable {
  /** Number of slots (5 days of 8 hours = 40). */
  public static String NR_SLOTS = "POCET_SLOTU";
  /** Number of days. */
  public static String NR_DAYS = "POCET_DNU";
  /** The solver's iteration cap. */
  public static String NR_TRIES = "POCET_ITERACI";
  /** Day names, indexed by day. */
  public static String[] DAY_OF_WEEK = {"Po", "Út", "St", "Čt", "Pá", "So", "Ne"};

  private Properties properties = new Properties();
  private int[] globalPref = null;
  private transient OutputStreamWriter logWriter = null;

  /** Default configuration. */
  public Config() {
    String[] defaults = {
      NR_SLOTS, "40", NR_DAYS, "5", NR_TRIES, "1000",
      "VYBER_HODNOTY_POCET_TOP", "5", "DELKA_TABU", "10", "VAHA_CASOVA_PREFERENCE", "1",
      "OHODNOCENI_VAHA_SOFT_AKTIVITY", "1", "OHODNOCENI_VAHA_SOFT_ZDROJE", "1", "POCET_POKUSU", "1",
      "GEN_UCEBEN", "20", "GEN_VYUCUJICICH", "20", "GEN_TRID", "20", "GEN_SKUPIN_UCEBEN", "20",
      "GEN_UCEBEN_VE_SKUPINE_MIN", "1", "GEN_UCEBEN_VE_SKUPINE_MAX", "5", "GEN_UCEBNA_VE_SKUPINACH_MIN", "1",
      "GEN_DELKA_AKTIVITY_MIN", "1", "GEN_DELKA_AKTIVITY_MAX", "5", "GEN_ZAPLNENI_UCEBEN_PROC", "70",
      "GEN_HARD_VE_VOLNYCH_ZDROJICH_PROC", "30", "GEN_SOFT_VE_VOLNYCH_ZDROJICH_PROC", "20",
      "GEN_SOFT_V_POUZITYCH_ZDROJICH_PROC", "5", "GEN_HARD_VE_VOLNYCH_AKTIVITACH_PROC", "30",
      "GEN_SOFT_VE_VOLNYCH_AKTIVITACH_PROC", "20", "GEN_POCET_CASOVYCH_ZAVISLOSTI", "1000",
      "T2_OUTPUT", "test2d.csv", "T2_FIRST_VAR", "ZDROJE", "T2_FIRST_VAL_FROM", "20", "T2_FIRST_VAL_TO", "20",
      "T2_FIRST_VAL_STEP", "1", "T2_SECOND_VAR", "DELKA_TABU", "T2_SECOND_VAL_FROM", "0",
      "T2_SECOND_VAL_TO", "10", "T2_SECOND_VAL_STEP", "10"};
    for (int i = 0; i < defaults.length; i += 2)
      properties.setProperty(defaults[i], defaults[i + 1]);
  }

  /** Default configuration overridden by the keys of the file. */
  public Config(String file) throws IOException {
    this();
    FileInputStream in = new FileInputStream(file);
    try {
      properties.load(in);
    } finally {
      in.close();
    }
  }

  /** Value of the key (null when missing). */
  public String get(String key) {
    return properties.getProperty(key);
  }

  /** Integer value of the key. */
  public int getInt(String key) throws TimetableException {
    String value = get(key);
    try {
      return Integer.parseInt(value.trim());
    } catch (Exception e) {
      throw new TimetableException("Config: " + key + "=" + value + " is not a number.");
    }
  }

  public void set(String key, int value) {
    properties.setProperty(key, String.valueOf(value));
  }

  public boolean existKey(String key) {
    return properties.containsKey(key);
  }

  /** Writes a line to the DEBUG_LOG file (nothing when the key is missing). */
  public void log(String message) {
    OutputStreamWriter w = getLogWriter();
    if (w == null) return;
    try {
      w.write(message + "\n");
      w.flush();
    } catch (IOException e) {
      System.err.println("Error: " + e);
    }
  }

  /** Writer of the debug log, null without the DEBUG_LOG key. */
  public OutputStreamWriter getLogWriter() {
    if (logWriter == null && existKey("DEBUG_LOG")) {
      try {
        logWriter = new OutputStreamWriter(new FileOutputStream(get("DEBUG_LOG"), true));
      } catch (IOException e) {
        System.err.println("Error: " + e);
      }
    }
    return logWriter;
  }

  /** Global time preference of each slot (-3..3); the live array. */
  public int[] getGlobalPref() {
    if (globalPref == null) {
      try {
        globalPref = new int[getInt(NR_SLOTS)];
      } catch (TimetableException e) {
        globalPref = new int[0];
      }
    }
    return globalPref;
  }

  /** Name of the slot's day. */
  public String dayOfWeek(int slot) {
    try {
      return DAY_OF_WEEK[slot / (getInt(NR_SLOTS) / getInt(NR_DAYS))];
    } catch (TimetableException e) {
      return "?";
    }
  }
}
