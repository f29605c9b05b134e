/*
 * Lists the playlist names stored on the device and, when a row is tapped, starts playing that
 * playlist's videos. The names live in one list created in onCreate and shared with the adapter.
 * onCreateView and setUserVisibleHint each clear that list, refill it from StorePlaylistsHelper
 * and notify the adapter. The fragment expects a "userId" argument, and it reports each resume to
 * analytics.
 */
package com.jalmerel.android.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmerel.android.R;
import com.jalmerel.android.adapters.PlayListsLibraryAdapter;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.views.FirebaseAnaliticsUtils;
import com.jalmerel.ontop.helpers.StorePlaylistsHelper;
import com.sybedex.core.api.Models.FragmentsMessaging;

import java.util.ArrayList;

public class MyLibraryFragment extends BaseSunnyFragment {

	private static String TAG = "ProfileFragment";

	String CUID;
	String userId;

	PlayListsLibraryAdapter playListsLibraryAdapter;
	ArrayList<String> playlistNames;
	Activity context;
	ListView playlistView;
	ArrayList<String> storePlaylists;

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
		// Arguments with a "userId" string are required here; with no arguments, getArguments()
		// returns null and this line throws.
		userId = getArguments().getString("userId");
		// Created once per fragment instance. The adapter holds this same list, so updates go
		// through clear and addAll followed by notifyDataSetChanged.
		playlistNames = new ArrayList<String>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup myView = (ViewGroup) inflater.inflate(R.layout.my_library_view, null);
		View backTo = myView.findViewById(R.id.back_from_section_top);
		backTo.setVisibility(View.VISIBLE);
		// The top bar is shown with its title set, but its back button is hidden.
		backTo.findViewById(R.id.back_from_section).setVisibility(View.INVISIBLE);
		((TextView) backTo.findViewById(R.id.section_name)).setText("My Library");
		playlistView = myView.findViewById(R.id.user_playlists);

		playListsLibraryAdapter = new PlayListsLibraryAdapter(context, playlistNames, iMusicMessaging);

		playlistView.setAdapter(playListsLibraryAdapter);

		playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes playlistNames, the list the adapter shows. That name is
				// used to read the playlist's videos, which are handed to serviceStartUp.
				iMusicMessaging.serviceStartUp(StorePlaylistsHelper.getPlaylistVideos(context, playlistNames.get(position)));
			}
		});

		// The list is filled anew, since a view made again keeps the names from onCreate's list.
		// If reading the stored names fails, the list stays empty and the library view still
		// loads.
		try {
			storePlaylists = StorePlaylistsHelper.getPlaylistNames(context);
			playlistNames.clear();
			playlistNames.addAll(storePlaylists);
			playListsLibraryAdapter.notifyDataSetChanged();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return myView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Consumes touches that no child handles, so they do not reach views beneath this
		// fragment.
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
		// The pager keeps this page alive, so playlists made since (from a song's menu or the
		// player's) are read again when the tab is opened.
		if (isVisibleToUser && playListsLibraryAdapter != null) {
			playlistNames.clear();
			playlistNames.addAll(StorePlaylistsHelper.getPlaylistNames(context));
			playListsLibraryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logs this screen to analytics under the class's simple name on every resume.
		FirebaseAnaliticsUtils.setCurrentScreen(context, getActivity(), this.getClass().getSimpleName());
	}
}
