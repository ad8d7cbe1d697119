package devicemanager.listener;

import com.hihonor.devicemanager.Property;

public interface PropertyListener {

    /**
     * Old and new values arrive as strings, next to the property.
     */
    void onPropertyChanged(Property property, String oldValue, String newValue);

}
