// Host stand-in: the part of Android's host that Robolectric leaves to the caller (not the product's code).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import host.keystore.AndroidKeyStoreProvider;

/**
 * Does what the device and the OS do for the app under Robolectric: starts the backend stand-in, registers the
 * device keystore, runs the main looper while the app's background work finishes, and starts the activities the
 * app asks for.
 */
public final class Host {

    /** How long a screen may take to answer, in milliseconds. */
    public static final long TIMEOUT = Long.getLong("host.timeout", 20000);

    /** The screens started in this JVM; boot() closes those a previous run left open. */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /** Condition waited for by {@link #waitFor}. */
    public interface Condition {
        boolean met() throws Exception;
    }

    private Host() {
    }

    /**
     * Closes the screens a previous run left open, starts the backend stand-in afresh from its data file and registers
     * an empty device keystore, as a new device and the servers are before the app runs.
     */
    public static void boot() {
        for (ActivityController<?> screen : STARTED) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed
            }
        }
        STARTED.clear();
        Backend.start().stop();
        Backend.start();
        AndroidKeyStoreProvider.install();
    }

    /** Runs the main looper until the condition holds; false when the time runs out first. */
    public static boolean waitFor(Condition condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.met()) {
                    return true;
                }
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            } catch (Exception e) {
                // not there yet
            }
        }
        return false;
    }

    /** Starts the launcher activity as the launcher does. */
    public static Activity launch(Class<? extends Activity> launcher) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), launcher);
        return start(Robolectric.buildActivity(launcher, intent));
    }

    /**
     * Waits until the app starts an activity of the given class and starts it, resumed; earlier start requests
     * of other classes are dropped. Returns null when none comes in time.
     */
    public static <T extends Activity> T follow(final Class<T> screen) {
        final Intent[] found = new Intent[1];
        boolean started = waitFor(new Condition() {
            @Override
            public boolean met() {
                Intent next;
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        return started ? start(Robolectric.buildActivity(screen, found[0])) : null;
    }

    /**
     * Closes the screens that called finish() and brings back the screen they covered, as the OS does: that screen,
     * the last one started that is still open, is stopped and started again, so it resumes. Returns it.
     */
    public static Activity closeFinished() {
        ActivityController<?> covered = null;
        for (ActivityController<?> screen : STARTED) {
            if (!screen.get().isFinishing()) {
                covered = screen;
            } else if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        return covered.pause().stop().restart().start().resume().get();
    }

    private static <T extends Activity> T start(ActivityController<T> screen) {
        STARTED.add(screen);
        return screen.setup().get();
    }
}
