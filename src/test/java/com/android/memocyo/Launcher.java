/*
 * Asks the package manager for the activities that answer a main launcher intent within this
 * package. It builds each one through Robolectric's full lifecycle, then prints a heading line and
 * every shown text view, found by a depth-first walk of that activity's window view tree.
 */
package com.android.memocyo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the app under Robolectric as the launcher does: each launcher entry of the manifest,
// with its label and the texts its screen shows. Run: mvn -q test -Dtest=Launcher
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.android.memocyo");
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            // asSubclass throws ClassCastException if the resolved class is not an Activity, which
            // fails the test instead of skipping the entry.
            Class<? extends Activity> type =
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // setup() drives the activity through create, start and resume and makes it visible,
            // so its views are attached and isShown can be true below.
            Activity activity = Robolectric.buildActivity(type).setup().get();
            System.out.println("== " + info.loadLabel(pm) + " (" + info.activityInfo.name + ")");
            print(activity.getWindow().getDecorView());
        }
    }

    private void print(View view) {
        // isShown also requires every ancestor to be visible, so texts inside hidden containers
        // are skipped; subclasses such as EditText and Button print too, under their simple class
        // name.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] "
                    + ((TextView) view).getText());
        }
        // Children are visited in index order, so the printed lines follow the layout's order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
