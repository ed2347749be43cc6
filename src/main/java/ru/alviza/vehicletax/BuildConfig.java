package ru.alviza.vehicletax;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
