// The start command's host: Robolectric stands in for the Android device and runs the app as a phone
// does from the launcher (AppApplication, then the manifest's launcher activity), with the stand-ins
// of stubs/; then the engine stand-in plays a script of engine commands through
// NativeMethods.executeCommandJava and prints each answer and what the Java side sent the engine.
package rush.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.meldefen.gamelib.NativeMethods;
import com.meldefen.googleplaygcmplugin.GooglePlayGCMPlugin;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {
    /** java -Dscript=FILE rush.host.Start; a script line is an engine command, optionally followed by " #HANDLE". */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // the phone has the Play Store; the game's push server runs on this machine
        PlayStore.install();
        EngineShadow.answer("g_apnServer", PushServer.start());
        Context context = RuntimeEnvironment.getApplication();
        // a GCM project number in place of AppApplication's placeholder, which GCM refuses
        GooglePlayGCMPlugin.SENDER_ID = System.getProperty("sender", "123456789012");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        settle();
        System.out.println("started " + launcher.getName());
        print(EngineShadow.calls);

        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("//"))
                continue;
            String command = line;
            String handle = null;
            int mark = line.lastIndexOf(" #");
            if (mark >= 0) {
                command = line.substring(0, mark);
                handle = line.substring(mark + 2);
            }
            int from = EngineShadow.calls.size();
            String answer = NativeMethods.executeCommandJava(command, handle);
            settle();
            System.out.println("> " + line);
            System.out.println("< " + answer);
            print(EngineShadow.calls.subList(from, EngineShadow.calls.size()));
        }
        System.out.println("push server registrations: " + PushServer.registered);
        PushServer.stop();
    }

    /** Runs the main looper while background work (downloads, servers) comes back to it. */
    private static void settle() throws Exception {
        for (int n = 0; n < 10; n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            StartedServices.run();
            Thread.sleep(20);
        }
    }

    private static void print(List<String> calls) {
        for (String call : calls)
            System.out.println("  engine: " + call);
    }
}
