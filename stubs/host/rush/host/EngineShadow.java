// Stand-in for libGAME, the game's native C++ engine: a Robolectric shadow of NativeMethods
// (named in robolectric.properties) that answers the engine commands from a table filled from the
// data pack and records every call that the Java side makes to the engine.
package rush.host;

import com.meldefen.gamelib.GLView;
import com.meldefen.gamelib.IBackupAgent;
import com.meldefen.gamelib.IGameActivity;
import com.meldefen.gamelib.NativeMethods;

import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeMethods.class)
public class EngineShadow {
    /** Every call to the engine in order: a command as its text, a native call as its name and arguments. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    static final Map<String, String> table = new HashMap<>();
    static final Map<String, String> globals = new HashMap<>();

    /** Sets a table entry (a cvar, a string id or a command's answer); set before the start, it stands over the data pack's. */
    public static void answer(String key, String value) {
        table.put(key, value);
    }

    /** The calls recorded so far that start with prefix. */
    public static List<String> sent(String prefix) {
        List<String> found = new ArrayList<>();
        for (String call : calls) {
            if (call.startsWith(prefix))
                found.add(call);
        }
        return found;
    }

    /** A new process with a new engine: each test calls it first (Robolectric keeps statics between tests). */
    public static void reset() {
        calls.clear();
        table.clear();
        globals.clear();
        IBackupAgent.filesToBackup.clear();
        IGameActivity.s_activity = null;
        try {
            for (Field field : new Field[] {IGameActivity.class.getDeclaredField("bNativeInitialized"),
                    IGameActivity.class.getDeclaredField("onDestroyClearNative"), GLView.class.getDeclaredField("bGameInitialized")}) {
                field.setAccessible(true);
                field.setBoolean(null, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name);
        for (Object arg : args)
            call.append(' ').append(arg);
        calls.add(call.toString());
    }

    @Implementation
    protected static String executeCommand(String command, byte[] args) {
        calls.add(command);
        String[] words = command.split(" ", 3);
        switch (words[0]) {
            case "setGlobalVariable":
                if (words.length > 1)
                    globals.put(words[1], words.length > 2 ? words[2] : "");
                return "";
            case "getGlobalVariable":
                return words.length > 1 ? globals.getOrDefault(words[1], "") : "";
            case "getCVar":
                if (words.length < 2)
                    return "";
                return table.getOrDefault(words[1], words.length > 2 ? words[2] : "");
            case "getString":
                return words.length > 1 ? table.getOrDefault(words[1], words[1]) : "";
            default:
                return table.getOrDefault(command, "");
        }
    }

    /** Reads the data pack through NativeMethods' data-pack calls, as the engine does, then gathers the saves in path. */
    @Implementation
    protected static void do_main_header(String path) {
        record("do_main_header", path);
        NativeMethods.fopenDataPack();
        NativeMethods.fseekDataPack(0, 2);
        int size = NativeMethods.ftellDataPack();
        NativeMethods.fseekDataPack(0, 0);
        byte[] bytes = new byte[size];
        NativeMethods.freadDataPack(size);
        NativeMethods.byteBuffer.get(bytes);
        NativeMethods.fcloseDataPack();
        for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
            String[] entry = line.trim().split(" ", 2);
            if (entry[0].length() > 0)
                table.putIfAbsent(entry[0], entry.length > 1 ? entry[1] : "");
        }
        IBackupAgent.recurseDirSav(path);
    }

    @Implementation
    protected static int is_online() {
        record("is_online");
        return 1;
    }

    @Implementation
    protected static int do_render(int screen_block) {
        record("do_render", screen_block);
        return 0;
    }

    @Implementation
    protected static void do_main_game_init() {
        record("do_main_game_init");
    }

    @Implementation
    protected static void do_main_footer() {
        record("do_main_footer");
    }

    @Implementation
    protected static void do_setWindowSize(int width, int height) {
        record("do_setWindowSize", width, height);
    }

    @Implementation
    protected static void do_onActivate(int bActive) {
        record("do_onActivate", bActive);
    }

    @Implementation
    protected static void do_onDeviceCreated() {
        record("do_onDeviceCreated");
    }

    @Implementation
    protected static void do_onDeviceDeleting() {
        record("do_onDeviceDeleting");
    }

    @Implementation
    protected static void do_onDeviceAccelerometer(float x, float y, float z) {
        record("do_onDeviceAccelerometer", x, y, z);
    }

    @Implementation
    protected static void do_onTouchBegin(int id, int x, int y) {
        record("do_onTouchBegin", id, x, y);
    }

    @Implementation
    protected static void do_onTouchMoved(int id, int x, int y) {
        record("do_onTouchMoved", id, x, y);
    }

    @Implementation
    protected static void do_onTouchEnded(int id, int x, int y) {
        record("do_onTouchEnded", id, x, y);
    }
}
