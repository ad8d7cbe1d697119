package datasync;

public final class DccResult {

    public int retCode;

    public String msg;

    public String ext;

    @Override
    public final String toString() {
        // ext passes through DataSyncLog.mask before printing. type and subCode always
        // print as 0.
        return "DccResult{"
                + "retCode="
                + retCode
                + ", msg='"
                + msg
                + '\''
                + ", type=0"
                + ", subCode=0"
                + ", ext='"
                + DataSyncLog.mask(ext)
                + '\''
                + '}';
    }
}
