/**
 * Stand-in for the support library's fragment transaction, over the platform's: a(i_2) removes,
 * a(int, i_2) adds into a container, a() commits.
 */
package w;

import android.app.FragmentTransaction;

public class B_2 {
    public final FragmentTransaction transaction;

    public B_2(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public B_2 a(i_2 fragment) {
        transaction.remove(fragment);
        return this;
    }

    public B_2 a(int containerId, i_2 fragment) {
        transaction.add(containerId, fragment);
        return this;
    }

    public int a() {
        return transaction.commit();
    }
}
