/*
 * Pairs a Context with an upstream StreamSource; both fields are set once in the constructor.
 */
package unnamed;

import android.content.Context;

public final class DefaultStreamSource extends StreamSource {
    public final Context context;
    public final StreamSource upstream;

    public DefaultStreamSource(Context context, StreamSource upstream) {
        this.context = context;
        this.upstream = upstream;
    }
}
