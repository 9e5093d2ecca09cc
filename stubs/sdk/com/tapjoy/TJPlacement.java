// Stand-in for the Tapjoy SDK's TJPlacement: a request loads the placement's content, showContent
// shows it and the viewer's dismiss() closes it; events reach the listener on the main looper.
package com.tapjoy;

import android.content.Context;

public class TJPlacement
{
	/** The placement on screen, null when none is. */
	public static TJPlacement showing=null;
	
	final String name;
	final TJPlacementListener listener;
	boolean available=false;
	boolean ready=false;
	
	public TJPlacement(Context context, String name, TJPlacementListener listener)
	{
		this.name=name;
		this.listener=listener;
	}
	
	public String getName()
	{
		return name;
	}
	
	public boolean isContentAvailable()
	{
		return available;
	}
	
	public boolean isContentReady()
	{
		return ready;
	}
	
	/**
	 * This stub's request always succeeds, even when Tapjoy is not connected, and never calls
	 * onRequestFailure, whereas the SDK's requests can fail.
	 */
	public void requestContent()
	{
		final TJPlacement placement=this;
		Tapjoy.post(new Runnable()
		{
			public void run()
			{
				available=true;
				listener.onRequestSuccess(placement);
				ready=true;
				listener.onContentReady(placement);
			}
		});
	}
	
	public void showContent()
	{
		if(!ready)
			return;
		ready=false;
		available=false;
		showing=this;
		final TJPlacement placement=this;
		Tapjoy.post(new Runnable()
		{
			public void run()
			{
				listener.onContentShow(placement);
			}
		});
	}
	
	/** The viewer closes the placement on screen. */
	public static void dismiss()
	{
		final TJPlacement placement=showing;
		if(placement==null)
			return;
		showing=null;
		Tapjoy.post(new Runnable()
		{
			public void run()
			{
				placement.listener.onContentDismiss(placement);
			}
		});
	}
}
