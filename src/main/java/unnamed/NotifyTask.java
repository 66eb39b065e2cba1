package unnamed;

/**
 * Type 7 reports the Throwable in second to the AudioCallback in first. Type 6 reports the
 * amplitude of the AudioRecorder in first, as it is when the task runs, to the AudioCallback in
 * second.
 */
public final class NotifyTask implements Runnable {
    private final int type;
    private final Object first;
    private final Object second;

    public NotifyTask(int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        if (type == 7) {
            ((AudioCallback) first).onError((Throwable) second);
        } else {
            ((AudioCallback) second).onAmplitude(((AudioRecorder) first).amplitude);
        }
    }
}
