package stubs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs each test against the app as the start runs it: the server stand-in up and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {
    protected AppHost host;

    @Before
    public void startHost() throws Exception {
        host = new AppHost();
    }

    @After
    public void stopHost() {
        host.stop();
    }
}
