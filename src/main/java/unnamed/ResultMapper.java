package unnamed;

import java.util.function.Function;

/** Maps a delivered intent to the result code -1. */
public final class ResultMapper implements Function<PendingTask, Object> {
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(PendingTask delivered) {
        return -1;
    }
}
