// Stand-in for the RenderScript support library: no machine here has its device runtime and no
// registry serves it. It runs no kernels.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
