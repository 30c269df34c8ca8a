package dm6.jdbc.util;

/** An inclusive range of error codes sharing one SQLState. */
public class SQLStateRange {
	public int low;
	public int high;
	public String SQLState;

	public SQLStateRange(int low, int high, String SQLState) {
		this.low = low;
		this.high = high;
		this.SQLState = SQLState;
	}
}
