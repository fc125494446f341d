/*
 * The README's start command: Robolectric, the app's host here, launches the manifest's launcher activity with the
 * stand-ins running and prints what the screen shows.
 */
package stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println(Host.launch().screen());
    }
}
