/*
 * Stand-in for the Sprint handset API class com.sprintpcs.util.Location. The code only probes that
 * the class exists (a Sprint handset); no member is called.
 */
package com.sprintpcs.util;

public class Location {
}
