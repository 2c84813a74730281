/*
 * Groups upper and lower warning and critical limits with their enabled flags, all stored as
 * strings.
 */
package com.cytatix.model.sunrise;

public class SunriseThreshold {
    private String upperCriticalEnabled;
    private String lowerCriticalEnabled;
    private String upperWarningEnabled;
    private String lowerWarningEnabled;
    private String lowCritical;
    private String lowWarning;
    private String upWarning;
    private String upCritical;
}
