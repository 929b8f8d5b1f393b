package hk.com.quaroren.client;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import hk.com.quaroren.client.business.constants.CfgConstant;

import java.util.concurrent.Callable;

import org.robolectric.Shadows;

import stubserver.StubServer;

/** The server replacement, started once on a free port of 127.0.0.1, with the app's server setting pointed at it. */
public final class TestServer {
    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer get() {
        if (server == null) {
            try {
                server = new StubServer();
                System.setProperty(CfgConstant.SERVER_PROPERTY, server.start(0));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** The server replacement with its store back at the seed, as each test starts. */
    public static StubServer fresh() throws Exception {
        get().store.reset();
        return get();
    }

    /** Runs the main looper until the condition holds, as the app's background replies arrive (10 s at most). */
    public static void settle(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The last verification code the server "sent" by SMS to the number, read from its log. */
    public static String smsCode(String number) {
        String code = null;
        for (String line : get().log()) {
            if (line.startsWith("SMS to ") && line.contains(" " + number + ":")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }
}
