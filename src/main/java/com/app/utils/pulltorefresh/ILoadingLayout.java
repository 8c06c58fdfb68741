package com.app.utils.pulltorefresh;

/**
 * The texts of a loading layout (the pull header or the load-more footer).
 */
public interface ILoadingLayout {

    /**
     * The small second line, e.g. the time of the last update. Empty hides it.
     */
    void setLastUpdatedLabel(CharSequence label);

    /**
     * Shown while the user pulls, before the pull is far enough.
     */
    void setPullLabel(CharSequence pullLabel);

    /**
     * Shown while refreshing.
     */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * Shown once the pull is far enough that letting go starts a refresh.
     */
    void setReleaseLabel(CharSequence releaseLabel);
}
