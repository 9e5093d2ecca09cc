/*
 * An immutable value: the three final fields are set once in the constructor and read directly by
 * the code that checks the files.
 */
package com.meldefen.gamelib;

/**
 * An expansion file the activity checks: main or patch, the version code in its name, and its
 * size in bytes (-1 takes any size).
 */
public class XAPKFile
{
	public final boolean mIsMain;
	public final int mFileVersion;
	public final long mFileSize;

	public XAPKFile(boolean isMain, int fileVersion, long fileSize)
	{
		mIsMain = isMain;
		mFileVersion = fileVersion;
		mFileSize = fileSize;
	}
}
