package QSDataFactory;

public class Common {
	// replaces {0}, {1}… with the arguments as text; not MessageFormat, as the SQL holds quotes
	public static String format(String pattern, Object... args) {
		// A null argument gives "null"; a placeholder with no argument stays as written.
		for (int i = 0; i < args.length; i++)
			pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
		return pattern;
	}
}
