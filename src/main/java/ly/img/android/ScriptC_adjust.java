/*
 * Wraps a RenderScript script loaded from the "adjust" resource, with setters and getters for its
 * global variables and launchers for two kernels. Each setter pushes its value into the script
 * with setVar at a fixed slot index, then mirrors it in a Java field, so getters return the last
 * value set from Java and never read back from the script. The kernels get no input allocation of
 * their own, so source data can reach them only through the exported globals such as
 * rsAllocationIn.
 */
package ly.img.android;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

/**
 * @hide
 */
public class ScriptC_adjust extends ScriptC {
    private static final String __rs_resource_name = "adjust";
    // Constructor
    public  ScriptC_adjust(RenderScript rs) {
        // The resource name and both bitcode variants go to ScriptC, which loads the one matching
        // the device's pointer width.
        super(rs,
              __rs_resource_name,
              adjustBitCode.getBitCode32(),
              adjustBitCode.getBitCode64());
        // These assignments update only the Java-side mirrors, not the script, so getters return
        // these defaults until the matching setter is called.
        __ALLOCATION = Element.ALLOCATION(rs);
        mExportVar_xDim = 0;
        __I32 = Element.I32(rs);
        mExportVar_yDim = 0;
        mExportVar_clarityValue = 256;
        mExportVar_shadowsValue = 1.0F;
        __F32 = Element.F32(rs);
        mExportVar_highlightsValue = 0.0F;
        __U8_4 = Element.U8_4(rs);
    }

    /**
     * The cached Element objects are used for type checks; __U8_4 is the element every kernel
     * launcher requires of its output.
     */
    private Element __ALLOCATION;
    private Element __I32;
    private Element __F32;
    private Element __U8_4;
    private FieldPacker __rs_fp_ALLOCATION;
    private FieldPacker __rs_fp_I32;
    private FieldPacker __rs_fp_F32;
    /**
     * Each index is the slot that setVar and createFieldID address for the field declared just
     * below it.
     */
    private static final int mExportVarIdx_rsAllocationIn = 0;
    private Allocation mExportVar_rsAllocationIn;
    private static final int mExportVarIdx_rsAllocationOut = 1;
    private Allocation mExportVar_rsAllocationOut;
    private static final int mExportVarIdx_xDim = 2;
    private int mExportVar_xDim;
    private static final int mExportVarIdx_yDim = 3;
    private int mExportVar_yDim;
    private static final int mExportVarIdx_clarityValue = 4;
    private int mExportVar_clarityValue;
    private static final int mExportVarIdx_shadowsValue = 5;
    private float mExportVar_shadowsValue;
    private static final int mExportVarIdx_highlightsValue = 6;
    private float mExportVar_highlightsValue;
    /**
     * Synchronized, so the script update and the mirror assignment happen as one step when several
     * threads call setters.
     */
    public synchronized void set_rsAllocationIn(Allocation v) {
        setVar(mExportVarIdx_rsAllocationIn, v);
        mExportVar_rsAllocationIn = v;
    }

    public Allocation get_rsAllocationIn() {
        return mExportVar_rsAllocationIn;
    }

    /**
     * Passing null for the Element lets createFieldID build the id from the slot index alone.
     */
    public Script.FieldID getFieldID_rsAllocationIn() {
        return createFieldID(mExportVarIdx_rsAllocationIn, null);
    }

    public synchronized void set_rsAllocationOut(Allocation v) {
        setVar(mExportVarIdx_rsAllocationOut, v);
        mExportVar_rsAllocationOut = v;
    }

    public Allocation get_rsAllocationOut() {
        return mExportVar_rsAllocationOut;
    }

    public Script.FieldID getFieldID_rsAllocationOut() {
        return createFieldID(mExportVarIdx_rsAllocationOut, null);
    }

    /**
     * xDim and yDim, like the other scalars, go to the script only through these setters; the
     * kernel launchers never pass dimensions themselves.
     */
    public synchronized void set_xDim(int v) {
        setVar(mExportVarIdx_xDim, v);
        mExportVar_xDim = v;
    }

    public int get_xDim() {
        return mExportVar_xDim;
    }

    public Script.FieldID getFieldID_xDim() {
        return createFieldID(mExportVarIdx_xDim, null);
    }

    public synchronized void set_yDim(int v) {
        setVar(mExportVarIdx_yDim, v);
        mExportVar_yDim = v;
    }

    public int get_yDim() {
        return mExportVar_yDim;
    }

    public Script.FieldID getFieldID_yDim() {
        return createFieldID(mExportVarIdx_yDim, null);
    }

    public synchronized void set_clarityValue(int v) {
        setVar(mExportVarIdx_clarityValue, v);
        mExportVar_clarityValue = v;
    }

    public int get_clarityValue() {
        return mExportVar_clarityValue;
    }

    public Script.FieldID getFieldID_clarityValue() {
        return createFieldID(mExportVarIdx_clarityValue, null);
    }

    public synchronized void set_shadowsValue(float v) {
        setVar(mExportVarIdx_shadowsValue, v);
        mExportVar_shadowsValue = v;
    }

    public float get_shadowsValue() {
        return mExportVar_shadowsValue;
    }

    public Script.FieldID getFieldID_shadowsValue() {
        return createFieldID(mExportVarIdx_shadowsValue, null);
    }

    public synchronized void set_highlightsValue(float v) {
        setVar(mExportVarIdx_highlightsValue, v);
        mExportVar_highlightsValue = v;
    }

    public float get_highlightsValue() {
        return mExportVar_highlightsValue;
    }

    public Script.FieldID getFieldID_highlightsValue() {
        return createFieldID(mExportVarIdx_highlightsValue, null);
    }

    /**
     * The kernel slot for clarity is 1 and for highlightAndShadow is 2; these must stay distinct
     * from each other.
     */
    private final static int mExportForEachIdx_clarity = 1;
    public Script.KernelID getKernelID_clarity() {
        return createKernelID(mExportForEachIdx_clarity, 58, null, null);
    }

    /**
     * Passing null launch options covers every cell of aout.
     */
    public void forEach_clarity(Allocation aout) {
        forEach_clarity(aout, null);
    }

    /**
     * The output must hold four unsigned bytes per cell, as an RGBA_8888 bitmap allocation does;
     * anything else throws RSRuntimeException before launching.
     */
    public void forEach_clarity(Allocation aout, Script.LaunchOptions sc) {
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // The input and user data are both null, so the kernel sees only aout and the script's
        // globals.
        forEach(mExportForEachIdx_clarity, (Allocation) null, aout, null, sc);
    }

    private final static int mExportForEachIdx_highlightAndShadow = 2;
    public Script.KernelID getKernelID_highlightAndShadow() {
        return createKernelID(mExportForEachIdx_highlightAndShadow, 58, null, null);
    }

    public void forEach_highlightAndShadow(Allocation aout) {
        forEach_highlightAndShadow(aout, null);
    }

    /**
     * Uses the same U8_4 check and null-input launch as forEach_clarity, but runs kernel slot 2.
     */
    public void forEach_highlightAndShadow(Allocation aout, Script.LaunchOptions sc) {
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_highlightAndShadow, (Allocation) null, aout, null, sc);
    }

}
