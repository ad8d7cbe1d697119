/*
 * Stand-in for the platform's com.hihonor.android.util.NoExtAPIException (a system API no
 * registry serves): thrown where an extended platform API is not present.
 */
package com.hihonor.android.util;

public class NoExtAPIException extends RuntimeException {
}
