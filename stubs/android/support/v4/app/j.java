package android.support.v4.app;

import a.b.e.Z;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's fragment base: hands on to the framework fragment. It is an
 * android.app.DialogFragment, which acts as a plain fragment when added to a container and as a
 * dialog when shown (see android.support.design.widget.q). The framework callbacks call the
 * app's overrides of the short names, whose super calls reach the framework again.
 */
public class j extends DialogFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onDestroyView() {
        N();
    }

    /** onDestroyView */
    public void N() {
        super.onDestroyView();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        e(outState);
    }

    /** onSaveInstanceState */
    public void e(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        a(hidden);
    }

    /** onHiddenChanged */
    public void a(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /** getContext */
    public final Context o() {
        return getContext();
    }

    /** getActivity */
    public final Activity h() {
        return getActivity();
    }

    /** getFragmentManager */
    public final p t() {
        final android.app.FragmentManager manager = getFragmentManager();
        return manager == null ? null : new p(manager);
    }

    /** setArguments */
    public void m(Bundle args) {
        setArguments(args);
    }

    /** getArguments */
    public final Bundle m() {
        return getArguments();
    }

    /** getString with format arguments */
    public final String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    /** setEnterTransition */
    public void a(Object transition) {
        setEnterTransition(((Z) transition).t);
    }

    /** setReturnTransition */
    public void b(Object transition) {
        setReturnTransition(((Z) transition).t);
    }

    /** setReenterTransition */
    public void c(Object transition) {
        setReenterTransition(((Z) transition).t);
    }

    /** setExitTransition */
    public void d(Object transition) {
        setExitTransition(((Z) transition).t);
    }

    /** setAllowEnterTransitionOverlap */
    public void f(boolean allow) {
        setAllowEnterTransitionOverlap(allow);
    }

    /** setAllowReturnTransitionOverlap */
    public void g(boolean allow) {
        setAllowReturnTransitionOverlap(allow);
    }

    /** postponeEnterTransition */
    public void ca() {
        postponeEnterTransition();
    }

    /** startPostponedEnterTransition */
    public void ea() {
        startPostponedEnterTransition();
    }
}
