/*
 * Shows a user's profile. The loader is chosen by whether the "userId" argument matches the
 * signed-in user: CurrentUserProfileViewLoader for one's own profile, and UserProfileViewLoader
 * otherwise. The chosen loader builds and returns the view. It is also kept so that total views,
 * followers and following counts are reloaded each time the page becomes visible to the user.
 */
package com.jalmerel.android.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.views.CurrentUserProfileViewLoader;
import com.jalmerel.android.views.UserProfileViewLoader;
import com.sybedex.core.api.Models.FragmentsMessaging;
import com.sybedex.core.views.IUserProfile;

import timber.log.Timber;

/**
 * The aggregator Logic for the User Profile Fragment
 * 
 */
public class ProfileFragment extends BaseSunnyFragment {

	private static String TAG = "ProfileFragment";

	String CUID;
	String userId;
	Activity context;
	IUserProfile userProfileViewLoader;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		fragmentsMessaging = (FragmentsMessaging) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CUID = FirebaseUtil.getCurrentUserId();
		context = getActivity();
		// A "userId" argument is required; if the Bundle or the value is missing, this line
		// throws.
		userId = getArguments().getString("userId").toString();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// If no user is signed in and CUID is null, equals returns false and the other-user loader
		// is used.
		if (userId.equals(CUID)) {
			userProfileViewLoader = new CurrentUserProfileViewLoader(this, inflater, baseParentId, CUID, fragmentsMessaging, isBaseFragment);
			// In this branch userId equals CUID, so either value names the same profile.
			return userProfileViewLoader.loadProfileView(CUID);

		} else {
			userProfileViewLoader = new UserProfileViewLoader(this, inflater, baseParentId, CUID, fragmentsMessaging, isBaseFragment);
			return userProfileViewLoader.loadProfileView(userId);

		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Consumes touches that no child handles, so they stay within this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Counts are reloaded each time the page becomes visible. This can run before
		// onCreateView, while the loader is still null; loadProfileView loads them then.
		if (isVisibleToUser && userProfileViewLoader != null) {
			Timber.d("fetchUserTotalViews on isVisibleToUser = " + Boolean.toString(isVisibleToUser));
			// All three fetches use the profile's userId, not the signed-in user's id.
			userProfileViewLoader.fetchUserTotalViews(userId);
			userProfileViewLoader.loadUserFollowersCount(userId);
			userProfileViewLoader.loadUserFollowingCount(userId);
		}
	}
}
