package dm6.jdbc.byacc;

import dm6.jdbc.driver.DmdbConnection;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Splits SQL text into statements and words for DmdbConnection.parse_it.
 * 
 * A statement ends at a semicolon outside string literals, quoted names and comments, and is
 * classified by its first word into a DmdbConnection.SQL_TYPE_* code. Its words are names,
 * keywords and numbers, string literals with their quotes, quoted names without theirs, and each
 * punctuation mark ("." included) on its own. A word's position is its offset in the statement
 * text, which is the text between the semicolons with surrounding white space trimmed.
 */
public class Parser {

	private static final Map<String, Integer> TYPES = new HashMap<String, Integer>();

	private static final String[] OPERATORS = { "<=", ">=", "<>", "!=", "||", ":=" };

	static {
		type(DmdbConnection.SQL_TYPE_SELECT, "select", "with");
		type(DmdbConnection.SQL_TYPE_INSERT, "insert");
		type(DmdbConnection.SQL_TYPE_DELETE, "delete");
		type(DmdbConnection.SQL_TYPE_UPDATE, "update");
		type(DmdbConnection.SQL_TYPE_CALL, "call", "exec", "execute");
		type(DmdbConnection.SQL_TYPE_CONNECT, "connect");
		type(DmdbConnection.SQL_TYPE_DDL, "create", "alter", "drop", "truncate", "comment");
		type(DmdbConnection.SQL_TYPE_PRIV, "grant", "revoke");
		type(DmdbConnection.SQL_TYPE_OTHER, "set", "commit", "rollback", "savepoint", "release",
				"explain");
		type(DmdbConnection.SQL_TYPE_CUR, "declare", "open", "fetch", "close");
	}

	private static void type(int sqlType, String... keywords) {
		for (String k : keywords)
			TYPES.put(k, sqlType);
	}

	private static class Statement {
		String sql;
		int type;
		String[] words;
		int[] pos;
	}

	private List<Statement> statements = new ArrayList<Statement>();
	private List<String> errors = new ArrayList<String>();

	public Parser() {
	}

	/**
	 * Nothing to prepare: the keyword table is static and each parse starts afresh.
	 */
	public void parser_init() {
	}

	public void initParser() {
	}

	/** Discards the results of the previous parse. */
	public void parser_deinit() {
		statements = new ArrayList<Statement>();
		errors = new ArrayList<String>();
	}

	/**
	 * Parses the text r holds. With backslashEscape 1 a backslash in a string literal escapes
	 * the next character. Returns the number of errors, so 0 on success.
	 */
	public long parse_it(Reader r, int backslashEscape) {
		List<Statement> stmts = new ArrayList<Statement>();
		List<String> errs = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		try {
			char[] buf = new char[1024];
			for (int len; (len = r.read(buf)) > 0;)
				sb.append(buf, 0, len);
		} catch (IOException e) {
			errs.add("Cannot read the SQL text: " + e.getMessage());
		}
		String s = sb.toString();
		int n = s.length();
		int start = 0;
		List<String> words = new ArrayList<String>();
		List<Integer> pos = new ArrayList<Integer>();
		int i = 0;
		while (i < n) {
			char c = s.charAt(i);
			char next = (i + 1 < n) ? s.charAt(i + 1) : 0;
			int b = i;
			String word;
			if (c == ';') {
				addStatement(stmts, s.substring(start, i), words, pos);
				start = i + 1;
				words = new ArrayList<String>();
				pos = new ArrayList<Integer>();
				i++;
				continue;
			} else if (Character.isWhitespace(c)) {
				i++;
				continue;
			} else if (c == '-' && next == '-') {
				i = s.indexOf('\n', i);
				if (i < 0)
					i = n;
				continue;
			} else if (c == '/' && next == '*') {
				i = s.indexOf("*/", i + 2);
				if (i < 0) {
					errs.add("Unterminated comment at offset " + b);
					i = n;
				} else {
					i += 2;
				}
				continue;
			} else if (c == '\'' || c == '"') {
				i = skipQuoted(s, i, c, c == '\'' && backslashEscape == 1);
				if (i < 0) {
					errs.add((c == '\'' ? "Unterminated string literal" : "Unterminated quoted name")
							+ " at offset " + b);
					i = n;
					word = s.substring(c == '"' ? b + 1 : b);
				} else {
					word = (c == '"') ? s.substring(b + 1, i - 1) : s.substring(b, i);
				}
				if (c == '"')
					word = word.replace("\"\"", "\"");
			} else if (isWordChar(c)) {
				boolean number = Character.isDigit(c);
				while (i < n && (isWordChar(s.charAt(i)) || (number && s.charAt(i) == '.')))
					i++;
				word = s.substring(b, i);
			} else {
				i++;
				for (String op : OPERATORS)
					if (s.startsWith(op, b))
						i = b + op.length();
				word = s.substring(b, i);
			}
			words.add(word);
			pos.add(b - start);
		}
		addStatement(stmts, s.substring(start), words, pos);
		statements = stmts;
		errors = errs;
		return errs.size();
	}

	/** Number of statements found by the last parse. */
	public int getSqlNum() {
		return statements.size();
	}

	/** The DmdbConnection.SQL_TYPE_* code of statement n. */
	public int getSqlType(int n) {
		return statements.get(n).type;
	}

	public String getSql(int n) {
		return statements.get(n).sql;
	}

	public String[] getSqlWordList(int n) {
		return statements.get(n).words;
	}

	/** Offsets of the words of statement n in its text, parallel to getSqlWordList(n). */
	public int[] getSqlWordPos(int n) {
		return statements.get(n).pos;
	}

	public int getParseErrNum() {
		return errors.size();
	}

	public String getParseErrInfo(int n) {
		return errors.get(n);
	}

	/**
	 * Records raw as a statement unless it has no words. Positions are shifted to the trimmed
	 * text.
	 */
	private static void addStatement(List<Statement> stmts, String raw, List<String> words,
			List<Integer> pos) {
		if (words.isEmpty())
			return;
		int lead = 0;
		while (raw.charAt(lead) <= ' ')
			lead++;
		Statement st = new Statement();
		st.sql = raw.trim();
		st.words = words.toArray(new String[words.size()]);
		st.pos = new int[pos.size()];
		for (int k = 0; k < st.pos.length; k++)
			st.pos[k] = pos.get(k) - lead;
		Integer type = TYPES.get(st.words[0].toLowerCase(Locale.ENGLISH));
		st.type = (type == null) ? DmdbConnection.SQL_TYPE_UNKNOWN : type;
		stmts.add(st);
	}

	/**
	 * Returns the offset just past the closing quote of the literal or name opening at i, or -1
	 * if it is not closed. A doubled quote stands for one quote.
	 */
	private static int skipQuoted(String s, int i, char quote, boolean backslash) {
		int n = s.length();
		for (int j = i + 1; j < n; j++) {
			char c = s.charAt(j);
			if (backslash && c == '\\') {
				j++;
			} else if (c == quote) {
				if (j + 1 < n && s.charAt(j + 1) == quote)
					j++;
				else
					return j + 1;
			}
		}
		return -1;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}
}
