// A small stand-in for the Android support library, written for this project (not the library's own code).
// The support FragmentManager: a wrapper over the platform's android.app.FragmentManager.
package android.support.v4.app;

public class FragmentManager {

    public static final int POP_BACK_STACK_INCLUSIVE = android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE;

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** Fragments reach the manager only through FragmentTransaction, so each is a Fragment. */
    public Fragment findFragmentByTag(String tag) {
        return (Fragment) manager.findFragmentByTag(tag);
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    /** Asynchronous, like the platform call. */
    public void popBackStack(String name, int flags) {
        manager.popBackStack(name, flags);
    }

    public boolean executePendingTransactions() {
        return manager.executePendingTransactions();
    }
}
