package devicemanager.listener;

import com.hihonor.devicemanager.Property;

public interface PropertyListener {

    /**
     * The changed property, with the id of its service and its own id.
     */
    void onPropertyChanged(Property property, String serviceId, String propertyId);

}
