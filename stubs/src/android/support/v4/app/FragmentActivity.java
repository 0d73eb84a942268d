// A small stand-in for the Android support library, written for this project (not the library's own code).
// The support FragmentActivity; everything it needs is in i.
package android.support.v4.app;

public class FragmentActivity extends i {
}
