package com.quaratra.poker;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test that runs the app through AppHost against a fresh stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {
	protected AppHost host;

	@Before
	public void startHost() throws Exception {
		host = new AppHost();
	}

	@After
	public void stopHost() throws Exception {
		host.stop();
	}
}
