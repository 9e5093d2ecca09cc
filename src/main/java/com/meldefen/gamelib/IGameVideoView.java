/*
 * Only the Context constructor exists, so this view is made in code rather than inflated from
 * layout XML.
 */
package com.meldefen.gamelib;

import android.content.Context;
import android.widget.VideoView;

/**
 * The VideoView that IGameActivity.playVideo shows over the game.
 */
public class IGameVideoView extends VideoView
{
	public IGameVideoView(Context context)
	{
		super(context);
	}
}
