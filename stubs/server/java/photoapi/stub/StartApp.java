// Launcher for the README's start command: Android itself can't be had here, so Robolectric is the
// host. This starts the stand-in photo server, then does the launcher's part and no more: it
// resolves the manifest's MAIN/LAUNCHER activity and starts it, waits until the first page has
// loaded, prints what the screen shows and writes a screenshot PNG of the window, then stops.
// Run it with: mvn -B -q test -Dtest=StartApp -Dtest.output.toFile=false
package photoapi.stub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miriria.coc.tips.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        PhotoApiServer server = PhotoApiServer.startDefault();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

            RecyclerView list = activity.findViewById(R.id.listViewRecycle);
            View error = activity.findViewById(R.id.errorContent);
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end && error.getVisibility() != View.VISIBLE
                    && (list.getAdapter() == null || list.getChildCount() == 0)) {
                idle();
            }
            // A little longer, so that Glide can put the first pictures into the cards.
            for (int i = 0; i < 30; i++) {
                idle();
            }

            System.out.println("Launcher activity: " + launcher.getName());
            System.out.println("Toolbar: " + text(activity, R.id.toolbar_title));
            System.out.println("Tabs: " + text(activity, R.id.txtMapsMC) + " | " + text(activity, R.id.txtModsMC)
                    + " | " + text(activity, R.id.txtSkinsMC) + " | " + text(activity, R.id.txtTPacksMC)
                    + " | " + text(activity, R.id.txtGuideMC));
            System.out.println("Album: " + text(activity, R.id.txtAll));
            if (error.getVisibility() == View.VISIBLE) {
                System.out.println("The error panel shows: the server could not be reached.");
            }
            System.out.println("Items on the first page: " + (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()));
            for (int i = 0; i < list.getChildCount(); i++) {
                View card = list.getChildAt(i);
                System.out.println("  " + text(card, R.id.txtName) + " - votes " + text(card, R.id.txtVoteCount)
                        + ", views " + text(card, R.id.txtViewCount) + ", downloads " + text(card, R.id.txtDownloadCount));
            }

            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(50);
    }

    private static String text(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return view instanceof TextView ? String.valueOf(((TextView) view).getText()) : "-";
    }
}
