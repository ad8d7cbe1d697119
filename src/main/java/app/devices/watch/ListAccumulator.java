/*
 * BiFunction that takes a String key and a List, appends the stored element to that list and
 * returns the same list. Kind 0 treats the element as a Property; any other kind casts it to
 * Event, so a kind that does not match the element fails with ClassCastException.
 */
package app.devices.watch;

import com.hihonor.devicemanager.Event;
import com.hihonor.devicemanager.Property;
import galvodor.DeepCloneable;

import java.util.List;
import java.util.function.BiFunction;

public final class ListAccumulator implements BiFunction {
    public final int kind;
    public final DeepCloneable element;

    public ListAccumulator(DeepCloneable element, int kind) {
        this.kind = kind;
        this.element = element;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object obj, Object obj2) {
        int i = this.kind;
        DeepCloneable deepCloneable = this.element;
        switch (i) {
            case 0: {
                Property property = (Property) deepCloneable;
                String key = (String) obj;
                List list = (List) obj2;
                // The list is changed in place, so the caller's list gains the element as well as
                // getting it back.
                list.add(property);
                return list;
            }
            default: {
                Event event = (Event) deepCloneable;
                String key = (String) obj;
                List list = (List) obj2;
                list.add(event);
                return list;
            }
        }
    }
}
