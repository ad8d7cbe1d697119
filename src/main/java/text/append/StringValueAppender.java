/*
 * Adds nothing to BaseValueAppender; all of its behavior is inherited.
 */
package text.append;

public class StringValueAppender extends BaseValueAppender {
}
