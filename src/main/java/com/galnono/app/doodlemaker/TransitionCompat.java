package com.galnono.app.doodlemaker;

import android.app.Activity;

import java.lang.reflect.Method;

public class TransitionCompat {
	// Stays null when the platform's Activity lacks the method
	public static Method overridePendingTransitionMethod;
	
	static {
		try {
			// Looked up once at class load as a public method taking two ints, so callers invoke
			// it reflectively.
			overridePendingTransitionMethod = Activity.class.getMethod("overridePendingTransition", new Class[] {Integer.TYPE, Integer.TYPE});
		} catch (NoSuchMethodException e) {}
	}
}
