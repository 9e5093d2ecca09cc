// Stand-in for Google Analytics' StandardExceptionParser (Google Play services analytics): a short description of an exception.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {
	public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
	}

	/** "Name (@Class:method:line) {thread}" of the root cause and the frame where it was thrown. */
	public String getDescription(String threadName, Throwable t) {
		while (t.getCause() != null && t.getCause() != t)
			t = t.getCause();
		StringBuilder description = new StringBuilder(t.getClass().getSimpleName());
		StackTraceElement[] trace = t.getStackTrace();
		// Takes the top frame only; the library prefers a frame in the app's or the given
		// packages.
		if (trace.length > 0)
			description.append(" (@").append(trace[0].getClassName()).append(':').append(trace[0].getMethodName())
					.append(':').append(trace[0].getLineNumber()).append(')');
		return description.append(" {").append(threadName).append('}').toString();
	}
}
