// Stand-in for the RenderScript support library's ScriptC: it loads no bitcode.
package android.support.v8.renderscript;

public class ScriptC extends Script {
    protected ScriptC(RenderScript rs, String resourceName, byte[] bitcode32, byte[] bitcode64) {
    }
}
