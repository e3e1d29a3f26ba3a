package timetable.test;

import java.util.Vector;

import timetable.data.Activity;
import timetable.data.ActivityResources;
import timetable.data.Problem;
import timetable.data.Resource;
import timetable.data.ResourceGroup;
import timetable.data.TimeActivityDependence;
import timetable.util.Config;
import timetable.util.TimetableException;

/** Generator of scheduling problems with various characteristics.
 * <p>Generates Problem object using configuration parameters stored in
 * Config object.
 */
public class SmartGenerator {
   protected Config config = null;
   /**
    * Defaults only; init() replaces every value from the configuration during construction.
    */
   protected int UCEBEN = 20;
   protected int VYUCUJICICH = 20;
   protected int TRID = 20;
   protected int SKUPIN_UCEBEN = 20;
   protected int UCEBEN_VE_SKUPINE_MIN = 1;
   protected int UCEBEN_VE_SKUPINE_MAX = 5;
   protected int UCEBNA_VE_SKUPINACH_MIN = 1;
   protected int DELKA_AKTIVITY_MIN = 1;
   protected int DELKA_AKTIVITY_MAX = 5;
   protected int ZAPLNENI_UCEBEN_PROC = 70;
   protected int HARD_VE_VOLNYCH_ZDROJICH_PROC = 30;
   protected int SOFT_VE_VOLNYCH_ZDROJICH_PROC = 20;
   protected int SOFT_V_POUZITYCH_ZDROJICH_PROC = 5;
   protected int HARD_VE_VOLNYCH_AKTIVITACH_PROC = 30;
   protected int SOFT_VE_VOLNYCH_AKTIVITACH_PROC = 20;
   protected int POCET_BINARNICH_PODMINEK = 1000;
   /**
    * Sum of the lengths of all generated activities, used for the average printed at the end.
    */
   int celkemDelka = 0;
   public ResourceGroup ucebny = new ResourceGroup();
   public ResourceGroup vyucujici = new ResourceGroup();
   public ResourceGroup tridy = new ResourceGroup();
   /**
    * problem holds all generated activities; generuj() moves them one at a time into partProblem.
    */
   public Problem problem;
   public Problem partProblem;

   /**
    * Returns 0 to limit-1, since Math.random() is below 1; a limit of 0 yields 0.
    */
   int random(int limit) {return (int)(Math.random() * limit);}

   protected void init() throws TimetableException {
      UCEBEN = config.getInt("GEN_UCEBEN");
      VYUCUJICICH = config.getInt("GEN_VYUCUJICICH");
      TRID = config.getInt("GEN_TRID");
      SKUPIN_UCEBEN = config.getInt("GEN_SKUPIN_UCEBEN");
      UCEBEN_VE_SKUPINE_MIN = config.getInt("GEN_UCEBEN_VE_SKUPINE_MIN");
      UCEBEN_VE_SKUPINE_MAX = config.getInt("GEN_UCEBEN_VE_SKUPINE_MAX");
      UCEBNA_VE_SKUPINACH_MIN = config.getInt("GEN_UCEBNA_VE_SKUPINACH_MIN");
      DELKA_AKTIVITY_MIN = config.getInt("GEN_DELKA_AKTIVITY_MIN");
      DELKA_AKTIVITY_MAX = config.getInt("GEN_DELKA_AKTIVITY_MAX");
      ZAPLNENI_UCEBEN_PROC = config.getInt("GEN_ZAPLNENI_UCEBEN_PROC");
      HARD_VE_VOLNYCH_ZDROJICH_PROC = config.getInt("GEN_HARD_VE_VOLNYCH_ZDROJICH_PROC");
      SOFT_VE_VOLNYCH_ZDROJICH_PROC = config.getInt("GEN_SOFT_VE_VOLNYCH_ZDROJICH_PROC");
      SOFT_V_POUZITYCH_ZDROJICH_PROC = config.getInt("GEN_SOFT_V_POUZITYCH_ZDROJICH_PROC");
      HARD_VE_VOLNYCH_AKTIVITACH_PROC = config.getInt("GEN_HARD_VE_VOLNYCH_AKTIVITACH_PROC");
      SOFT_VE_VOLNYCH_AKTIVITACH_PROC = config.getInt("GEN_SOFT_VE_VOLNYCH_AKTIVITACH_PROC");
      // The dependence count is read from GEN_POCET_CASOVYCH_ZAVISLOSTI.
      POCET_BINARNICH_PODMINEK = config.getInt("GEN_POCET_CASOVYCH_ZAVISLOSTI");
   }

   /** Constructs generator with provided configuration. */
   public SmartGenerator(Config configuration) throws TimetableException
                {this(configuration,true);}

   /** Constructs generator with provided configuration.
    * @param reset If set, problem resets after Problem object is constructed.
    */
   public SmartGenerator(Config configuration, boolean reset)
                throws TimetableException {
      config = configuration;
      init();
      ucebny.name = "Ucebny";
      vyucujici.name = "Vyucujici";
      tridy.name = "Tridy";
      /* vytvoreni problemu */
      problem = new Problem(config);
      /* vytvoreni zdroju */
      Resource[] u = new Resource[UCEBEN];
      // For each room, the groups it belongs to; a generated activity's room requirement is picked
      // from these.
      Vector[] uc2sk  = new Vector[UCEBEN];    // vektor skupin, ve kterych je ucebna
      for (int i=0;i<UCEBEN;i++) {
         u[i] = new Resource(config,"U" + (1+i));
         ucebny.add(u[i]);
         uc2sk[i] = new Vector();
      }
      Resource[] v = new Resource[VYUCUJICICH];
      for (int i=0;i<VYUCUJICICH;i++) {
         v[i] = new Resource(config,"V" + (1+i));
         vyucujici.add(v[i]);
      }
      Resource[] t = new Resource[TRID];
      for (int i=0;i<TRID;i++) {
         t[i] = new Resource(config,"T" + (1+i));
         tridy.add(t[i]);
      }
      /* nahodne vygeneruji skupiny uceben */
      ResourceGroup[] sz = new ResourceGroup[SKUPIN_UCEBEN];
      for (int i=0;i<SKUPIN_UCEBEN;i++) {
         sz[i] = new ResourceGroup();
         // The bound is redrawn from MIN..MAX on every pass, so the loop stops at the first draw
         // not above j. The inner do-while needs the group size to stay within UCEBEN, or it never
         // finds a room not yet in the group.
         for (int j=0;j<random(1+UCEBEN_VE_SKUPINE_MAX-UCEBEN_VE_SKUPINE_MIN)
                         +UCEBEN_VE_SKUPINE_MIN;j++) {
            int uc = 0;
            do {
               uc = random(UCEBEN);
            } while (sz[i].isInGroup(u[uc]));
            sz[i].add(u[uc]);
            uc2sk[uc].add(sz[i]);
         }
      }
      /* zajistim, aby kazda ucebna byla alespon v UCEBNA_VE_SKUPINACH_MIN
         skupinach */
      for (int i=0;i<UCEBEN;i++) {
         // Needs UCEBNA_VE_SKUPINACH_MIN at most SKUPIN_UCEBEN, otherwise the do-while finds no
         // group lacking this room and never ends. With a minimum of 0 a room may be in no group,
         // and picking its group for an activity later reads from an empty vector.
         while (uc2sk[i].size() < UCEBNA_VE_SKUPINACH_MIN) {
            int sk = 0;
            do {
               sk = random(SKUPIN_UCEBEN);
            } while (sz[sk].isInGroup(u[i]));
            sz[sk].add(u[i]);
            uc2sk[i].add(sz[sk]);
         }
      }
      /* vektory pro ulozeni pridelenych slotu */
      int[][] rozvrhU = new int[config.getInt(Config.NR_SLOTS)][UCEBEN];
      int[][] rozvrhV = new int[config.getInt(Config.NR_SLOTS)][VYUCUJICICH];
      int[][] rozvrhT = new int[config.getInt(Config.NR_SLOTS)][TRID];
      for (int i=0;i<config.getInt(Config.NR_SLOTS);i++)
         for (int j=0;j<UCEBEN;j++)
            rozvrhU[i][j] = 0;
      for (int i=0;i<config.getInt(Config.NR_SLOTS);i++)
         for (int j=0;j<VYUCUJICICH;j++)
            rozvrhV[i][j] = 0;
      for (int i=0;i<config.getInt(Config.NR_SLOTS);i++)
         for (int j=0;j<TRID;j++)
            rozvrhT[i][j] = 0;
      /* generovani aktivit dokud je malo naplnene rozvrhovaci okenko */
      int celkem = config.getInt(Config.NR_SLOTS)
                   *UCEBEN; /* kvantum naplnovaneho */
      int zaplneno = 0;
      // Activity numbers start at 1 because 0 marks a free cell.
      int aktivita = 1;
      int pokus = 0;
      // Used to stop an activity at a day boundary, e.g. 40 slots over 5 days gives 8 per day.
      int nrSlotsPerDay=config.getInt(Config.NR_SLOTS)/
                        config.getInt(Config.NR_DAYS);
      do {
         int zacatek = random(config.getInt(Config.NR_SLOTS));
         int ucebna = random(UCEBEN);
         /* najdu zacatek a ucebnu */
         if (pokus < 500) {
            pokus = 0;
            while ((rozvrhU[zacatek][ucebna] != 0) && (pokus < 500)) {
               zacatek = random(config.getInt(Config.NR_SLOTS));
               ucebna = random(UCEBEN);
               pokus++;
            }
         }
         // From a random point the scan moves to the next room, then to the next slot; running
         // past the last slot draws a new point, until a free room cell is found.
         if (pokus == 500) {
            /* od nahodneho mista hledam postupne prvni volnou ucebnu */
            do {
               zacatek = random(config.getInt(Config.NR_SLOTS));
               ucebna = random(UCEBEN);
               int uc = ucebna;
               while (
                 ((zacatek < config.getInt(Config.NR_SLOTS)) && (rozvrhU[zacatek][uc] != 0))) {
                  uc++;
                  if (uc >= UCEBEN) {
                     uc = ucebna;
                     zacatek++;
                  }
               }
               ucebna = uc;
            } while ((zacatek >= config.getInt(Config.NR_SLOTS)) || (rozvrhU[zacatek][ucebna] != 0));
         }
         /* maximalni delka aktivity */
         int delka = DELKA_AKTIVITY_MAX;
         int Adelka = 0;
         /* najdu vyucujiciho a tridu, kteri jsou v nasem zacatku volni */
         int vyucujici,trida;
         int pokusP = 0;
         // Redraws teacher and class until both are free at the start slot.
         do {
            vyucujici = random(VYUCUJICICH);
            trida = random(TRID);
            pokusP++;
         } while ((pokusP < 500) && ((rozvrhV[zacatek][vyucujici] != 0)
                  || (rozvrhT[zacatek][trida] != 0)));
         if (pokusP < 500) {
            /* zapisu kolik je trva a vypocitam kdy skonci */
            int zac = zacatek;
            boolean first = true;
            // Stops at the first slot where room, teacher or class is taken, at the end of the
            // timetable, or when a new day begins; the first slot is exempt from the day check.
            // With 8 slots per day, start 6 and maximum 5, the activity gets slots 6 and 7 only,
            // if all are free there.
            while ((delka > 0)
                  && (first || ((zacatek%nrSlotsPerDay) != 0))
                  && (zacatek < config.getInt(Config.NR_SLOTS))
                  && (rozvrhU[zacatek][ucebna] == 0)
                  && (rozvrhV[zacatek][vyucujici] == 0)
                  && (rozvrhT[zacatek][trida] == 0)) {
               // Marks the cell in all three tables so later activities avoid this room, teacher
               // and class.
               rozvrhU[zacatek][ucebna] = aktivita;
               rozvrhV[zacatek][vyucujici] = aktivita;
               rozvrhT[zacatek][trida] = aktivita;
               first = false;
               zacatek++;
               delka--;
               // Counts room-slots, the same unit as celkem.
               zaplneno++;
               Adelka++;
            }
            /* vytvorim aktivitu, priradim ji zdroje a rozvrhnu ji */
            Activity akt = new Activity(config,"a" + aktivita,Adelka);
            akt.resources.add(t[trida]);
            akt.resources.add(v[vyucujici]);
            // The room requirement is a random group containing the chosen room, so the generated
            // placement satisfies it.
            akt.resources.add((ResourceGroup)uc2sk[ucebna]
                               .get(random(uc2sk[ucebna].size())));
            akt.selectedResources = new ActivityResources();
            akt.selectedResources.add(t[trida]);
            akt.selectedResources.add(v[vyucujici]);
            akt.selectedResources.add(u[ucebna]);
            // Scheduled at the saved start zac, since zacatek has advanced past the end.
            akt.schedule(zac,akt.selectedResources);
            aktivita++;
            problem.activities.add(akt);
            celkemDelka += Adelka;
         } else {
            // With fewer teachers or classes than rooms the fill may be out of reach, so a free
            // room cell without a free teacher and class ends the generation.
            break;
         }
      } while ((100*zaplneno/celkem) < ZAPLNENI_UCEBEN_PROC);
      /* na zaver jeste nahodne umistim HARD a SOFT podminky
       Pro HARD rezervace znamena nastaveni tohoto slotu na HARD nedostupnost
       zdroje v danem slotu. Pro SOFT rezervace znamena nastaveni tohoto slotu
       na SOFT nedostupnost zdroje v danem slotu.
       Podminky se generuji na plne i volne zdroje (v pouzivanych slotech).
       */
      int soft_plny = 0;
      int soft_volny = 0;
      int hard_volny = 0;
      for (int i=0;i<config.getInt(Config.NR_SLOTS);i++) {
         /* Rezervace na ucebny */
         for (int j=0;j<UCEBEN;j++) {
            if (rozvrhU[i][j] == 0) {   /* volny zdroj */
               // SOFT is drawn only when HARD was not, so its threshold is scaled by 1/(1-HARD) to
               // keep the overall SOFT share near the configured one: HARD 30, SOFT 20 gives
               // 2000/70 = 28, and 70% of 28% is about 20%. When HARD is 100 the scaled branch is
               // never reached, so its division does not happen.
               if (random(100) < HARD_VE_VOLNYCH_ZDROJICH_PROC) {
                  hard_volny++;
                  u[j].getPreference().setHARD(i);
               } else if (random(100) <
                       (100*SOFT_VE_VOLNYCH_ZDROJICH_PROC)/
                       (100-HARD_VE_VOLNYCH_ZDROJICH_PROC)) {
                  soft_volny++;
                  u[j].getPreference().setSOFT(i);
               }
            } else {                    /* plny zdroj */
               // Occupied cells get only SOFT marks, never HARD, so the generated placement stays
               // feasible.
               if (random(100) < SOFT_V_POUZITYCH_ZDROJICH_PROC) {
                  soft_plny++;
                  u[j].getPreference().setSOFT(i);
               }
            }
         }
         /* Rezervace na tridy */
         for (int j=0;j<TRID;j++) {
            // Same rule and scaled SOFT threshold as for rooms.
            if (rozvrhT[i][j] == 0) {   /* volny zdroj */
               if (random(100) < HARD_VE_VOLNYCH_ZDROJICH_PROC) {
                  hard_volny++;
                  t[j].getPreference().setHARD(i);
               } else if (random(100) <
                       (100*SOFT_VE_VOLNYCH_ZDROJICH_PROC)/
                       (100-HARD_VE_VOLNYCH_ZDROJICH_PROC)) {
                  soft_volny++;
                  t[j].getPreference().setSOFT(i);
               }
            } else {                    /* plny zdroj */
               if (random(100) < SOFT_V_POUZITYCH_ZDROJICH_PROC) {
                  soft_plny++;
                  t[j].getPreference().setSOFT(i);
               }
            }
         }
         /* Rezervace na vyucujici */
         for (int j=0;j<VYUCUJICICH;j++) {
            // Same rule and scaled SOFT threshold as for rooms.
            if (rozvrhV[i][j] == 0) {   /* volny zdroj */
               if (random(100) < HARD_VE_VOLNYCH_ZDROJICH_PROC) {
                  hard_volny++;
                  v[j].getPreference().setHARD(i);
               } else if (random(100) <
                       (100*SOFT_VE_VOLNYCH_ZDROJICH_PROC)/
                       (100-HARD_VE_VOLNYCH_ZDROJICH_PROC)) {
                  soft_volny++;
                  v[j].getPreference().setSOFT(i);
               }
            } else {                    /* plny zdroj */
               if (random(100) < SOFT_V_POUZITYCH_ZDROJICH_PROC) {
                  soft_plny++;
                  v[j].getPreference().setSOFT(i);
               }
            }
         }
      }
      /*  Rezervace na aktivity
       Rezervuji jednotlivym aktivitam sloty, kde by je chteli mit. Ty sloty,
       kde se nachazi samy, z logiky veci nezaskrtnu.
       */
      int soft_akt = 0;
      int hard_akt = 0;
      for (int i=0;i<problem.activities.size();i++) {
         for (int j=0;j<config.getInt(Config.NR_SLOTS);j++) {
            // Only slots outside the activity's own span are marked, so its generated placement
            // never violates its own preferences. The same scaled SOFT threshold applies.
            if ((j < problem.activities.get(i).start)
               || (j >= problem.activities.get(i).start
                        +problem.activities.get(i).length)) {
               /* je to slot mimo rozvrzeni aktivity */
               if (random(100) < HARD_VE_VOLNYCH_AKTIVITACH_PROC) {
                  hard_akt++;
                  problem.activities.get(i).getPreference().setHARD(j);
               } else if (random(100) <
                       (100*SOFT_VE_VOLNYCH_AKTIVITACH_PROC)/
                       (100-HARD_VE_VOLNYCH_AKTIVITACH_PROC)) {
                  soft_akt++;
                  problem.activities.get(i).getPreference().setSOFT(j);
               }
            }
         }
      }
      /* na zaver rozsadim casove zavislosti do problemu */
      Activity a1, a2;
      int i=0;
      TimeActivityDependence tad;
      // Only a non-null dependence counts, so the loop runs until POCET_BINARNICH_PODMINEK are
      // added. Needs at least two activities, or the do-while drawing a2 never ends.
      while (i<POCET_BINARNICH_PODMINEK) {
         a1 = problem.activities.get(random(problem.activities.size()));
         do {
            a2 = problem.activities.get(random(problem.activities.size()));
         } while (a1 == a2);
         tad = null;
         // The relation is read off the generated positions, so the generated schedule satisfies
         // it; e.g. a1 at 3 with length 2 and a2 at 5 gives CLOSELY_BEFORE, a2 at 7 gives BEFORE.
         // Overlapping pairs give null.
         if (a1.start < a2.start) {
            if (a1.start+a1.length == a2.start)
               tad = new TimeActivityDependence(a1,
                     TimeActivityDependence.CLOSELY_BEFORE,a2,config);
            else if (a1.start+a1.length < a2.start)
               tad = new TimeActivityDependence(a1,
                     TimeActivityDependence.BEFORE,a2,config);
         } else if (a1.start == a2.start+a2.length)
               tad = new TimeActivityDependence(a1,
                     TimeActivityDependence.CLOSELY_AFTER,a2,config);
         else if (a1.start > a2.start+a2.length)
               tad = new TimeActivityDependence(a1,
                     TimeActivityDependence.AFTER,a2,config);
         /* pokud neni vysledek tad null, zaradim ho do problemu */
         if (tad!=null) {
            problem.dependences.add(tad);
            i++;
         }
      }
      /* konec vypisem nejake statistiky */
      System.out.println("Celkem je "+(aktivita-1) +" aktivit. ");
      System.out.println("Zaplneno " + zaplneno+" slotu, " +
                  "to je " + ((100*zaplneno)/celkem) +"%");
      // aktivita-1 is the number of activities created.
      System.out.println("Prumerna delka je " + (float)celkemDelka/(aktivita-1) +
                  " slotu.");
      // Free resource-slots: each filled room-slot also fills one teacher and one class cell,
      // hence minus 3*zaplneno.
      System.out.println("HARD podminek u zdoju je " +
          (100*hard_volny)/(UCEBEN*config.getInt(Config.NR_SLOTS)
                            + VYUCUJICICH*config.getInt(Config.NR_SLOTS)
                            + TRID*config.getInt(Config.NR_SLOTS) - 3*zaplneno) +
          " %");
      System.out.println("SOFT podminek u volnych zdoju je " +
                 (100*soft_volny)/(UCEBEN*config.getInt(Config.NR_SLOTS)
                                   + VYUCUJICICH*config.getInt(Config.NR_SLOTS)
                                   + TRID*config.getInt(Config.NR_SLOTS) -
                                     3*zaplneno) +
                 " %");
      System.out.println("SOFT podminek u zaplnenych zdoju je " +
         (100*soft_plny)/(3*zaplneno) + " %");
      // zaplneno also equals the sum of activity lengths, so this denominator is the number of
      // slots outside each activity's own span.
      System.out.println("HARD podminek u volnych aktivit je " +
         (100*hard_akt)/(problem.activities.size()*config.getInt(Config.NR_SLOTS)
                           - zaplneno) + " %");
      System.out.println("SOFT podminek u volnych aktivit je " +
         (100*soft_akt)/(problem.activities.size()*config.getInt(Config.NR_SLOTS)
                           - zaplneno) + " %");
      System.out.println("V zadani je " + problem.dependences.size() +
         " casovych zavislosti.");
      System.out.println("--------------------------------------------------"+
                         "------------------------------");
      /* vytisknu vygenerovane rozvrhy */
      problem.resources =
         new ResourceGroup[]{tridy,vyucujici,ucebny,new ResourceGroup()};
      problem.print("GenRozT.txt",tridy,0,3);
      problem.print("GenRozV.txt",vyucujici,1,3);
      problem.print("GenRozU.txt",ucebny,2,3);
      partProblem = new Problem(config);
      // Printing runs before the optional reset, so the files show the generated placement.
      if (reset) problem.reset();
   }

   /** Vraci problem, ktery obsahuje vsechny generovane aktivity
     * a nijak je nerozdeluje */
   public Problem generujCele() {
      return problem;
   }

   /** Presune jednu nahodnou aktivitu z problemu do castecneho problemu
     * a vrati castecny problem. */
   public Problem generuj() {
      // With no activities left, partProblem is returned unchanged.
      if (problem.activities.size() == 0) return partProblem;
      int akt = random(problem.activities.size());
      partProblem.activities.add(problem.activities.get(akt));
      // Removes by the object just added, not by index.
      problem.activities.remove(problem.activities.get(akt));
      return partProblem;
   }

   /** Z aktualni kopie problemu prohodi danou aktivitu do originalu. */
   void odeber(Activity activity) {
      activity.remove(null);
      partProblem.activities.remove(activity);
      problem.activities.add(activity);
   }

   /** Z aktualni kopie problemu prohodi posledni aktivitu do originalu. */
   void odeber() {
      // Moves back the most recently added activity.
      odeber(partProblem.activities.get(partProblem.activities.size()-1));
   }

   /** Generates Problem using configuration provided
    * by config in given file (or default configuration if no
    * configuration file given). Result is saved to given file.
    * @param args Command line parameters (config file, output file)
    */
   public static void main(String[] args) {
      if (args.length == 0) {
         System.out.println("Usage: SmartGenerator [config_file] output_file");
         return;
      }

      try {
         String cfg = null;
         String outfile = null;
         // With more than two arguments neither branch runs and outfile stays null.
         if (args.length == 1) outfile = args[0];
         if (args.length == 2) { cfg = args[0]; outfile = args[1]; }

         Config config;

         if (cfg != null) config = new Config(cfg);
         else config = new Config();

         SmartGenerator g = new SmartGenerator(config);
         Problem p = g.generujCele();
         p.save(outfile);
      } catch (Exception e) {
         System.err.println("Error:"+e);
         e.printStackTrace();
      }
   }
}
