import com.cyrarex.lz.recollection.utils.PrefixGroupRegex;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Puts the regexes given as arguments into a PrefixGroupRegex with ids 1, 2, 3..., then prints
 * each line of standard input with what match returns: the id set, or null.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		PrefixGroupRegex regexes = new PrefixGroupRegex();
		for (int i = 0; i < args.length; i++) {
			// Ids start at 1, so the nth argument gets id n; match gives null for a line that no
			// regex matches.
			regexes.put(args[i], i + 1);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			System.out.println(line + "\t" + regexes.match(line));
		}
	}
}
