/*
 * Two-state enum with constants IDEL and SYNCING and no other members.
 */
package com.hihonor.ddmp.data.communication;

public enum SyncStatus {
    IDEL,
    SYNCING
}
