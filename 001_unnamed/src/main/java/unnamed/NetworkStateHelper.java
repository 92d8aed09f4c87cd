/*
 * Reads the device network state from the sprint.device.network system property and maps it to a
 * timeout: 120000 ms for EVDO, 30000 for IS2000, 10000 for ROAMING, and 0 for anything else.
 */
package unnamed;

public class NetworkStateHelper {
	public final int getTimeoutMillis() {
		final String systemState = com.sprintpcs.util.System.getSystemState("sprint.device.network");
		if ("EVDO".equals(systemState)) {
			return 120000;
		}
		if ("IS2000".equals(systemState)) {
			return 30000;
		}
		if ("ROAMING".equals(systemState)) {
			return 10000;
		}
		return 0;
	}

	public final String getNetworkState() {
		final String systemState = com.sprintpcs.util.System.getSystemState("sprint.device.network");
		return systemState;
	}
}
