package com.syvorix.dectector;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
