// A small stand-in for the Android support library, written for this project (not the library's own code).
// h is the support Fragment under its shrunk member names, which most screens of the app use.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Each lifecycle step has two names. The platform calls the real one (onResume), which calls the
 * short one (o); the short one ends in the platform's own implementation (super.onResume). A
 * screen may override either name and call its super: every step still runs exactly once and
 * reaches android.app.Fragment, which records that super was called.
 */
public class h extends Fragment {

    @Override
    public void onAttach(Context context) {
        a(context);
    }

    /** onAttach(Context) */
    public void a(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        d(savedInstanceState);
    }

    /** onActivityCreated */
    public void d(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        o();
    }

    /** onResume */
    public void o() {
        super.onResume();
    }

    @Override
    public void onPause() {
        p();
    }

    /** onPause */
    public void p() {
        super.onPause();
    }

    @Override
    public void onStop() {
        q();
    }

    /** onStop */
    public void q() {
        super.onStop();
    }

    /** getActivity: the host is always an i (FragmentActivity). */
    public i h() {
        return (i) getActivity();
    }

    /** getContext */
    public Context g() {
        return getContext();
    }

    /** getResources */
    public Resources i() {
        return getResources();
    }

    /** getView */
    public View n() {
        return getView();
    }

    /** getString */
    public String a(int resId) {
        return getString(resId);
    }

    /** getString with format arguments */
    public String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    /** startActivity */
    public void a(Intent intent) {
        startActivity(intent);
    }
}
