import com.zenrero.util.EgJNIUtil;
import com.zenrero.util.LogFileReader;

/**
 * Discovers the Processor instances of the host, reads their counters, then reads the lines of
 * the log file named on the command line. Run as the README says.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		EgJNIUtil util = new EgJNIUtil();
		String[] instances = EgJNIUtil.discoverInstances("Processor");
		String[] counters = {"% Processor Time", "% Idle Time"};
		// values[i][j] holds counter j of instance i, matching the order of the instances and
		// counters arrays.
		double[][] values = util.getCounterValue("Processor", instances, counters);
		for (int i = 0; i < instances.length; i++) {
			for (int j = 0; j < counters.length; j++) {
				System.out.println("\\Processor(" + instances[i] + ")\\" + counters[j] + " = " + values[i][j]);
			}
		}
		// Closes the counter query; any later getCounterValue on util opens a new one.
		util.stop();

		// args[0] must name the log file, or this line throws. Offset 0 reads from the start of
		// the file.
		LogFileReader reader = new LogFileReader(args[0], 0);
		for (Object line : reader.readAllLines()) {
			System.out.println(args[0] + ": " + line);
		}
		// After readAllLines, getFileSize is the offset to pass as the second argument next time,
		// so only lines added since are read.
		System.out.println("resume " + args[0] + " from offset " + reader.getFileSize());
	}
}
