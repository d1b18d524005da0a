package nc.benchtest.ui;

import junit.framework.TestCase;

/**
 * Test data: a benchmark test class of the kind the app server's bench module holds (JUnit 3
 * test* methods); the screen test puts it in the stand-in NC_HOME's bench jar.
 */
public class BenchSample extends TestCase {

	public void testSum() {
		assertEquals(4, 2 + 2);
	}

	public void testSleep() throws Exception {
		// Sleeps at least 20 ms, so this test takes a measurable time.
		Thread.sleep(20);
	}
}
