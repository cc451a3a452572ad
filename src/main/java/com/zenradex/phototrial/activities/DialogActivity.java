/*
 * Makes one of four overlay popups (share, rate, sign-in, text) visible, or none, and records in
 * shared preferences which ones the user has acted on. onCreate sets the layout and font, then
 * init looks up the views and opens the preferences; chooseDialog must run after init because it
 * reads both. Cases forced by the launch extras or the current lesson win; otherwise a random
 * popup is drawn from those whose flag is still false, and that draw is saved so a recreated
 * activity shows the same one. Button handlers set the matching flag and finish, while sharing
 * goes through FB authentication and a link post whose outcome appears in a result panel.
 */
package com.zenradex.phototrial.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.authentication.FB;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.models.Course;

import java.util.ArrayList;
import java.util.Random;

public class DialogActivity extends ZenraDexActivity {

    protected Course mCourse;
    private FB courseFb;
    private SharedPreferences dialogActivityPrefs;
    private SharedPreferences.Editor dialogActivityPrefsEdit;
    /**
     * Launch extras from the intent; chooseDialog reads "isHalfOfCourse" from it.
     */
    private Bundle bundle;
    /**
     * 1-based index into the popups not yet acted on, 0 when nothing was drawn; saved in
     * onSaveInstanceState so recreation keeps the same pick.
     */
    private int randedNumber;
    private RelativeLayout popupRate, popupShare, popupLogin, popupText;
    private RelativeLayout main_layout, courseErrorDialog;
    private TextView popupTextOnHalfText;
    /**
     * This activity, kept for building intents where the handlers need a Context.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity);
        AppManager.setFont((ViewGroup) findViewById(R.id.dialog_main_activity), Font.DEFAULT.getTypeFace());
        Intent intent = getIntent();
        bundle = intent.getExtras();
        init();
        chooseDialog(savedInstanceState);
    }

    private void init() {
        courseFb = new FB(this);
        context = this;
        mCourse = AppManager.getInstance().getCourse();
        popupRate = (RelativeLayout) this.findViewById(R.id.dialog_activity_popup_rate);
        popupShare = (RelativeLayout) this.findViewById(R.id.dialog_activity_popup_share);
        popupText = (RelativeLayout) this.findViewById(R.id.dialog_activity_popup_text);
        popupLogin = (RelativeLayout) this.findViewById(R.id.dialog_activity_popup_signIn);
        main_layout = (RelativeLayout) this.findViewById(R.id.dialog_main_activity);
        courseErrorDialog = (RelativeLayout) this.findViewById(R.id.dialog_activity_error_layout);
        popupTextOnHalfText = (TextView) this.findViewById(R.id.text_view_text_dialog);
        // One preferences file, named by AppManager.getAppName(), holds every popup flag, and one
        // editor is reused by all the setters.
        dialogActivityPrefs = this.getSharedPreferences(AppManager.getAppName(), Context.MODE_PRIVATE);
        dialogActivityPrefsEdit = dialogActivityPrefs.edit();
    }

    private void chooseDialog(Bundle savedInstanceState) {
        int temp = 0;
        int randMinNumber = 1;
        // Order must match the order the views are added to allPopupsArray below, since index j of
        // the flags selects index j of the views.
        boolean[] popupsStatus = {isShared(), isRated(), isSignedIn(), isTextShowed()};
        ArrayList<View> allPopupsArray = new ArrayList<View>(popupsStatus.length);
        ArrayList<View> activePopupsArray = new ArrayList<View>();
        allPopupsArray.add(popupShare);
        allPopupsArray.add(popupRate);
        allPopupsArray.add(popupLogin);
        allPopupsArray.add(popupText);

        // Keeps only popups whose flag is false; for example, with only "shared" true the list
        // becomes rate, login, text.
        for (int j = 0; j < popupsStatus.length; j++) {

            if (!popupsStatus[j]) {
                activePopupsArray.add(allPopupsArray.get(j));
            }
        }

        if (savedInstanceState != null) {
            randedNumber = savedInstanceState.getInt("RANDED_NUMBER");
            // A saved 0 means nothing was drawn. Once shared, the share popup drops out of the
            // unseen ones, so a saved pick past their end shows nothing.
            if (randedNumber <= activePopupsArray.size()) {
                temp = randedNumber;
            }
        } else {
            int randMaxNumber = activePopupsArray.size();
            Random rand = new Random();
            // For that three-popup example temp is 3, so nextInt(3) + 1 gives 1 to 3; with every
            // flag set temp is 0 and randedNumber stays 0.
            temp = randMaxNumber - randMinNumber + 1;
            if (temp > 0) {
                randedNumber = rand.nextInt(temp) + randMinNumber;
            }
        }

        // Fixed priority: the half-course text beats the sign-in prompt, which beats the random
        // pick, so at most one of these branches shows a popup.
        if (bundle.getBoolean("isHalfOfCourse")) {
            popupTextOnHalfText.setText(getResources().getString(R.string.popup_text_text_on_half));
            popupText.setVisibility(View.VISIBLE);
        } else if (!isSignedIn() && AppManager.getCurrentLesson() == Integer.parseInt(getResources().getString(R.string.rate_show_count))) {
            popupLogin.setVisibility(View.VISIBLE);
        } else if (temp > 0) {
            // Converts the 1-based pick to a list index; with rate, login, text and a pick of 2,
            // the login popup is shown.
            activePopupsArray.get(randedNumber - 1).setVisibility(View.VISIBLE);
        }
    }

    public void btn_continue(View v) {
        // Setting the text flag drops the text popup from later random draws, though the
        // half-course case still shows it.
        setTextShowed(true);
        finish();
    }

    public void popup_btn_SignIn(View v) {
        Intent intent = new Intent(context, LoginPageActivity.class);
        AppManager.fromDialog = false;
        startActivity(intent);
        // Finishing here means the login page does not return to this dialog on back.
        finish();
    }

    public void popup_btn_Rate(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppManager.getAppName())));
        // Marked rated as soon as the store page is opened, whether or not the user actually
        // rates.
        setRated(true);
        finish();
    }

    public void popup_btn_Rate_Cancel(View v) {
        // The cancel handlers finish without setting any flag, so these popups stay eligible for
        // later draws.
        finish();
    }


    public void popup_btn_SignIn_cancel(View v) {
        finish();
    }

    public void popup_btn_share_cancel(View v) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must reach the active Facebook Session so the login flow started by
        // courseFb.authenticate can complete.
        super.onActivityResult(requestCode, resultCode, data);
        // Forward the activity result to the session
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    public void popup_btn_Share(View v) {
        courseFb.authenticate(new FB.Callback() {
            @Override
            public void call(Object data) {
                // The drawing cache stays on until a Boolean result arrives; any other result type
                // leaves it on and shows nothing.
                main_layout.setDrawingCacheEnabled(true);
                Bundle postParams = new Bundle();
                postParams.putString("name", getResources().getString(R.string.post_name_text));
                postParams.putString("description", getResources().getString(R.string.popup_ask_friend_post_text));
                postParams.putString("link", getResources().getString(R.string.post_link));
                postParams.putString("caption", getResources().getString(R.string.post_caption_text));
                postParams.putString("picture", getResources().getString(R.string.post_picture_link));
                // Posting runs only inside the authenticate callback, so the link is never posted
                // without a session.
                courseFb.postLink(getResources().getString(R.string.popup_ask_friend_post_text), postParams, new FB.Callback() {
                    @Override
                    public void call(Object data) {
                        if (data instanceof Boolean) {
                            main_layout.setDrawingCacheEnabled(false);
                            courseErrorDialog.setVisibility(View.VISIBLE);
                            ((TextView) courseErrorDialog.findViewById(R.id.dialog_activity_error_text_view)).setText(getResources().getString(R.string.popup_fb_success));

                            if (!(Boolean) data) {
                                ((TextView) courseErrorDialog.findViewById(R.id.dialog_activity_error_text_view)).setText(getResources().getString(R.string.popup_fb_error));
                            } else {
                                // Only a successful post removes the share popup from future
                                // draws.
                                setIsShared(true);
                            }
                            // The OK listener is attached only after a result, and pressing it
                            // both hides the panel and closes the activity.
                            courseErrorDialog.findViewById(R.id.dialog_activity_button_ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    courseErrorDialog.setVisibility(View.GONE);
                                    finish();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Each getter defaults to false, so on a fresh install every popup is eligible.
     */
    public boolean isShared() {
        return dialogActivityPrefs.getBoolean("shared", false);
    }

    public boolean isRated() {
        return dialogActivityPrefs.getBoolean("rated", false);
    }

    /**
     * Read under the key "isLogin"; no setter in this activity writes it.
     */
    public boolean isSignedIn() {
        return dialogActivityPrefs.getBoolean("isLogin", false);
    }

    public boolean isTextShowed() {
        return dialogActivityPrefs.getBoolean("text", false);
    }

    public void setIsShared(boolean isShared) {
        dialogActivityPrefsEdit.putBoolean("shared", isShared);
        // commit() writes synchronously, so the flag is stored before the following finish() runs.
        dialogActivityPrefsEdit.commit();
    }

    public void setRated(boolean rated) {
        dialogActivityPrefsEdit.putBoolean("rated", rated);
        dialogActivityPrefsEdit.commit();
    }

    public void setTextShowed(boolean textShowed) {
        dialogActivityPrefsEdit.putBoolean("text", textShowed);
        dialogActivityPrefsEdit.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the savedInstanceState branch of chooseDialog, which bounds the restored pick
        // against the current eligible list.
        outState.putInt("RANDED_NUMBER", randedNumber);
    }

    /**
     * This and the following lifecycle overrides only call through to the superclass and add no
     * behaviour.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
