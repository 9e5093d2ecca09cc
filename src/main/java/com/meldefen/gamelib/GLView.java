/*
 * Accelerometer samples are kept under the view's lock until processEventsAcc hands the newest one
 * to the engine, from each frame when IGameActivity.bAsyncEvents is false. The renderer's
 * bHasDevice flag pairs each do_onDeviceCreated with at most one do_onDeviceDeleting, which
 * onPause and surfaceDestroyed queue onto the GL thread before the superclass tears the surface
 * down.
 */
package com.meldefen.gamelib;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The game's GL view: its renderer drives the engine's device and frames, and each touch reaches
 * the engine at once. The accelerometer's latest vector waits for processEventsAcc.
 */
public class GLView extends GLSurfaceView
{
	/** The engine's game is initialised once for the process, as do_main_header runs once. */
	private static boolean bGameInitialized = false;
	/**
	 * Shared with deviceDeleting, which clears its bHasDevice flag; both run on the GL thread.
	 */
	GameRenderer renderer = new GameRenderer();
	/** Runs on the GL thread before it gives up the surface and context: the engine lets its device go. */
	private final Runnable deviceDeleting = new Runnable()
	{
		public void run()
		{
			// Stops a second do_onDeviceDeleting when onPause and surfaceDestroyed both queue this
			// runnable, and skips it when no device was created.
			if(renderer.bHasDevice)
			{
				renderer.bHasDevice = false;
				NativeMethods.do_onDeviceDeleting();
			}
		}
	};
	private float accX, accY, accZ;
	private boolean bAccChanged = false;

	public GLView(Context context)
	{
		super(context);
		setRenderer(renderer);
	}

	public void dumpEvent(MotionEvent event)
	{
		// The action index names the pointer that went down or up; MOVE and CANCEL carry every
		// pointer, so those cases loop over all of them.
		int index = event.getActionIndex();
		switch(event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			NativeMethods.do_onTouchBegin(event.getPointerId(index), (int)event.getX(index), (int)event.getY(index));
			break;
		case MotionEvent.ACTION_MOVE:
			for(int n=0;n<event.getPointerCount();n++)
				NativeMethods.do_onTouchMoved(event.getPointerId(n), (int)event.getX(n), (int)event.getY(n));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			NativeMethods.do_onTouchEnded(event.getPointerId(index), (int)event.getX(index), (int)event.getY(index));
			break;
		// A cancel ends every pointer still down, so the engine is left with no open touch.
		case MotionEvent.ACTION_CANCEL:
			for(int n=0;n<event.getPointerCount();n++)
				NativeMethods.do_onTouchEnded(event.getPointerId(n), (int)event.getX(n), (int)event.getY(n));
			break;
		}
	}

	public synchronized void onAccelerometer(float x, float y, float z)
	{
		accX = x;
		accY = y;
		accZ = z;
		bAccChanged = true;
	}

	public void processEventsAcc()
	{
		float x, y, z;
		// Values are copied under the lock and the engine is called outside it, so onAccelerometer
		// never waits on native code; a newer sample overwrites an unread one.
		synchronized(this)
		{
			if(!bAccChanged)
				return;
			bAccChanged = false;
			x = accX;
			y = accY;
			z = accZ;
		}
		NativeMethods.do_onDeviceAccelerometer(x, y, z);
	}

	@Override
	public void onPause()
	{
		queueEvent(deviceDeleting);
		super.onPause();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		queueEvent(deviceDeleting);
		super.surfaceDestroyed(holder);
	}

	public void forcePresent()
	{
		// EGL's current display and surface are per thread, so this presents the game's surface
		// only when called on the GL thread.
		EGL14.eglSwapBuffers(EGL14.eglGetCurrentDisplay(), EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW));
	}

	class GameRenderer implements GLSurfaceView.Renderer
	{
		boolean bHasDevice = false;

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			NativeMethods.do_onDeviceCreated();
			bHasDevice = true;
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			NativeMethods.do_setWindowSize(width, height);
			// onSurfaceChanged runs again after every resize or surface recreation; the window
			// size is always passed on, but do_main_game_init runs only the first time.
			if(!bGameInitialized)
			{
				bGameInitialized = true;
				NativeMethods.do_main_game_init();
			}
		}

		@Override
		public void onDrawFrame(GL10 gl)
		{
			// Before rendering, each frame hands over at most one pending sample.
			if(!IGameActivity.bAsyncEvents)
				processEventsAcc();
			NativeMethods.do_render(0);
		}
	}
}
