package com.sybedex.core.views;

import android.view.View;
import android.widget.TextView;

/**
 * This interface is used as a view to display a user's profile details
 */

public interface IUserProfile {

    /**
     * load a profile view
     *
     */
    View loadProfileView(String userId);

    /**
     * fetch the user total views data that the user create
     */
    void fetchUserTotalViews(String userId);

    /**
     * load user profile
     */
    void loadUserProfile(String userId);

    /**
     * load user details into profile details
     */
    public void loadUserDetails(String userName, TextView userSummary);

    /**
     * load user followers count
     */
    public void loadUserFollowersCount(String userName);

    /**
     * load user following count
     */
    public void loadUserFollowingCount(String userName);

    /**
     * load followers page
     */
    public void loadFollowersPage(String profileUserName);

    /**
     * load following pages
     *
     */
    public void loadFollowingsPage(String profileUserName);
}
