/*
 * Holds integer resource ids for strings that other code refers to by name. The private
 * constructor stops instantiation, and the values must match the packaged resource table.
 */
package com.hihonor.ddmp.file;

public final class R$string {
    public static final int dfs_cancel = 2131558429;
    public static final int dfs_content = 2131558430;
    public static final int dfs_continue = 2131558431;
    public static final int dfs_title = 2131558432;
    public static final int local_device = 2131558434;
    public static final int service_conflict_more = 2131558436;
    public static final int service_conflict_one = 2131558437;
    public static final int service_conflict_two = 2131558438;

    private R$string() {
    }
}
