// Stand-in for the YouTube Android Player API enum
// com.google.android.youtube.player.YouTubeInitializationResult; not the real library: the
// stand-in YouTubePlayerView always initialises, so none of these reaches the app from it.
// A recoverable result's dialog offers the YouTube app in the store, with requestCode.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public enum YouTubeInitializationResult {
    INTERNAL_ERROR(false),
    SERVICE_MISSING(true),
    SERVICE_VERSION_UPDATE_REQUIRED(true),
    SERVICE_DISABLED(true);

    private final boolean userRecoverable;

    YouTubeInitializationResult(boolean userRecoverable) {
        this.userRecoverable = userRecoverable;
    }

    public boolean isUserRecoverableError() {
        return userRecoverable;
    }

    /**
     * Every value gets this dialog, INTERNAL_ERROR included, with the constant's name as its
     * message, whereas the real dialogs show text written for the user.
     */
    public Dialog getErrorDialog(final Activity activity, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage(name())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.youtube")), requestCode);
                    }
                })
                .create();
    }
}
