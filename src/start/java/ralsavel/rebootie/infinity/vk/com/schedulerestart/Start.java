/*
 * Launches MainActivity in Robolectric and drains the main looper. It then walks the window's view
 * tree depth-first and prints each visible, non-empty text, indented two spaces, in layout order.
 */
package ralsavel.rebootie.infinity.vk.com.schedulerestart;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in Robolectric, its host here: launches MainActivity as Android does and prints
 * the texts of the visible views. Not a test: it asserts nothing, and `mvn test` does not run it.
 * Run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-thread work that setup() left queued and that is due now, so texts set by
        // those posts appear in the printout.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("MainActivity shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning here skips the whole subtree, which is fine because isShown is false for a
        // view whenever it or any ancestor is not visible.
        if (!view.isShown()) return;
        // Buttons and other TextView subclasses print as well; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
