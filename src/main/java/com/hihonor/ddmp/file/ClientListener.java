/*
 * Declares an interface with no methods, so implementing it adds nothing.
 */
package com.hihonor.ddmp.file;

public interface ClientListener {
}
