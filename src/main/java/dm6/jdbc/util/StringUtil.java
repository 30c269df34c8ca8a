package dm6.jdbc.util;

import java.util.StringTokenizer;

public class StringUtil {
	/**
	 * Doubles each double quote so the name can stand inside "..."; the caller adds the
	 * quotes: a"b gives a""b.
	 */
	public static String getEscObjName(String name) {
		return name.replace("\"", "\"\"");
	}

	/**
	 * Splits at any of the characters in delims, dropping empty tokens: "1:02:03.5" with ":."
	 * gives [1, 02, 03, 5].
	 */
	public static String[] split(String s, String delims) {
		StringTokenizer st = new StringTokenizer(s, delims);
		String[] ret = new String[st.countTokens()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = st.nextToken();
		return ret;
	}
}
