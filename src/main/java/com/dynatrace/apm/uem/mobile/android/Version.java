/*
 * Exposes fixed build metadata through static getters. The string and date values are assigned
 * once in the static initializer, while the major, minor, revision and build numbers and the
 * isRuxit flag are returned as literals.
 */
package com.dynatrace.apm.uem.mobile.android;

import java.util.Date;

public class Version {
	private static Date buildDate;
	private static String mail;
	private static String home;
	private static String company;
	private static String buildTimeStamp;
	private static String copyright;
	private static String version;
	
	static {
		// The build date is an epoch-millisecond literal; getBuildDate hands out this one shared
		// Date instance, so a caller that mutates it changes what every later caller sees.
		buildDate 	= new Date(1490015129762L);
		mail 		= new String("${version.companymail}");
		home 		= new String("${version.companyURL}");
		company 	= new String("${version.company}");
		buildTimeStamp = new String("${TSTAMP}");
		copyright	= new String("${version.copyright}");
		version		= new String("6.3.22");
	}

	public static final Date getBuildDate() {
		return buildDate;
	}
	public static final boolean isRuxit() {
		return false;
	}
	public static final String getMail() {
		return mail;
	}
	public static final String getHome() {
		return home;
	}
	public static final int getRevision() {
		return 22;
	}
	public static final int getBuildNumber() {
		return 1015;
	}
	public static final int getMinor() {
		return 3;
	}
	/**
	 * Major, minor and revision are literals that are not parsed from the version string, so a
	 * change to one must be made to both to keep them consistent.
	 */
	public static final int getMajor() {
		return 6;
	}
	public static final String getCompany() {
		return company;
	}
	public static final String getBuildTimeStamp() {
		return buildTimeStamp;
	}
	public static final String getCopyright() {
		return copyright;
	}
	public static final String getVersion() {
		return version;
	}
}
