/*
 * Fills a menu with one entry per ResolveInfo returned by queryActivities, placed between two
 * f_2.b items. Each entry holds a ProcessTextInvoker that, when triggered, sends the text through
 * the shared kind-0 ProcessTextHandler.
 */
package textaction;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import f0.d_2;
import f0.f_2;

import q2.l0_2;

import java.util.List;

public abstract class ProcessTextMenu {

    public static final a0.b_2 queryActivities = new a0.b_2(14);
    /**
     * A single shared instance that every ProcessTextInvoker calls.
     */
    public static final ProcessTextHandler processTextHandler =
        new ProcessTextHandler(0);

    // Adds one entry per activity that can process the selected text, framed by separators.
    public static final void populateMenu(
        e0.a_2 menu,
        Context context,
        boolean readOnly,
        String text,
        long selection) {

        // Returns without touching the menu when l0_2.c is true for the selection or the text is
        // empty.
        if (l0_2.c(selection) || text.length() == 0) return;

        PackageManager pm = context.getPackageManager();
        List resolveInfos = (List) queryActivities.invoke(context);
        // Checked before the first separator is added, so an empty list leaves no separators
        // behind.
        if (resolveInfos.isEmpty()) return;

        menu.a.a(f_2.b);

        int size = resolveInfos.size();
        for (int i = 0; i < size; i++) {
            ResolveInfo info = (ResolveInfo) resolveInfos.get(i);
            // Ids follow list position; three activities give ids 0, 1 and 2 between the two
            // separators, five entries in all.
            f0.a_2 id = new f0.a_2(i);
            String label = info.loadLabel(pm).toString();

            // Each invoker gets the full text and the packed selection; the handler cuts out the
            // selected span only when it runs.
            ProcessTextInvoker invoker = new ProcessTextInvoker(
                context, info, readOnly, text, selection);
            menu.a.a(
                new d_2(id, label, 0, invoker));
        }

        menu.a.a(f_2.b);
    }
}
