// Stand-in for Facebook SDK 3's com.facebook.model.GraphUser: the user a "me" request answers.
package com.facebook.model;

/**
 * A class here; in the SDK, GraphUser is an interface.
 */
public class GraphUser {
	final String id;
	final String firstName;

	public GraphUser(String id, String firstName) {
		this.id = id;
		this.firstName = firstName;
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}
}
