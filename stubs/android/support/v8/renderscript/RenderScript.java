// Stand-in for the RenderScript support library: no machine here has its device runtime and no
// registry serves it. It holds the context and runs no kernels.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    final Context context;

    private RenderScript(Context context) {
        this.context = context;
    }

    public static RenderScript create(Context context) {
        return new RenderScript(context);
    }
}
