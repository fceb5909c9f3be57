/*
 * Provides one process-wide instance that exposes two public, mutable string fields.
 */
package com.calvera.cidian;

public class AppSettings {

	private AppSettings() {
        // no instance
	}
	
    private static final AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

    public String firstValue = "";
    public String secondValue = "";
}
