/*
 * Lets the signed-in user pick a new avatar from the camera or the gallery, preview it, and upload
 * it. Tapping the avatar opens a single-choice dialog. OK builds a CameraImagePicker or an
 * ImagePicker whose callback passes the chosen image's path to onPhotoReturned, which stores it in
 * avatarPath and shows it. The picker's result comes back through onActivityResult, which hands
 * the Intent to the matching picker. The confirm button uploads avatarPath through
 * UserNetworkManager. The outcome arrives as an AvatarWasUploadedEvent, which the fragment only
 * receives between onStart and onStop.
 */
package com.jallevan.Quantofa.Fragments.Profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Events.User.AvatarWasUploadedEvent;
import com.jallevan.Quantofa.Fragments.Error.ErrorFragment;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.Libraries.UserNetworkManager;
import com.jallevan.Quantofa.Models.User;
import com.jallevan.Quantofa.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kbeanie.multipicker.api.CacheLocation;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChangeAvatarFragment extends Fragment {
    /**
     * Kept in a field so onActivityResult can submit the camera result to the same instance that
     * launched the capture.
     */
    private CameraImagePicker cameraImagePicker;
    UserNetworkManager userNetworkManager;
    /**
     * Gallery counterpart of cameraImagePicker, kept for the same reason.
     */
    private ImagePicker imagePicker;
    /**
     * The empty string means no image has been chosen yet; the confirm button refuses to upload in
     * that state.
     */
    private String avatarPath = "";
    /**
     * Index into the dialog items: 0 is the camera and 1 is the phone gallery. It persists between
     * dialog openings, so the dialog preselects the last choice.
     */
    private int locationSelection = 0;
    private int picker=0;
    private Tracker mTracker;
    private CircleImageView avatar;
    private AppCompatButton btnConfirm;

    public static ChangeAvatarFragment newInstance() {
        ChangeAvatarFragment fragment = new ChangeAvatarFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reaches the application through the static MainActivity.mainActivity, so that activity
        // must already be set when this fragment is created.
        Quantofa application = (Quantofa) MainActivity.mainActivity.getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_avatar, container, false);
        MainActivity.mainActivity.setTitle("Modifica profilo");
        avatar = (CircleImageView) view.findViewById(R.id.changeAvatarFragmentAvatarImage);
        btnConfirm = (AppCompatButton)view.findViewById(R.id.changeAvatarFragmentConfirmButton);
        // Disk and memory caching are both turned off, so the avatar is fetched again each time
        // instead of being served from a cache that could hold an older image.
        Glide.with(MainActivity.mainActivity).load(PreferencesManager.getInstance().getUser().getAvatarURL()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).fitCenter().centerCrop().into(avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.mainActivity);

                CharSequence[] items = new CharSequence[]{"Fotocamera", "Telefono"};
                // The tapped index is written immediately, because the positive button's listener
                // does not receive the selection and reads locationSelection instead.
                adb.setSingleChoiceItems(items, locationSelection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        locationSelection = which;
                    }
                });
                adb.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 ("Fotocamera") launches the camera; any other index launches the
                        // gallery picker.
                        if(locationSelection==0){
                            cameraImagePicker = new CameraImagePicker(MainActivity.mainActivity);
                            cameraImagePicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
                            cameraImagePicker.setImagePickerCallback(new ImagePickerCallback() {
                                @Override
                                public void onImagesChosen(List<ChosenImage> images) {
                                    // Only the first chosen image's original file path is used.
                                    onPhotoReturned(images.get(0).getOriginalPath());
                                }

                                @Override
                                public void onError(String message) {
                                    Toast.makeText(MainActivity.mainActivity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                }
                            });
                            // pickImage only launches the external screen; the chosen image
                            // arrives later through onActivityResult and submit.
                            cameraImagePicker.pickImage();
                            picker=0;
                        }else{
                            imagePicker = new ImagePicker(MainActivity.mainActivity);
                            imagePicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
                            imagePicker.setImagePickerCallback(new ImagePickerCallback() {
                                @Override
                                public void onImagesChosen(List<ChosenImage> images) {
                                    onPhotoReturned(images.get(0).getOriginalPath());
                                }

                                @Override
                                public void onError(String message) {
                                    Toast.makeText(MainActivity.mainActivity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                }
                            });
                            imagePicker.pickImage();
                            picker=1;
                        }

                    }
                });
                adb.setTitle("Avatar");
                adb.show();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploads only once onPhotoReturned has set a path; otherwise a toast asks for an
                // avatar.
                if(!avatarPath.equals("")){
                    userNetworkManager = new UserNetworkManager(MainActivity.mainActivity);
                    // The outcome is not returned here; it reaches onAvatarWasUploadedEvent
                    // through the EventBus.
                    userNetworkManager.uploadAvatar(avatarPath);
                }else{
                    Toast.makeText(MainActivity.mainActivity,getString(R.string.avatar_not_specified),Toast.LENGTH_LONG).show();
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mTracker.setScreenName("Profilo - Cambio Avatar");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // EventBus throws if an already registered subscriber is registered again, so the check
        // keeps repeated onStart calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // After this, an upload that finishes while the fragment is stopped delivers its event to
        // no handler in this fragment.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, so avatarPath and the preview keep their previous
        // values.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                // The field is null when this instance did not launch the pick, for example after
                // the fragment was recreated. A picker with the same callback is built before
                // submit.
                if(imagePicker == null) {
                    imagePicker = new ImagePicker(MainActivity.mainActivity);
                    imagePicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
                    imagePicker.setImagePickerCallback(new ImagePickerCallback() {
                        @Override
                        public void onImagesChosen(List<ChosenImage> images) {
                            onPhotoReturned(images.get(0).getOriginalPath());
                        }

                        @Override
                        public void onError(String message) {
                            Toast.makeText(MainActivity.mainActivity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // submit lets the library process the returned Intent and then call onImagesChosen
                // or onError on the callback set above.
                imagePicker.submit(data);
            } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                if(cameraImagePicker==null) {
                    cameraImagePicker = new CameraImagePicker(MainActivity.mainActivity);
                    cameraImagePicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
                    cameraImagePicker.setImagePickerCallback(new ImagePickerCallback() {
                        @Override
                        public void onImagesChosen(List<ChosenImage> images) {
                            onPhotoReturned(images.get(0).getOriginalPath());
                        }

                        @Override
                        public void onError(String message) {
                            Toast.makeText(MainActivity.mainActivity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                cameraImagePicker.submit(data);
            }
        }
    }

    private void onPhotoReturned(String path) {
        // This path is what the confirm button uploads and what the upload handler later stores as
        // the user's avatar URL.
        avatarPath=path;
        Glide.with(MainActivity.mainActivity).load(avatarPath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).fitCenter().centerCrop().into(avatar);
    }

    @Subscribe
    public void onAvatarWasUploadedEvent(AvatarWasUploadedEvent event) {
        if(event.getSuccess()) {
            User user = PreferencesManager.getInstance().getUser();
            // Stores the local file path as the avatar URL, so later opens of this screen load the
            // avatar from that path through getAvatarURL.
            user.setAvatarURL(avatarPath);
            PreferencesManager.getInstance().storeUser(user);
            // Asks MainActivity to refresh the avatar shown in its navigation drawer after the
            // stored user has been updated.
            MainActivity.mainActivity.updateDrawerAvatar();
            Toast.makeText(MainActivity.mainActivity, getString(R.string.avatar_updated), Toast.LENGTH_LONG).show();
        }else{
            // On failure, replaces the current screen with an ErrorFragment through MainActivity.
            ErrorFragment errorFragment = new ErrorFragment();
            MainActivity.mainActivity.loadFragment(errorFragment, false);
        }
    }
}
