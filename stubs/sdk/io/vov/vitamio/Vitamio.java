// Stand-in for the Vitamio video player SDK (not served by any registry): there are no decoders to set up.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean isInitialized(Context context) {
        // Always true here, whereas Vitamio's returns false until its decoding libraries have been
        // set up.
        return true;
    }
}
