/*
 * Each hook has an empty default, so a subclass overrides only the callbacks and commands it cares
 * about.
 */
package com.meldefen.gamelib;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base class of every plugin: IGameActivity calls each hook on every registered plugin.
 * The defaults do nothing; executeCommand answers "false" when the command is not handled.
 */
public class IGameActivityPlugin {

	public void init(IGameActivity activity) {
	}

	public void OnCreateLayout(IGameActivity activity) {
	}

	public void OnContentViewSetted(IGameActivity activity) {
	}

	/**
	 * Answering false reports that this plugin did not use the back press.
	 */
	public boolean onBackPressed() {
		return false;
	}

	public void handleActivityMessage() {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(IGameActivity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * responcehandle is passed through for plugins that answer later rather than in the return
	 * value.
	 */
	public String executeCommand(String command, String responcehandle) {
		return "false";
	}
}
