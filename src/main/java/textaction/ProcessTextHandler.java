/*
 * Five-argument callback with two uses chosen by kind: kind 0 starts one resolved activity with an
 * explicit PROCESS_TEXT intent carrying the selected slice of text. Other kinds build a bitmask
 * from the caller's flags and either call m_2.c or take the V() branch. Arguments are untyped and
 * cast by position, so callers must pass them in the order each branch reads them.
 */
package textaction;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import f0.g_2;

import g5.a_2;
import g5.s_2;

import h0.m_2;

import j0.d_2;

import q2.l0_2;

import s0.n_2;
import s0.r;

import t4.l_2;

public final class ProcessTextHandler implements s_2 {
    public final int kind;
    public ProcessTextHandler(int kind) { this.kind = kind; }
    @Override
    public Object invoke(Object o1, Object o2, Object o3, Object o4, Object o5) {
        switch (this.kind) {
            case 0: {
                // Sends the selected text to the resolved activity via PROCESS_TEXT.
                Context ctx = (Context) o1;
                ResolveInfo info = (ResolveInfo) o2;
                boolean readOnly = (Boolean) o3;
                CharSequence charSequence = (CharSequence) o4;
                l0_2 range = (l0_2) o5;
                // Only the span bounded by l0_2.f and l0_2.e of range.a is sent, not the whole
                // char sequence.
                String text = charSequence.subSequence(
                        l0_2.f(range.a),
                        l0_2.e(range.a)).toString();
                Intent intent = new Intent()
                        .setAction("android.intent.action.PROCESS_TEXT")
                        .setType("text/plain")
                        .putExtra("android.intent.extra.PROCESS_TEXT_READONLY", readOnly);
                ActivityInfo activity = info.activityInfo;
                // Setting the class name makes the intent explicit, so only the activity named in
                // the ResolveInfo receives it, not any other handler of the action.
                intent = intent.setClassName(activity.packageName, activity.name);
                intent.putExtra("android.intent.extra.PROCESS_TEXT", text);
                ctx.startActivity(intent);
                return l_2.a;
            }
            default: {
                g_2 sess = (g_2) o1;
                d_2 state = (d_2) o2;
                a_2 action = (a_2) o3;
                n_2 composer = (n_2) o4;
                int flag = (Integer) o5;
                int bitmask = flag;
                // Each argument adds its pair of bits only when the caller left them clear; for
                // sess, flag bit 8 chooses h over f, and a true result adds 4 while false adds 2.
                if ((flag & 6) == 0) {
                    bitmask |= (((flag & 8) == 0)
                        ? ((r) composer).f(sess)
                        : ((r) composer).h(sess)) ? 4 : 2;
                }
                if ((flag & 48) == 0) {
                    bitmask |= (((flag & 64) == 0)
                        ? ((r) composer).f(state)
                        : ((r) composer).h(state)) ? 32 : 16;
                }
                if ((flag & 384) == 0) {
                    bitmask |= ((r) composer).h(action)
                        ? 256
                        : 128;
                }
                // The mask 1171 covers bits 1, 2, 16, 128 and 1024, so the test is false only when
                // bits 2, 16, 128 and 1024 are set and bit 1 is clear. For example, a flag of 1170
                // skips all three checks and gives false, while a flag of 0 never sets 1024 and
                // gives true.
                boolean shouldExecute = (bitmask & 1171) != 1170;
                r impl = (r) composer;
                if (impl.S(bitmask & 1, shouldExecute)) {
                    // The mask 1022 keeps bits 2 through 512 and drops bits 1 and 1024.
                    m_2.c(sess, state, action, impl, bitmask & 1022);
                } else {
                    impl.V();
                }
                return l_2.a;
            }
        }
    }
}
