// Stand-in for Google+ com.google.android.gms.plus.model.people.Person: the signed-in user's profile.
package com.google.android.gms.plus.model.people;

/**
 * The library's Person is an interface.
 */
public class Person {
	private final String mDisplayName;

	public Person(String displayName) {
		mDisplayName = displayName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}
}
