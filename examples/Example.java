/*
 * Example for README.md: connects with DriverManager to a running server (the stand-in, see
 * README.md "Stand-in server"), creates a table, inserts rows with parameters, queries and
 * prints them. Run from the project directory: java -cp target/classes examples/Example.java
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class Example {
	public static void main(String[] args) throws Exception {
		Class.forName("dm6.jdbc.driver.DmDriver");
		try (Connection c = DriverManager.getConnection("jdbc:dm://localhost:12345/TESTDB", "SYSDBA", "SYSDBA");
				Statement s = c.createStatement()) {
			s.execute("create table EXAMPLE(ID int, NAME varchar(20))");
			try (PreparedStatement ps = c.prepareStatement("insert into EXAMPLE values(?, ?)")) {
				String[] names = { "one", "two", "three" };
				for (int i = 0; i < names.length; i++) {
					ps.setInt(1, i + 1);
					ps.setString(2, names[i]);
					ps.executeUpdate();
				}
			}
			try (ResultSet rs = s.executeQuery("select ID, NAME from EXAMPLE order by ID")) {
				while (rs.next())
					System.out.println(rs.getInt(1) + " " + rs.getString(2));
			}
			s.execute("drop table EXAMPLE");
		}
	}
}
