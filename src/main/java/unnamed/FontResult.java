package unnamed;

import android.graphics.Typeface;

/** Result 0 is success; any other value is the failure reason. */
public final class FontResult {
    public final int result;
    public final Typeface typeface;

    public FontResult(int result, Typeface typeface) {
        this.result = result;
        this.typeface = typeface;
    }
}
