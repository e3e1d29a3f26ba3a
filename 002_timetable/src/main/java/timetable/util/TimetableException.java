package timetable.util;

/**
 * Modifikovana trida Exception, umoznuje hlasit pokud chybe zpravu.
 *
 */

public class TimetableException
extends Exception
{
	/**
	 * Konstruktor vytvori exception bez zpravy
	 */
	public TimetableException()
	{
	}

	/**
	 * Konstruktor vytvori exception s danou zpravou
	 * 
	 * @param msg zprava
	 */
	public TimetableException(String msg)
	{
		// Passed to Exception, so getMessage returns it.
		super(msg);
	}
}
