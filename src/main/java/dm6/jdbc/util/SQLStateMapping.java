package dm6.jdbc.util;

/** One DBError table entry: an error code, its SQLState and its message text. */
public class SQLStateMapping {
	public int err;
	public String SQLState;
	public String errInfo;

	public SQLStateMapping(int err, String SQLState, String errInfo) {
		this.err = err;
		this.SQLState = SQLState;
		this.errInfo = errInfo;
	}
}
