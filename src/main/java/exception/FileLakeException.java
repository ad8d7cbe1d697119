/*
 * Checked exception, so callers must catch or declare it; message optional.
 */
package exception;

/**
 * 文件湖业务异常
 */
public class FileLakeException extends Exception {
    public FileLakeException() {
        super();
    }

    public FileLakeException(String message) {
        super(message);
    }
}
