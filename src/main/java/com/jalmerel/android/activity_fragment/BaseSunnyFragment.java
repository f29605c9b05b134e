/*
 * Base fragment for the app's screens: it reads its container id from its arguments, opens child
 * screens on top of itself, and checks or requests runtime permissions. In onAttach it casts the
 * host activity to two messaging interfaces, and every add method casts it to MainActivity, so the
 * host must be all three. Each add method builds a new fragment, copies baseParentId into its
 * arguments, adds it (not replace) to a container, pushes a named back-stack entry, and then calls
 * lockToCurrentFragment on the host. The permission helpers return false when a permission is
 * missing and fire a request at the same moment, so the grant arrives later through the fragment's
 * permission result callback.
 */
package com.jalmerel.android.activity_fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.jalmerel.android.api.firebase.FirebaseCommonCalls;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.flow.IMusicMessaging;
import com.jalmerel.android.flow.NewPostUploadTask;
import com.jalmerel.android.views.AddFriendsFragment;
import com.jalmerel.android.views.SettingsFragment;
import com.jalmerel.android.views.SingleChatHolderFragment;
import com.sybedex.core.api.Models.ChatWrapper;
import com.sybedex.core.api.Models.FragmentsMessaging;
import com.sybedex.core.api.Models.User;
import com.sybedex.core.api.callbacks.IChat;
import com.sybedex.core.api.callbacks.IUpdateLocation;
import com.sybedex.core.flow.EditorCompletionCallBack;
import com.sybedex.core.flow.IOnBack;
import com.sybedex.core.flow.LocationHandler;
import com.sybedex.core.flow.ShareCompletionCallBack;
import com.sybedex.core.flow.models.PostCreationData;

import java.util.Locale;

import timber.log.Timber;

public class BaseSunnyFragment extends Fragment implements IOnBack {
    IMusicMessaging iMusicMessaging;
    FragmentsMessaging fragmentsMessaging;
    /**
     * Container view id read from the arguments in onCreate. Passed on to each child fragment so
     * the whole chain of screens stays in one container. It is 0 when the key is missing.
     */
    int baseParentId;
    /**
     * Read from arguments in onCreate. Only addSearchFragmentToBackStack sets it to true for the
     * child it creates.
     */
    boolean isBaseFragment = false;
    /**
     * Request codes passed to requestPermissions. 101 is used for location and for the recording
     * set; 102 is used for a camera-only request. A subclass tells the answers apart by these
     * codes.
     */
    int SUNNY_APP_PERMISSIONS_REQUEST = 101;
    int SUNNY_APP_CAMERA_PERMISSIONS_REQUEST = 102;
    int SUNNY_APP_CAMERA_MAIN_PERMISSIONS_REQUEST = 103;
    /**
     * Standard Android runtime permission names, checked with ContextCompat and requested with
     * requestPermissions.
     */
    String permission_write_external = "android.permission.WRITE_EXTERNAL_STORAGE";
    String permission_audio = "android.permission.RECORD_AUDIO";
    String permission_camera = "android.permission.CAMERA";
    String permission_get_access_fine_location = "android.permission.ACCESS_FINE_LOCATION";

    public BaseSunnyFragment() {

    }

    public int getBaseParentId() {
        return baseParentId;
    }

    @Override
    public void onAttach(Context context) {
        // The host activity must implement both FragmentsMessaging and IMusicMessaging, or these
        // casts throw ClassCastException when the fragment attaches.
        super.onAttach(context);
        fragmentsMessaging = (FragmentsMessaging) getActivity();
        iMusicMessaging = (IMusicMessaging) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created; with no Bundle, getArguments() is
        // null and this line throws. Missing keys give 0 and false.
        baseParentId = getArguments().getInt("baseParentId");
        isBaseFragment = getArguments().getBoolean("isBaseFragment");
    }

    /**
     * Opens a profile for userId in frameId, not in baseParentId. The new fragment still gets
     * baseParentId so it can open further screens in the shared container.
     */
    public void addProfileFragmentToBackStack(int frameId, String userId) {
        Fragment profileFragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putInt("baseParentId", baseParentId);
        profileFragment.setArguments(args);
        // commitAllowingStateLoss also commits after the activity has saved its state, where
        // commit would throw; the transaction can then be lost if the activity is restored.
        // Because add is used, the current fragment stays in the container under the new one until
        // back is pressed.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(frameId,
                        profileFragment).addToBackStack("profile").commitAllowingStateLoss();
        ((MainActivity) getActivity()).lockToCurrentFragment();
    }

    /**
     * The post data and completion callback are passed by setters, not through the Bundle, so they
     * are not in the arguments and are not restored with them.
     */
    public void addShareFragment(int frameId, PostCreationData postCreationData, ShareCompletionCallBack shareCompletionCallBack) {
        ShareFragment fragment = new ShareFragment();
        fragment.setPostCreationData(postCreationData);
        fragment.setShareCompletionCallBack(shareCompletionCallBack);
        Bundle args = new Bundle();
        args.putInt("baseParentId", baseParentId);
        fragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(frameId,
                        fragment).addToBackStack("share").commitAllowingStateLoss();
        ((MainActivity) getActivity()).lockToCurrentFragment();
    }

    /**
     * With no camera permission, this asks for it directly under code 102 and adds nothing in this
     * call. Only with the permission already held is the chat camera opened, with the MESSAGE_POST
     * type tag, the user id and the chat callback.
     */
    public void addChatCameraFragment(int frameId, String CUID, IChat iChat) {
        if (!isPermissionGrantedForCamera()) {
            loadCameraPermissions();
        } else {
            ChatCameraFragment fragment = new ChatCameraFragment();
            fragment.setPostCreationData(NewPostUploadTask.PostType.MESSAGE_POST.toString(), CUID, iChat);
            Bundle args = new Bundle();
            args.putInt("baseParentId", getBaseParentId());
            fragment.setArguments(args);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(frameId,
                            fragment).addToBackStack("chatcamera").commitAllowingStateLoss();
            ((MainActivity) getActivity()).lockToCurrentFragment();
        }
    }

    /**
     * Unlike the chat camera, a missing permission first shows an explanation dialog, whose Ok
     * button makes the request. In either case no camera fragment is added in this call.
     */
    public void addMainCameraFragment(int frameId, PostCreationData postCreationData) {
        if (!isPermissionGrantedForCamera()) {
            openDialogCameraPermissions();
        } else {
            MainCameraFragment cameraFragment = new MainCameraFragment();
            Bundle args = new Bundle();
            args.putInt("baseParentId", baseParentId);
            cameraFragment.setPostCreationData(postCreationData);
            cameraFragment.setArguments(args);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(frameId,
                            cameraFragment).addToBackStack("maincamera").commitAllowingStateLoss();
            ((MainActivity) getActivity()).lockToCurrentFragment();
        }
    }

    /**
     * Adds the editor in containerId under the back-stack name "editor"; the chat version below
     * differs only in fragment class and entry name.
     */
    public void addEditorFragmentToBackStack(int containerId, PostCreationData postCreationData, EditorCompletionCallBack editorCompletionCallBack) {
        EditorFragment editorFragment = new EditorFragment();
        editorFragment.setPostCreationData(postCreationData);
        editorFragment.setEditorCompletionCallBack(editorCompletionCallBack);
        Bundle args = new Bundle();
        args.putInt("baseParentId", baseParentId);
        editorFragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(containerId,
                        editorFragment).addToBackStack("editor").commitAllowingStateLoss();
        ((MainActivity) getActivity()).lockToCurrentFragment();
    }

    public void addChatEditorFragmentToBackStack(int containerId, PostCreationData postCreationData, EditorCompletionCallBack editorCompletionCallBack) {
        EditorFragmentChat editorFragment = new EditorFragmentChat();
        editorFragment.setPostCreationData(postCreationData);
        editorFragment.setEditorCompletionCallBack(editorCompletionCallBack);
        Bundle args = new Bundle();
        args.putInt("baseParentId", baseParentId);
        editorFragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(containerId,
                        editorFragment).addToBackStack("editor_chat").commitAllowingStateLoss();
        ((MainActivity) getActivity()).lockToCurrentFragment();

    }

    /**
     * Uses baseParentId as the container. The chat wrapper must be non-null, because its user data
     * is read before anything else.
     */
    public void addSingleChatFragmentToBackStack(String CUID, ChatWrapper chatWrapper, IChat iChat) {
        SingleChatHolderFragment singleChatHolderFragment = new SingleChatHolderFragment();
        singleChatHolderFragment.setUserMinimalData(chatWrapper.getUserMinimalData());
        singleChatHolderFragment.setIChat(iChat);
        singleChatHolderFragment.setCurrentChatWrapper(chatWrapper);
        Bundle args = new Bundle();
        args.putString("CUID", CUID);
        args.putInt("baseParentId", baseParentId);
        singleChatHolderFragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(baseParentId,
                        singleChatHolderFragment).addToBackStack("single_chat").commitAllowingStateLoss();
        ((MainActivity) getActivity()).lockToCurrentFragment();
    }

    /**
     * The search, popular items, subject results and settings screens all open in baseParentId and
     * forward CUID under the "CUID" key.
     */
    public void addFriendSearchFragmentToBackStack(String CUID) {
        Fragment searchFriends = new AddFriendsFragment();
        Bundle args = new Bundle();
        args.putString("CUID", CUID);
        args.putInt("baseParentId", baseParentId);
        searchFriends.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(baseParentId,
                        searchFriends).addToBackStack("search").commitAllowingStateLoss();
        ((MainActivity) getActivity()).lockToCurrentFragment();
    }

    public void addMostPopularItemsFragmentToBackStack(String CUID, String regionCode) {
        Fragment mostPopularSearchItemsFragment = new MostPopularSearchItemsFragment();
        Bundle args = new Bundle();
        args.putString("CUID", CUID);
        args.putInt("baseParentId", baseParentId);
        // The region code is stored under "codeRegion" and the subject below under "query".
        args.putString("codeRegion", regionCode);
        mostPopularSearchItemsFragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(baseParentId,
                        mostPopularSearchItemsFragment).addToBackStack("best_countries").commitAllowingStateLoss();
        ((MainActivity) getActivity()).lockToCurrentFragment();
    }

    public void addSearchResultItemsFragmentToBackStack(String CUID, String subject) {
        Fragment searchResultItemsFragment = new SubjectResultItemsFragment();
        Bundle args = new Bundle();
        args.putString("CUID", CUID);
        args.putInt("baseParentId", baseParentId);
        args.putString("query", subject);
        searchResultItemsFragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(baseParentId,
                        searchResultItemsFragment).addToBackStack("search_items_fragment").commitAllowingStateLoss();
        ((MainActivity) getActivity()).lockToCurrentFragment();
    }

    /**
     * Marks the new search screen as a base fragment and passes the user id under "userId" rather
     * than "CUID".
     */
    public void addSearchFragmentToBackStack(String CUID) {
        Fragment newSearchFragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("userId", CUID);
        args.putInt("baseParentId", baseParentId);
        args.putBoolean("isBaseFragment", true);
        newSearchFragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(baseParentId,
                        newSearchFragment).addToBackStack("search_fragment").commitAllowingStateLoss();
        ((MainActivity) getActivity()).lockToCurrentFragment();
    }

    public void addSettingsFragmentToBackStack(String CUID) {
        Fragment settingsFragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString("CUID", CUID);
        args.putInt("baseParentId", baseParentId);
        settingsFragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(baseParentId,
                        settingsFragment).addToBackStack("settings").commitAllowingStateLoss();
        ((MainActivity) getActivity()).lockToCurrentFragment();
    }

    /**
     * Not a pure check: when the permission is missing, loadLocationPermissions also starts a
     * request and this returns false.
     */
    public boolean isPermissionGrantedForLocation() {
        return loadLocationPermissions();
    }

    /**
     * Checks fine location; if it is not granted, requests it under code 101 and returns false
     * straight away, before the user answers. It returns true only when the permission is already
     * held.
     */
    private boolean loadLocationPermissions() {
        if (ContextCompat.checkSelfPermission(getContext(),
                permission_get_access_fine_location) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    permission_get_access_fine_location)) {
                requestPermissions(
                        new String[]{permission_get_access_fine_location},
                        SUNNY_APP_PERMISSIONS_REQUEST);

            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(
                        new String[]{permission_get_access_fine_location},
                        SUNNY_APP_PERMISSIONS_REQUEST);
            }
            return false;
        }
        return true;
    }

    /**
     * Does nothing unless location permission is already held at call time; otherwise the call
     * only starts the permission request. Each call builds a new LocationHandler and listener.
     */
    public void loadLocationDialogIfNeeded() {
        if (isPermissionGrantedForLocation()) {
            new LocationHandler(getActivity()).loadLocationListener(new IUpdateLocation() {
                @Override
                public void onUpdateLocation(User.Location location) {
                    // Each location update is written for whichever user is signed in when the
                    // update arrives.
                    String userId = FirebaseUtil.getCurrentUserId();
                    FirebaseCommonCalls.setUserLocation(userId, location);
                }
            });
            // Changes the JVM-wide default locale for the whole process, not just this fragment,
            // right after the listener is registered.
            Locale.setDefault(Locale.CANADA);
        }
    }

    /**
     * Checks only and never requests; compare loadCameraPermissions.
     */
    public boolean isPermissionGrantedForCamera() {
        if (ContextCompat.checkSelfPermission(getContext(),
                permission_camera) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public boolean isPermissionGrantedForRecording() {
        return loadExternalAndAudioPermissions();
    }

    /**
     * Recording counts as granted only when storage write, audio and camera are all held. If any
     * one is missing, all three are requested together under code 101 and false is returned.
     */
    private boolean loadExternalAndAudioPermissions() {
        if (ContextCompat.checkSelfPermission(getContext(),
                permission_write_external) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(),
                permission_audio) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getContext(),
                        permission_camera) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    permission_write_external)) {
                requestPermissions(
                        new String[]{permission_write_external, permission_audio, permission_camera},
                        SUNNY_APP_PERMISSIONS_REQUEST);

            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(
                        new String[]{permission_write_external, permission_audio, permission_camera},
                        SUNNY_APP_PERMISSIONS_REQUEST);
            }
            return false;
        }
        return true;
    }

    /**
     * Requests only the camera, under code 102, with no check of whether it is already granted.
     */
    private void loadCameraPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                permission_camera)) {
            requestPermissions(
                    new String[]{permission_camera},
                    SUNNY_APP_CAMERA_PERMISSIONS_REQUEST);

        } else {
            // No explanation needed, we can request the permission.
            requestPermissions(
                    new String[]{permission_camera},
                    SUNNY_APP_CAMERA_PERMISSIONS_REQUEST);
        }
    }

    @Override
    public boolean onBackPressed() {
        Timber.d("onBackPressed fragment : " + getClass());
        return true;
    }

    /**
     * The dialog can be dismissed; Ok starts the camera request, and "No, Thanks" just cancels
     * with no request.
     */
    public void openDialogCameraPermissions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setMessage("Our Social Player require camera access");
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        loadCameraPermissions();
                    }
                });

        builder.setNegativeButton("No, Thanks",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
