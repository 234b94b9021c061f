// Stand-in for the RenderScript support library's FieldPacker: packs no fields, as no kernel runs.
package android.support.v8.renderscript;

public class FieldPacker {
}
