package com.meldefen.gamelib;

import android.app.Application;

/**
 * The game's Application: a game's own Application extends it and sets IGameActivity's static
 * settings in its constructor.
 */
public class IGameApplication extends Application {
}
