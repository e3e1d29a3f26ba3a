package timetable.util;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Implementace lokalizace. Umozni ziskat lokalizovany retezec v aktualnim jazyku.
 * 
 */

public class Loc
{
	/* Hashovaci tabulka */
	private static Hashtable loc = new Hashtable();

	/* Texty programu se nactou pri prvnim pouziti */
	static
	{
		try
		{
			Properties p = new Properties();
			try (java.io.InputStream in = Loc.class.getResourceAsStream("/timetable.properties")) { p.load(in); }
			loc.putAll(p);
		}
		catch (Exception e)
		{
			System.err.println("Error: "+e);
		}
	}

	/**
	 * Metoda pro pridani lokalizacnich zaznamu do hashovaci tabulky.
	 * 
	 * @param fileName jmeno souboru ze ktereho se nacita lokalizace
	 */
	public static void addLocalization(String fileName)
	{
		try
		{
			Properties p = new Properties();
			try (FileInputStream in = new FileInputStream(fileName)) { p.load(in); }
			Enumeration e = p.keys();
			for (;e.hasMoreElements();)
			{
				Object key = e.nextElement();
				// Keys from later files overwrite the same keys loaded earlier.
				loc.put(key, p.getProperty((String)key));
			}
		}
		catch (Exception e)
		{
			// A failed load is only reported; entries loaded before stay.
			System.err.println("Error: "+e);
		}
	}
	
	/**
	 * Metoda navrati retezec v aktualnim jazyku se zadanym klicem.
	 * 
	 * @param key klic
	 * @return retezec v aktualnim jazyku
	 */
	public static String get(String key)
	{
		String ret;
		
		ret = (String)loc.get(key);
		
		// An unknown key returns the key itself, so missing texts show their key.
		if (ret == null)
			return key;
		else
			return (String)loc.get(key);
	}
	
	/**
	 * Metoda navrati retezec v aktualnim jazyku se zadanym klicem a pridanymi parametry.
	 * 
	 * @param key klic
	 * @param params retezce, ktere se vlozi do vysledneho
	 * @return retezec v aktualnim jazyku
	 */
	public static String get(String key, String[] params)
	{
		StringBuffer ret = new StringBuffer(get(key));
		
		for (int i = 0; i < params.length; i++)
		{
			// Placeholders are %1%, %2%, ... and every occurrence is replaced, e.g. "%1% z %2%"
			// with {"3", "5"} gives "3 z 5".
			String prm = "%" + (i + 1) + "%";
			
			while (ret.toString().indexOf(prm) >= 0)
			{
				ret.replace(ret.toString().indexOf(prm), 
							ret.toString().indexOf(prm) + prm.length(),
							params[i]);
			}
		}
		
		return ret.toString();
	}
	
	/**
	 * Metoda navrati retezec v aktualnim jazyku se zadanym klicem a pridanym parametrem.
	 * 
	 * @param key klic
	 * @param param retezec, ktery se vlozi do vysledneho
	 * @return retezec v aktualnim jazyku
	 */
	public static String get(String key, String param)
	{
		String params[] = new String[1];
		
		params[0] = param;
		
		return get(key, params);
	}
}
