/*
 * Runs the app as a launcher would and prints what its screen shows. Each service is set up
 * through ServiceHost, the launcher activity is resolved from the manifest and brought through
 * setup, and idle then lets the player service bind and start. After that, the action bar title,
 * every list row, the playing title and the play or pause button are printed, and the window is
 * drawn into a PNG.
 */
package com.syravia.ajmal.adan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here: `mvn -q test -Dtest=Start`. Robolectric is the host. The launcher activity is
 * resolved from the manifest as a launcher does, taken through create, start, resume and visible,
 * and what its screen shows is printed; a picture of the window goes to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{

    @Test
    public void start() throws Exception
    {
        ServiceHost.install();
        // The package limit keeps the query to this app's own launcher entry.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; an app with no launcher activity fails here.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo;
        launch.setClassName(info.packageName, info.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch)
                .setup().get();
        // Without this idle, the player service would not yet be bound and the printed state would
        // be the screen's initial one.
        ServiceHost.idle();

        // The cast assumes that the launcher activity is Audio57356.
        Audio57356 screen = (Audio57356)activity;
        System.out.println("Action bar: " + screen.getSupportActionBar().getTitle());
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            System.out.println("Row " + i + ": " + texts(list.getAdapter().getView(i, null, list)));
        }
        System.out.println("Now playing: " + ((TextView)screen.findViewById(R.id.track_title)).getText());
        // The pause button is visible only while playing.
        System.out.println("Shows: " + (screen.findViewById(R.id.pause).getVisibility() == View.VISIBLE ? "pause" : "play"));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode is what makes this drawing produce real pixels.
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screenshot.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /**
     * Joins the non-empty texts of a view tree depth first with " | "; a row holding "A", an empty
     * view and "B" gives "A | B".
     */
    private static String texts(View view)
    {
        if (view instanceof TextView)
        {
            return ((TextView)view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
            {
                String child = texts(((ViewGroup)view).getChildAt(i));
                if (child.length() > 0)
                {
                    text.append(text.length() > 0 ? " | " : "").append(child);
                }
            }
        }
        return text.toString();
    }
}
