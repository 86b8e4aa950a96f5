// Start example: runs the app the way its host does, under Robolectric (not the product's code).
package host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.arcotlogin.ArcotLoginActivity;
import com.lanvavel.swp.d2caccounts.arcotlogin.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the backend stand-in and the launcher activity, follows the activities the app starts and prints what the
 * screens show. Run: mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Host.boot();
        print(Host.launch(SplashActivity.class));
        Activity login = Host.follow(ArcotLoginActivity.class);
        if (login == null) {
            System.out.println("The login screen did not open.");
            return;
        }
        print(login);
    }

    /** Prints the screen's visible fields and buttons. */
    public static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("  [field] " + ((EditText) view).getHint() + ": " + ((EditText) view).getText());
        } else if (view instanceof Button) {
            System.out.println("  [button] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
