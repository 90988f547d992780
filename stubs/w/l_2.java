/**
 * Stand-in for the support library's fragment manager, over the platform's: a() begins a
 * transaction.
 */
package w;

import android.app.FragmentManager;

public class l_2 {
    public final FragmentManager manager;

    public l_2(FragmentManager manager) {
        this.manager = manager;
    }

    public B_2 a() {
        return new B_2(manager.beginTransaction());
    }
}
