package unnamed;

/** The listener registered for one event flag. */
public final class EventInfo {
}
