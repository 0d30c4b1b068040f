package me.twig.twigme.interfaces;

/**
 * A page of a pager that is told when it is left and when it is shown again.
 */
public interface FragmentLifecycle {
    void onPauseFragment();

    void onResumeFragment();
}
