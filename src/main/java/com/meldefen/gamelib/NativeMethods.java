/*
 * Links the Java side with native game code: it declares native entry points for rendering,
 * lifecycle, input and commands, and offers static helpers that native code calls back into. The
 * helpers give a stdio-like read/seek/tell interface over a region of dataPackChannel that starts
 * at dataPackOffset and is dataPackSize bytes long. These three fields must be set before any
 * helper is used, and positions given to callers are relative to dataPackOffset. fcloseDataPack
 * closes the shared channel, so later helper calls hit the IOException paths. isConnected returns
 * a cached flag that a background thread refreshes, with at most one such thread at a time.
 */
package com.meldefen.gamelib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class NativeMethods {
    /**
     * Replaced on every successful freadDataPack; it holds only the most recent read.
     */
    public static MappedByteBuffer byteBuffer;
    public static FileChannel dataPackChannel;
    public static long dataPackOffset;
    public static long dataPackSize;
    final static boolean m_useAndroid = true;

    public final static Boolean bUseNative = true;

    static boolean bIsDNSReccordFound = false;
    static Thread testthread = null;
    static Object testthreadLock = new Object();

    static String[] check = {
            "google.com",
            "cnn.com",
            "apple.com",
            "microsoft.com"
    };
    static int index = 0;

    /**
     * Returns 1 when the active network is connected or connecting. Any null along the way,
     * including having no active network, raises NullPointerException and also gives 1.
     */
    public static int is_online_android(){
        boolean ret = true;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) IGameActivity.s_activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            ret = netInfo.isConnectedOrConnecting();
        }
        catch (NullPointerException e) {
            ret = true;
        }

        return (ret == true) ? 1 : 0;
    }

    native public static int is_online();
    native public static int do_render(int screen_block);
    public static native void do_main_game_init();
    public static native void do_main_header(String path);
    public static native void do_main_footer();

    public static native  void do_setWindowSize(int width, int height);
    public static native void do_onActivate(int bActive);
    public static native void do_onDeviceCreated();
    public static native void do_onDeviceDeleting();
    public static native void do_onDeviceAccelerometer(float x, float y, float z);
    public static native void do_onTouchBegin(int id,int x, int y);
    public static native void do_onTouchMoved(int id,int x, int y);
    public static native void do_onTouchEnded(int id,int x, int y);

    public static native String executeCommand(String command, byte[] args);

    public static void fopenDataPack() {
        try {
            // Rewinds to the first byte of the pack, not of the whole file.
            dataPackChannel.position(dataPackOffset);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static void fcloseDataPack() {
        try {
            dataPackChannel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }



    }
    public static int ftellDataPack() {
        int position = 0;
        try {
            // Example: offset 1000 and channel position 1250 give 250. Returns 0 if the position
            // cannot be read.
            position = (int) (dataPackChannel.position() - dataPackOffset);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return position ;
    }
    /**
     * The bytes come back through byteBuffer, not the return value. The position advances by
     * readsize from where it was before mapping, and readsize is returned as is. When the region
     * cannot be mapped, such as past the end of the file, nothing is read and 0 is returned.
     */
    public static int freadDataPack(int readsize) {
        int countReaded = readsize;
        long curPos = 0;
        try {
            curPos = dataPackChannel.position();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {

            // Maps from the current position; mapping does not move the channel position, which is
            // why it is advanced by hand below.
            byteBuffer = dataPackChannel.map(FileChannel.MapMode.READ_ONLY, dataPackChannel.position(), countReaded);

        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        // Asks the system to bring the mapped bytes into memory now rather than on first access.
        byteBuffer.load();
        try {
            dataPackChannel.position(curPos + countReaded);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return countReaded;
    }

    /**
     * fromWhere 0 counts from the pack start, 1 from the current position, and any other value
     * from the pack end. For example, offset 1000, size 500, SEEK_END with -20 gives absolute
     * 1480, which ftellDataPack reports as 480. Returns 0 on success and -1 on IOException. A
     * negative target raises IllegalArgumentException, which is not caught here.
     */
    public static int fseekDataPack(int offset, int fromWhere) {
        int reasult = 0;
        try {
            if(fromWhere == 0) {//SEEK_SET
                reasult = (int) dataPackChannel.position(dataPackOffset + offset).position();
            }
            else if(fromWhere == 1) {//SEEK_CUR
                reasult = (int) dataPackChannel.position(dataPackChannel.position() + offset).position();
            }
            else {//SEEK_END
                reasult = (int) dataPackChannel.position(dataPackSize + dataPackOffset + offset).position();
            }
            return 0;
        } catch (IOException e) {
            Log.e("GameLib", "fseekDataPack reasult" + reasult) ;
            e.printStackTrace();
        }
        return -1;
    }

    //--------------------------Interface for C++ code-----------------

    public static boolean isConnected(final Context context) {
        // The lock ensures a single checker thread; the flag is returned at once, so the first
        // call reports false before any check has finished.
        synchronized(testthreadLock){
            if (testthread == null) {
                testthread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long wtime = 1000*60;
                        try {
                            bIsDNSReccordFound = is_online_android() > 0;
                        } catch (UnsatisfiedLinkError _err) {
                            bIsDNSReccordFound = true;
                        }
                        if(!bIsDNSReccordFound) {
                            // When offline, the next check waits 3 s unless index equals
                            // check.length, in which case it waits 60 s; when online it waits 60
                            // s.
                            if(index == check.length)
                                wtime = 1000*60;
                            else
                                wtime = 3000;
                        }
                        try {
                            Thread.sleep(wtime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Clearing the reference lets the next call start a fresh check.
                        testthread = null;
                    }
                });
                testthread.start();
            }
        }
        return bIsDNSReccordFound;
    }

    /**
     * Any exception, including the NullPointerException raised when s_activity is null, yields
     * "False"; it is reported only when an activity exists.
     */
    public static String executeCommandJava(String command, String args) {
        String answer;
        try {
            answer = IGameActivity.s_activity.executeCommand(command, args);
        } catch (Exception e) {
            if(IGameActivity.s_activity != null)
             IGameActivity.s_activity.reportException(e);
            answer = "False";
        }
        return answer;
    }
}
