package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Keeps every event it is given, in order. */
public final class BufferedEventOutput implements EventOutput {
    public final List<Map> events = new ArrayList<>();

    public void success(Map event) {
        events.add(event);
    }
}
