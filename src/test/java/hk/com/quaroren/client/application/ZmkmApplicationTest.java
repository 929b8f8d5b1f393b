/*
 * Checks under Robolectric that the application created from the manifest is a ZmkmApplication and
 * that the shared ImageLoader has already been initialised by the time a test runs.
 */
package hk.com.quaroren.client.application;

import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZmkmApplicationTest {

    @Test
    public void manifestApplicationIsCreatedAndInitialisesTheImageLoader() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZmkmApplication);
        assertTrue(ImageLoader.getInstance().isInited());
    }
}
