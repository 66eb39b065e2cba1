package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CapabilityRegistry {
    /**
     * Each registered MIME type with the options it was registered with.
     */
    public final Map<String, Object> registered = new LinkedHashMap<>();

    public void register(List mimeTypes, Object options) {
        for (Object mimeType : mimeTypes) {
            registered.put((String) mimeType, options);
        }
    }
}
