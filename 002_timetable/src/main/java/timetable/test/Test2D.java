/*
 * Runs a two-dimensional parameter sweep: for each value of a first configuration key it loads or
 * generates a set of problems, then for each value of a second key it solves every problem and
 * writes one CSV row of aggregated statistics. test() opens the file named by T2_OUTPUT, writes a
 * header, runs the nested loops and closes the output in a finally block. Errors are printed to
 * stderr and not rethrown. main calls test once per command-line argument, or once with a default
 * Config when there are none.
 */
package timetable.test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import timetable.data.Activity;
import timetable.data.Problem;
import timetable.solver.Solver;
import timetable.solver.strategy.Tabu;
import timetable.solver.strategy.price.SingleActivityEvaluation;
import timetable.solver.strategy.value.MinValueSelection;
import timetable.solver.strategy.variable.WorstFirstVariableSelection;
import timetable.util.Config;

/**
 * Kurz dvourozmerneho testu. Umoznuje menit dve vlastnosti, iteruje je, pocita vysledky
 * a vystup zapisuje do csv.
 */

public class Test2D
{
	/**
	 * Writer over fos that print and println write through; it stays null until openOutput runs.
	 */
	protected OutputStreamWriter osw = null;
	protected FileOutputStream fos = null;
	
	/**
	 * Otevre soubor s danym nazvem. 
	 * 
	 * @param filename jmeno souboru
	 * @throws IOException chyba vstupu/vystupu
	 */
	public void openOutput(String filename)
	throws IOException
	{
		// FileOutputStream without the append flag truncates an existing file, so each test run
		// starts a fresh CSV.
		fos = new FileOutputStream(filename);
		osw = new OutputStreamWriter(fos);
	}
	
	/**
	 * Uzavre vstupny/vystupni proud.
	 * 
	 * @throws IOException chyba vstupu/vystupu
	 */
	public void closeOutput()
	throws IOException
	{
		// The writer is flushed and closed before the underlying stream; openOutput must have run
		// first.
		osw.flush();
		osw.close();
		fos.close();
	}
	
	/**
	 * Zapise na vystup.
	 * 
	 * @param s retezec ktery zapise
	 */
	public void print(String s)
	throws IOException
	{
		// Flushing after every write keeps rows that are already finished on disk if a later solve
		// throws.
		osw.write(s);
		osw.flush();
	}
	
	/**
	 * Zapise na vystup a zalomi radek.
	 * 
	 * @param s retezec ktery zapise
	 */
	public void println(String s)
	throws IOException
	{
		print(s + "\n");
	}
	
	/**
	 * Provede testy a zapisuje do daneho souboru.
	 *
	 * @param file konfigurack soubor s nastavenim
	 */
	public void test(String file)
	{
		try
		{
			try
			{
				Config config = null;
				
				System.out.println("Test2D ");
				System.out.println("File:" + file);
				
				// A null argument comes from main when no files are given, and it selects the
				// default configuration.
				if (file == null)
				{
					config = new Config();
				}
				else
				{
					config = new Config(file);
					System.out.println("Using configuration file: " + file);
				}
				
				System.out.println("Config loaded.");
				
				openOutput(config.get("T2_OUTPUT"));
				System.out.println("Outut file: " + config.get("T2_OUTPUT"));
				
				String firstVar = config.get("T2_FIRST_VAR");
				String secondVar = config.get("T2_SECOND_VAR");
			
				int fVFrom = config.getInt("T2_FIRST_VAL_FROM");
				int fVTo = config.getInt("T2_FIRST_VAL_TO");
				int fVStep = config.getInt("T2_FIRST_VAL_STEP");
				
				int sVFrom = config.getInt("T2_SECOND_VAL_FROM");
				int sVTo = config.getInt("T2_SECOND_VAL_TO");
				int sVStep = config.getInt("T2_SECOND_VAL_STEP");
			
				System.out.println("Variable \"" + firstVar + "\" is iterated from " + fVFrom + " to " + fVTo + " step " + fVStep + ".");
				System.out.println("Variable \"" + secondVar + "\" is iterated from " + sVFrom + " to " + sVTo + " step " + sVStep + ".");
				System.out.println("--------------------------------------------------------------------------------");
			
				// This column order must match the concatenation order of the data row printed
				// after each inner loop.
				println("" + firstVar + "," + secondVar +
						",MinIter,PrumIter,PrumAkt," +
						"MaxNaplAkt,PrumNaplAkt,MaxNapl%,PrumNapl%,Poc100%,"+
						"Doba,PrumDoba,PrumIterNap,PrumDobaNap,#SoftTotal,#SoftViolated");
				
				// Both loops are inclusive of the upper bound, e.g. from 10 to 30 with step 10
				// visits 10, 20 and 30.
				for (int first = fVFrom; first <= fVTo; first += fVStep)
				{
					// ZDROJE sets four generator keys to the same value and GEN_SOFT sets two
					// percentage keys; any other name is set directly as a key.
					if (firstVar.equalsIgnoreCase("ZDROJE"))
					{
						config.set("GEN_UCEBEN", first);
						config.set("GEN_VYUCUJICICH", first);
						config.set("GEN_TRID", first);
						config.set("GEN_SKUPIN_UCEBEN", first);
					}
					else if (firstVar.equalsIgnoreCase("GEN_SOFT"))
					{
						config.set("GEN_SOFT_VE_VOLNYCH_ZDROJICH_PROC", first);
						config.set("GEN_SOFT_VE_VOLNYCH_AKTIVITACH_PROC", first);
					}
					else 
						config.set(firstVar, first);
					
					// Problems are built once per first value and reused for every second value,
					// so all cells in a row compare the same inputs.
					Problem prob[] = new Problem[config.getInt("POCET_POKUSU")];
					
					for (int i = 0; i < config.getInt("POCET_POKUSU"); i++)
					{
						if (config.existKey("T2_LOAD_PROBLEM"))
						{
							// For a prefix "p", first value 20 and the first attempt, the name is
							// "p20_1.shd".
							String fname = config.get("T2_LOAD_PROBLEM") + first + "_" + (i+1) + ".shd";
							// A saved problem is loaded if present; otherwise it is generated and
							// saved, so later runs reuse it.
							if ((new File(fname)).exists())
							{
								System.out.println("Using schedule: " + fname);
								prob[i] = Problem.load(fname);
							}
							else
							{
								System.out.println("Generating schedule: " + fname);
								SmartGenerator generator = new SmartGenerator(config);
								prob[i] = generator.generujCele();
								prob[i].save(fname);
							}
						}
						else
						{
							SmartGenerator generator = new SmartGenerator(config);
							prob[i] = generator.generujCele();
						}
					}
					
					boolean solverSucceed = false;
					
					for (int second = sVFrom; second <= sVTo; second += sVStep)
					{
						// The prum accumulators sum over attempts and are divided when the row is
						// written; the min fields hold the best single attempt.
						long prumPocIter = 0;
						long prumPocIterNapl = 0;
						long minPocIter = 0;
						long prumPocAkt = 0;
						long minPocAkt = 0;
						long prumPocNaplAkt = 0;
						long minPocNaplAkt = 0;
						long prumDobaPlanNap = 0;
						long prumDobaPlan = 0;
						long minDobaPlan = 0;
						long prumSoftTotal = 0;
						long prumSoftViolated = 0;
						long poc100 = 0;
						
						for (int pokus = 0; pokus < config.getInt("POCET_POKUSU"); pokus++)
						{
							System.out.println("" + (pokus+1) + ". Pokus");
							Problem p;
							
							// When T2_SAME_PROBLEMS is absent or 0, attempt k solves problem k;
							// otherwise every attempt solves the first problem.
							if (!config.existKey("T2_SAME_PROBLEMS") ||
							    config.getInt("T2_SAME_PROBLEMS") == 0)
								p = prob[pokus];
							else {
								p = prob[0];
							}
	
							// The problem carries its own config, so the swept values must be
							// written there for the solver to see them.
							p.config.set(firstVar, first);
							
							// OHODNOCENI_VAHA_SOFT also drives the activity and resource soft
							// weights.
							if (secondVar.equalsIgnoreCase("OHODNOCENI_VAHA_SOFT"))
							{
								p.config.set("OHODNOCENI_VAHA_SOFT_AKTIVITY", second);
								p.config.set("OHODNOCENI_VAHA_SOFT_ZDROJE", second);
							}
							
							p.config.set(secondVar, second);
							
							
							System.out.println("Variable \"" + firstVar + "\" set to " + p.config.get(firstVar) + ".");
							System.out.println("Variable \"" + secondVar + "\" set to " + p.config.get(secondVar) + ".");
							
							// reset is called before every solve because the same Problem objects
							// are solved again for each second value.
							p.reset();
							Solver solver = new Solver(p.config, p);
							solver.setValueSelection(new MinValueSelection(p.config, new Tabu(p.config), new SingleActivityEvaluation(p.config)));
							solver.setVariableSelection(new WorstFirstVariableSelection(p.config));
							solver.solve();
							
							System.out.println("Podarilo se naplanovat " + solver.maxScheduledActivities + " aktivit z " + p.activities.size() + ".");
							System.out.println("Pouzito " + solver.nrIters + " iteraci.");
							
							// Finds the activity with the most removals; the null check takes the
							// first activity as the start, and ties keep the earlier one.
							Activity a = null;
							int max = 0;
							for (int i = 0; i < p.activities.size(); i++)
							{
								if ((p.activities.get(i).nrRemoves > max) || (a == null))
								{
									max = p.activities.get(i).nrRemoves;
									a = p.activities.get(i);
								}
							}
							
							System.out.println("Nejvice vadi aktivita " + a.name + " , vyhozena byla " + a.nrRemoves + "x");
							
							System.out.println("Doba planovani " + solver.solveTime + " ms.");
							System.out.println("Doba generovani " + solver.generateTime + " ms.");
							System.out.println("Doba vyberu promenne " + solver.selectVariableTime + " ms.");
							System.out.println("Doba vyberu hodnoty " + solver.selectValueTime + " ms.");
							
							// Only runs that schedule every activity count toward the 100% share
							// and the full-run averages.
							if (p.activities.size() == solver.maxScheduledActivities)
							{
								poc100++;
								prumPocIterNapl += solver.nrIters;
								prumDobaPlanNap += solver.solveTime;
								solverSucceed = true;
							}
							
							prumPocIter += solver.nrIters;
							prumPocAkt += p.activities.size();
							prumPocNaplAkt += solver.maxScheduledActivities;
							prumDobaPlan += solver.solveTime;
							
							// softTotal counts soft preferences of all activities and resources,
							// while softViolated checks only placed activities (start >= 0)
							// against their own preferences and those of each selected resource;
							// group entries are expanded member by member.
							long softTotal = 0;
							long softViolated = 0;
							
							for (int i = 0; i < p.activities.size(); i++)
							{
								a = p.activities.get(i);
								softTotal += a.getPreference().countSOFT();
								if (a.start >= 0)
								{
									softViolated += a.getPreference().countViolatedSOFT(a.start, a.length);
									
									for (int j = 0; j < a.selectedResources.size(); j++)
									{
										if (a.selectedResources.isGroup(j))
										{
											for (int l = 0; l < a.selectedResources.getResources(j).size(); l++)
												softViolated += a.selectedResources.getResources(j).get(l).getPreference().countViolatedSOFT(a.start, a.length);
										}
										else
											softViolated += a.selectedResources.getResource(j).getPreference().countViolatedSOFT(a.start, a.length);
									}
								}
							}
							
							for (int i = 0; i < p.resources.length; i++)
							{
								for (int j = 0; j < p.resources[i].size(); j++)
								{
									softTotal += p.resources[i].get(j).getPreference().countSOFT();
								}
							}
							
							prumSoftTotal += softTotal;
							prumSoftViolated += softViolated;
							
							// nejlepsi pokus: vyssi podil naplanovanych aktivit, pri shode mene iteraci
							if (((pokus == 0)) ||
								(((double)minPocNaplAkt / (double)minPocAkt) < ((double)solver.maxScheduledActivities / (double)p.activities.size())) || 
								(((double)minPocNaplAkt / (double)minPocAkt) == ((double)solver.maxScheduledActivities / (double)p.activities.size()) && minPocIter > solver.nrIters)
								)
							{
								// pokus == 0 short-circuits the test, so the 0/0 ratio of the
								// initial fields is never compared. For example, a best of 40 of
								// 50 (0.8) is replaced by 45 of 50 (0.9), and at an equal ratio
								// the run with fewer iterations wins.
								minPocIter = solver.nrIters;
								minDobaPlan = solver.solveTime;
								minPocNaplAkt = solver.maxScheduledActivities;
								minPocAkt = p.activities.size();
							}
						}
						
						int pocPokusu = config.getInt("POCET_POKUSU");
						
						// Averages divide by POCET_POKUSU, e.g. 300 iterations over 3 attempts
						// gives 100.0; Max% is the best attempt, e.g. 45 of 50 gives 90.0. With no
						// complete run, the two full-run columns stay empty.
						println("" + first + "," + second+
								"," + minPocIter +
								"," + (double)prumPocIter / (double)pocPokusu +
								"," + (double)prumPocAkt / (double)pocPokusu +
								"," + minPocNaplAkt +
								"," + (double)prumPocNaplAkt / (double)pocPokusu +
								"," + (100*(double)minPocNaplAkt / (double)minPocAkt)+
								"," + (100*(double)prumPocNaplAkt / (double)prumPocAkt)+
								"," + (100*(double)poc100 / (double)pocPokusu)+
								"," + minDobaPlan + "," + (double)prumDobaPlan / (double)pocPokusu +
								((poc100 > 0) ?
									("," + (double)prumPocIterNapl / (double)poc100 +
									"," + (double)prumDobaPlanNap / (double)poc100)
									: ",,") +
								"," + (double)prumSoftTotal / (double)pocPokusu +
								"," + (double)prumSoftViolated / (double)pocPokusu
								);
						
						System.out.println("--------------------------------------------------------------------------------");
					}
				}
			}
			finally
			{
				// Runs even when a solve throws, so the rows already written are flushed and the
				// file is released.
				closeOutput();
			}
		}
		catch (Exception e)
		{
			// Swallowing the exception lets main continue with the next configuration file.
			System.err.println("Error: " + e.getMessage());
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * Program testu.
	 * 
	 * @param args seznam konfiguracnich souboru
	 */
	public static void main(String[] args)
	{
		Test2D t = new Test2D();
		
		// Each argument is a configuration file run in turn; files sharing a T2_OUTPUT name
		// overwrite one another.
		if (args.length > 0)
		{
			for (int i = 0; i < args.length; i++)
			{
				t.test(args[i]);
			}
		}
		else
			t.test(null);
	}
}
