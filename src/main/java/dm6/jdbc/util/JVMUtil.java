package dm6.jdbc.util;

public class JVMUtil {
	/** True only on a 1.4 JVM. */
	public static boolean isJdk14 = "1.4".equals(System.getProperty("java.specification.version"));
}
