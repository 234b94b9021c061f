// Stand-in for the RenderScript compiler's output for the adjust script, whose source is not part
// of this code: the runtime stand-in loads no bitcode.
package ly.img.android;

class adjustBitCode {
    static byte[] getBitCode32() {
        return new byte[0];
    }

    static byte[] getBitCode64() {
        return new byte[0];
    }
}
