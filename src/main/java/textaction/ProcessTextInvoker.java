/*
 * One-argument callback that captures a context, a resolved activity, a read-only flag, the text
 * and a packed selection. On each call it wraps the selection in an l0_2, passes everything to the
 * shared ProcessTextMenu.processTextHandler, and then closes the g_2 it received.
 */
package textaction;

import android.content.Context;
import android.content.pm.ResolveInfo;

import f0.g_2;

import g5.l_2;

import q2.l0_2;

public final class ProcessTextInvoker implements l_2 {
    public final Context    context;
    public final ResolveInfo info;
    public final boolean    readOnly;
    public final String     text;
    public final long       selection;

    public ProcessTextInvoker(
        Context context,
        ResolveInfo info,
        boolean readOnly,
        String text,
        long selection) {
        this.context   = context;
        this.info      = info;
        this.readOnly  = readOnly;
        this.text      = text;
        this.selection = selection;
    }

    @Override
    public Object invoke(Object receiver) {
        g_2 session = (g_2) receiver;
        l0_2 range = new l0_2(selection);
        ProcessTextMenu.processTextHandler.invoke(
            context, info, readOnly, text, range);
        // Runs only after the handler returns; if the handler throws, this step is skipped.
        session.close();
        return t4.l_2.a;
    }
}
