/*
 * Base class for the app's YouTube pages. A subclass implements onInitializationSuccess from the
 * listener interface and supplies its player view through getYouTubePlayerProvider. A failed start
 * of the player comes to onInitializationFailure here. When the library's recovery dialog closes,
 * onActivityResult starts the player again with the developer key, and this activity is again the
 * listener.
 */
package com.zenradex.phototrial.activities;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.zenradex.phototrial.R;

/**
 * Base of the pages that show a YouTube player. A failed player initialisation shows the
 * recovery dialog when the user can fix it, otherwise a toast with the error; after the dialog's
 * result, initialisation is tried again.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener {

    /**
     * The request code ties the recovery dialog to onActivityResult, so that only that dialog's
     * result starts a retry.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
            YouTubeInitializationResult errorReason) {
        // Recoverable errors get the library's own dialog. Any other error gets only a toast, and
        // no retry happens.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            // error_player is expected to hold one format slot. It is filled with the result's
            // enum constant name.
            String errorMessage = String.format(getString(R.string.error_player), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A page without a provider of its own (it returns null) has nothing to retry.
        if (requestCode == RECOVERY_DIALOG_REQUEST && getYouTubePlayerProvider() != null) {
            // This activity is the listener again, so a second failure comes back to
            // onInitializationFailure and can show the dialog again.
            getYouTubePlayerProvider().initialize(getString(R.string.YT_developer_key), this);
        }
    }

    /**
     * The view whose player is initialised again after a recovery; may be null.
     */
    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
