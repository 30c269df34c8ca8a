package dm6.jdbc.util;

import dm6.jdbc.driver.DmdbConnection;

import java.sql.SQLException;

/**
 * Translates JDBC escape clauses into plain SQL. Keywords are matched in any case, blanks next
 * to the braces are dropped, and escapes may be nested:
 * <pre>
 * {call p(?)}                 call p(?)
 * {? = call f(?)}             ? = call f(?)
 * {d '2024-01-31'}            DATE '2024-01-31'
 * {t '12:30:00'}              TIME '12:30:00'
 * {ts '2024-01-31 12:30:00'}  TIMESTAMP '2024-01-31 12:30:00'
 * {fn ucase(a)}               ucase(a)
 * {oj t left outer join u on t.a = u.a}    t left outer join u on t.a = u.a
 * {escape '\'}                ESCAPE '\'
 * </pre>
 * Everything else is copied unchanged, including braces inside '...' string literals (with ''
 * doubling, and backslash escapes when the connection's BACKSLASH_ESCAPE is on), inside "quoted
 * names" and inside -- line and block comments. A brace pair that does not start with one of the
 * keywords above, or an escape that is never closed, keeps its braces; escapes inside it are
 * still translated.
 */
public class EscapeProcessor {
	public static String escapeSQL(DmdbConnection conn, String sql) throws SQLException {
		if (sql.indexOf('{') < 0)
			return sql;
		StringBuilder out = new StringBuilder(sql.length());
		copy(sql, 0, conn.getBackslashEsc() != 0, out, false);
		return out.toString();
	}

	/**
	 * Copies sql from the index from to out, translating escapes, up to the end or, when
	 * inEscape is set, up to the first '}' outside literals and comments. Returns the index where
	 * it stopped.
	 */
	private static int copy(String sql, int from, boolean bsEsc, StringBuilder out, boolean inEscape) {
		int n = sql.length();
		int i = from;
		while (i < n) {
			char c = sql.charAt(i);
			int j;
			if (c == '\'') {
				j = i + 1;
				while (j < n) {
					char ch = sql.charAt(j);
					if (bsEsc && ch == '\\')
						j++;
					else if (ch == '\'' && (j + 1 >= n || sql.charAt(j + 1) != '\''))
						break;
					else if (ch == '\'')
						j++;
					j++;
				}
				j++;
			} else if (c == '"') {
				j = sql.indexOf('"', i + 1);
				j = j < 0 ? n : j + 1;
			} else if (c == '-' && sql.startsWith("--", i)) {
				j = sql.indexOf('\n', i);
				j = j < 0 ? n : j + 1;
			} else if (c == '/' && sql.startsWith("/*", i)) {
				j = sql.indexOf("*/", i + 2);
				j = j < 0 ? n : j + 2;
			} else if (c == '{') {
				j = escape(sql, i, bsEsc, out);
				if (j < 0) {
					// not an escape: kept as a brace pair, so its own '}' does not end an outer one
					out.append(c);
					j = copy(sql, i + 1, bsEsc, out, true);
					if (j < n)
						out.append(sql.charAt(j++));
				}
				i = j;
				continue;
			} else if (c == '}' && inEscape) {
				return i;
			} else {
				j = i + 1;
			}
			j = Math.min(j, n);
			out.append(sql, i, j);
			i = j;
		}
		return n;
	}

	/**
	 * Translates the escape whose '{' is at start and returns the index after its '}', or -1
	 * when it has no known keyword or is not closed (nothing is written then).
	 */
	private static int escape(String sql, int start, boolean bsEsc, StringBuilder out) {
		int n = sql.length();
		int k = start + 1;
		while (k < n && Character.isWhitespace(sql.charAt(k)))
			k++;
		int kwEnd = k;
		if (kwEnd < n && sql.charAt(kwEnd) == '?')
			kwEnd++;
		else
			while (kwEnd < n && Character.isLetter(sql.charAt(kwEnd)))
				kwEnd++;
		if (kwEnd < n && (Character.isLetterOrDigit(sql.charAt(kwEnd)) || sql.charAt(kwEnd) == '_'))
			return -1;
		String kw = sql.substring(k, kwEnd).toLowerCase();
		String prefix;
		if (kw.equals("call") || kw.equals("?"))
			prefix = sql.substring(k, kwEnd);
		else if (kw.equals("d"))
			prefix = "DATE ";
		else if (kw.equals("t"))
			prefix = "TIME ";
		else if (kw.equals("ts"))
			prefix = "TIMESTAMP ";
		else if (kw.equals("escape"))
			prefix = "ESCAPE ";
		else if (kw.equals("fn") || kw.equals("oj"))
			prefix = "";
		else
			return -1;

		StringBuilder body = new StringBuilder();
		int end = copy(sql, kwEnd, bsEsc, body, true);
		if (end >= n)
			return -1;
		String text = body.toString();
		if (prefix.length() == 0 || prefix.endsWith(" "))
			text = text.trim();
		else
			text = rtrim(text);
		out.append(prefix).append(text);
		return end + 1;
	}

	private static String rtrim(String s) {
		int e = s.length();
		while (e > 0 && Character.isWhitespace(s.charAt(e - 1)))
			e--;
		return s.substring(0, e);
	}
}
