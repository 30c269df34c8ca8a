/*
 * Stand-in database server, test code only (not part of the driver): the little SQL text work
 * H2 cannot do itself - splitting a text of several statements, the rowid pseudo-column, the
 * statement type codes (the RET_* codes of the driver's Const) and the statements the server answers.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Sql {
	static final Pattern SET_DATABASE = Pattern.compile("(?is)\\s*set\\s+current\\s+database\\s+\"?([^\"]*)\"?\\s*");
	static final Pattern SET_ISOLATION = Pattern.compile(
			"(?is)\\s*set\\s+transaction\\s+isolation\\s+level\\s+(read\\s+uncommitted|read\\s+committed|repeatable\\s+read|serializable)\\s*");
	static final Pattern CURRENT_OF = Pattern.compile("(?is)\\bwhere\\s+current\\s+of\\s+(?:\"([^\"]+)\"|([\\w$]+))\\s*$");
	static final Pattern INSERT_INTO = Pattern
			.compile("(?is)^\\s*insert\\s+into\\s+((?:\"[^\"]*\"|[\\w$]+)(?:\\s*\\.\\s*(?:\"[^\"]*\"|[\\w$]+))*)");
	/** Leading SELECT of a query the rowid column can be added to. */
	static final Pattern SELECT = Pattern.compile("(?is)^\\s*select\\s+");
	/** Queries whose rows are not rows of one table. */
	static final Pattern NOT_ONE_TABLE = Pattern.compile("(?is)\\b(join|group\\s+by|union|intersect|except|minus|distinct)\\b");
	private static final Pattern ROWID_LITERAL = Pattern.compile("(?i)(?<![\\w$])rowid\\s*=\\s*0x([0-9a-f]*)");
	private static final Pattern ROWID = Pattern.compile("(?i)(?<![\\w$])rowid(?![\\w$])");

	/** Statement type codes of statements that return no rows, by first word(s). */
	private static final Map<String, Integer> KINDS = Map.ofEntries(Map.entry("INSERT", 157), Map.entry("MERGE", 157),
			Map.entry("DELETE", 158), Map.entry("UPDATE", 159), Map.entry("CREATE TABLE", 129),
			Map.entry("CREATE VIEW", 131), Map.entry("CREATE INDEX", 133), Map.entry("CREATE UNIQUE", 133),
			Map.entry("CREATE USER", 135), Map.entry("CREATE ROLE", 137), Map.entry("CREATE SCHEMA", 188),
			Map.entry("CREATE SEQUENCE", 196), Map.entry("CREATE ALIAS", 142), Map.entry("DROP TABLE", 191),
			Map.entry("DROP VIEW", 193), Map.entry("DROP INDEX", 192), Map.entry("DROP USER", 136),
			Map.entry("DROP ROLE", 138), Map.entry("DROP", 139), Map.entry("ALTER TABLE", 146),
			Map.entry("ALTER USER", 141), Map.entry("GRANT", 144), Map.entry("REVOKE", 145), Map.entry("COMMIT", 147),
			Map.entry("ROLLBACK", 148), Map.entry("SAVEPOINT", 151), Map.entry("TRUNCATE", 194),
			Map.entry("CALL", 162));

	private Sql() {
	}

	/** A name as a quoted identifier. */
	static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	static int kind(String sql) {
		String[] w = sql.trim().toUpperCase(Locale.ROOT).split("\\s+", 3);
		Integer k = w.length > 1 ? KINDS.get(w[0] + " " + w[1]) : null;
		if (k == null)
			k = KINDS.get(w[0]);
		return k == null ? 187 : k;
	}

	/** Statement types that change no data: queries, CALL, transaction control. */
	static boolean readsOnly(int kind) {
		return kind == 160 || kind == 162 || kind >= 147 && kind <= 152;
	}

	/** The index of the last character of the quoted text or comment starting at i, else i. */
	private static int skip(String s, int i) {
		char c = s.charAt(i);
		if (c == '\'' || c == '"') {
			for (int j = i + 1; j < s.length(); j++) {
				if (s.charAt(j) != c)
					continue;
				if (j + 1 < s.length() && s.charAt(j + 1) == c)
					j++; // a doubled quote inside the text
				else
					return j;
			}
			return s.length() - 1;
		}
		if (s.startsWith("--", i)) {
			int j = s.indexOf('\n', i);
			return j < 0 ? s.length() - 1 : j;
		}
		if (s.startsWith("/*", i)) {
			int j = s.indexOf("*/", i + 2);
			return j < 0 ? s.length() - 1 : j + 1;
		}
		return i;
	}

	/** The statements of a text, split at the semicolons outside quotes and comments. */
	static List<String> split(String sql) {
		List<String> parts = new ArrayList<>();
		int start = 0;
		for (int i = 0; i <= sql.length(); i++) {
			if (i == sql.length() || sql.charAt(i) == ';') {
				if (!sql.substring(start, i).isBlank())
					parts.add(sql.substring(start, i).trim());
				start = i + 1;
			} else {
				i = skip(sql, i);
			}
		}
		return parts;
	}

	/** Applies f to the text outside quotes and comments. */
	private static String outsideQuotes(String sql, UnaryOperator<String> f) {
		StringBuilder out = new StringBuilder();
		int start = 0;
		for (int i = 0; i < sql.length(); i++) {
			int end = skip(sql, i);
			if (end != i || sql.charAt(i) == '\'' || sql.charAt(i) == '"') {
				out.append(f.apply(sql.substring(start, i))).append(sql, i, end + 1);
				start = end + 1;
				i = end;
			}
		}
		return out.append(f.apply(sql.substring(start))).toString();
	}

	/**
	 * The rowid pseudo-column as H2's _ROWID_; "rowid = 0x..." (getGeneratedKeys) compares with
	 * the rowid the literal stands for.
	 */
	static String rowid(String sql) {
		return outsideQuotes(sql, s -> {
			Matcher m = ROWID_LITERAL.matcher(s);
			s = m.replaceAll(r -> "_ROWID_ = " + rowidOf(r.group(1)));
			return ROWID.matcher(s).replaceAll("_ROWID_");
		});
	}

	/**
	 * A rowid literal is 6 bytes, the low i32 then the high i16, little-endian, as the server
	 * sends rowids; any other literal (the driver's 0xFFFFFFFFFFFFFFFF for none) matches no row.
	 */
	private static long rowidOf(String hex) {
		if (hex.length() != 12)
			return -1;
		long v = 0;
		for (int i = 5; i >= 0; i--)
			v = v << 8 | Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return v;
	}
}
