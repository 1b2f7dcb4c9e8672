/**
 * Writes each message to standard output as one line.
 */
public final class Logger
{
	static void print(String message)
	{
		System.out.println(message);
	}
}
