/*
 * BiFunction that takes a String key and a List, appends the stored Property to the list in place
 * and returns the same list; the list must be mutable.
 */
package app.devices.watch;

import com.hihonor.devicemanager.Property;

import java.util.List;
import java.util.function.BiFunction;

public final class PropertyAccumulator implements BiFunction {
    public final Property property;

    public PropertyAccumulator(Property property) {
        this.property = property;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object obj, Object obj2) {
        String key = (String) obj;
        List list = (List) obj2;
        list.add(this.property);
        return list;
    }
}
