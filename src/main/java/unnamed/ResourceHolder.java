/*
 * Bundles an executor, a task source, a resource store and two delay policies into one immutable
 * holder, with a shared logger.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class ResourceHolder {
    /**
     * The logger is named after ServiceProbe, not this class, so its output is filed under that
     * class's name.
     */
    public static final Logger logger = Logger.getLogger(ServiceProbe.class.getName());

    public final Executor executor;

    public final TaskSource taskSource;

    public final ResourceStore resourceStore;

    public final DelayPolicy delayPolicy;

    /**
     * A second DelayPolicy kept apart from delayPolicy; the two can be set independently.
     */
    public final DelayPolicy secondaryDelayPolicy;

    /**
     * Stores each dependency as given, with no null checks.
     */
    public ResourceHolder(Executor executor, TaskSource taskSource, ResourceStore resourceStore, DelayPolicy delayPolicy, DelayPolicy secondaryDelayPolicy) {
        this.executor = executor;
        this.taskSource = taskSource;
        this.resourceStore = resourceStore;
        this.delayPolicy = delayPolicy;
        this.secondaryDelayPolicy = secondaryDelayPolicy;
    }
}
