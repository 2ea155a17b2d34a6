/*
 * Base of the Robolectric tests: each test gets a new Host, and after each test the host closes
 * the app and any centre the test opened is closed.
 */
package ixranor.driver.android;

import org.junit.After;

/** What the app's tests share: the host, the centre a test starts, and closing both after it. */
public abstract class AppTest {
	Host host = new Host();
	Host.Centre centre;

	@After
	public void close() throws Exception {
		host.close();
		// Tests that never open a centre leave this field null.
		if (centre != null) centre.close();
	}
}
