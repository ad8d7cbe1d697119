/*
 * Appends one element to a StringBuilder. A non-null transform takes precedence and its result is
 * appended. Otherwise CharSequences and null are appended as character sequences, a Character as
 * one char, and anything else through String.valueOf.
 */
package text.append;

import java.io.IOException;

import functions.OneArgFunction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ValueAppender {

    public static final void appendValue(@NotNull StringBuilder builder, Object element, @Nullable OneArgFunction transform) throws IOException {
        if (transform != null) {
            // The transform's result must be a CharSequence, or this cast fails with
            // ClassCastException.
            builder.append((CharSequence) transform.invoke(element));
            return;
        }
        if (!(element == null ? true : element instanceof CharSequence)) {
            if (element instanceof Character) {
                builder.append(((Character) element).charValue());
                return;
            } else {
                builder.append(String.valueOf(element));
                return;
            }
        }
        // A null element reaches this line; StringBuilder.append with a null CharSequence writes
        // the four characters null.
        builder.append((CharSequence) element);
    }
}
