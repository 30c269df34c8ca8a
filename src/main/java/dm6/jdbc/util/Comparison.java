package dm6.jdbc.util;

public class Comparison {
	/** Returns the 0-based index of the first occurrence of pattern in src, or -1. */
	public static int getIndexOfByteArray(byte[] pattern, byte[] src) {
		for (int i = 0; i + pattern.length <= src.length; i++) {
			int j = 0;
			while (j < pattern.length && src[i + j] == pattern[j])
				j++;
			if (j == pattern.length)
				return i;
		}
		return -1;
	}
}
