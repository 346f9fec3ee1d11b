package com.quasalio.divination;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): mvn -q test -Dtest=StartApp [-Dlink=qiyun://...]. Starts the stub
 * server, then the app as the system does: the launcher's intent, or with -Dlink the VIEW intent
 * delivered to the activity whose filter matches it, following the activities it starts. Lets the
 * splash pass, writes a PNG of the window to start.png in the build directory and prints the
 * visible texts. Not named *Test, so plain mvn test skips it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("stub server: " + TestEnv.start());
        String link = System.getProperty("link");
        Intent intent;
        if (TextUtils.isEmpty(link)) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        }
        Activity top = null;
        while (intent != null) {
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (target == null) {
                throw new IllegalStateException("no activity takes " + intent);
            }
            System.out.println("-> " + target.activityInfo.name + " " + intent);
            Activity activity = Robolectric.buildActivity(
                    Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            settle();
            if (!activity.isFinishing()) {
                top = activity;
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
        if (top == null) {
            throw new IllegalStateException("no activity stays open");
        }
        settle();
        View window = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("java.io.tmpdir"), "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + top.getClass().getName() + ", " + png.getAbsolutePath());
        printTexts(window);
    }

    /** 4 s of app time (the splash takes 2.5), with the background jobs' answers let in. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())
                && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
