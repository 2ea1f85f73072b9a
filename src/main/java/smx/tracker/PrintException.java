package smx.tracker;

/**
 * Reports a throwable that a driver thread caught and cannot pass on to a caller.
 */
public class PrintException {
	private PrintException() {
	}

	public static void print(Throwable t) {
		t.printStackTrace();
	}
}
