package timetable.util;

/**
 * Trida pro otestovani lokalizace
 */

public class Pokus
{
	/**
	 * Metoda pro otestovani funkce lokalizace
	 * 
	 * @param args [soubor s lokalizaci]
	 */
	public static void main(String[] args)
	{
		Loc.addLocalization(args.length > 0 ? args[0] : "c:\\pokus.properties");
		// Fills %1% and %2% of key cz.baf with the two strings.
		System.out.println("Ahoj = " + Loc.get("cz.baf", new String[] {"xxx", "yyy"}));
	}
}
