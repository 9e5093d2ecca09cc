/*
 * Robolectric test that IBackupAgent backs up the save files found when the activity starts. Of
 * the two files created in the files directory, only slot1.sav lands in
 * IBackupAgent.filesToBackup, as an absolute path. The backup agent named in the manifest then
 * registers a helper under FILES_BACKUP_KEY, and reflection reads the names that helper got, to
 * check that they point at the same file.
 */
package com.meldefen.gamelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.backup.BackupHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import rush.host.EngineShadow;
import ua.com.solrinor.rush.AppActivity;

@RunWith(RobolectricTestRunner.class)
public class IBackupAgentTest {
	@Before
	public void newEngine() {
		EngineShadow.reset();
	}

	@Test
	public void savesGatheredAtStartAreBackedUpFromTheFilesDirectory() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File save = new File(app.getFilesDir(), "slot1.sav");
		// The files must exist before the activity is set up, since the list is gathered at start.
		assertTrue(save.createNewFile());
		assertTrue(new File(app.getFilesDir(), "notes.txt").createNewFile());
		Robolectric.buildActivity(AppActivity.class).setup();
		assertEquals(Arrays.asList(save.getAbsolutePath()), IBackupAgent.filesToBackup);
		assertEquals(IBackupAgent.class.getName(), app.getApplicationInfo().backupAgentName);

		IBackupAgent agent = Robolectric.setupBackupAgent(IBackupAgent.class);
		Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
		// mHelpers and mFiles are private fields, read by reflection because the dispatcher and
		// helper expose no getters for them.
		String[] files = ReflectionHelpers.getField(helpers.get(IBackupAgent.FILES_BACKUP_KEY), "mFiles");
		// FileBackupHelper takes names relative to the files directory
		assertEquals(1, files.length);
		assertTrue(new File(agent.getFilesDir(), files[0]).equals(save));
	}
}
