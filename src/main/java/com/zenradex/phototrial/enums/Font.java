/*
 * Maps each Roboto style to a font asset and loads its Typeface once, while the enum class
 * initializes, so getTypeFace only returns the cached object.
 */
package com.zenradex.phototrial.enums;

import android.graphics.Typeface;

import com.zenradex.phototrial.AppManager;

public enum Font {
    ROBOTO_REGULAR("Roboto-Regular.ttf"),
    ROBOTO_BOLD("Roboto-Bold.ttf"),
    ROBOTO_ITALIC("Roboto-Italic.ttf"),
    ROBOTO_LIGHT("Roboto-Light.ttf"),
    ROBOTO_BOLD_ITALIC("Roboto-BoldItalic.ttf"),
    ROBOTO_LIGHT_ITALIC("Roboto-LightItalic.ttf"),
    ROBOTO__BLACK("Roboto-Black.ttf"),
    ROBOTO_BLACK_ITALICK("Roboto-BlackItalic.ttf"),
    ROBOTO_MEDIUM("Roboto-Medium.ttf"),
    ROBOTO_MEDIUMITALIC("Roboto-MediumItalic.ttf"),
    ROBOTO_THIN("Roboto-Thin.ttf"),
    ROBOTO_THINITALIC("Roboto-ThinItalic.ttf"),
    /**
     * DEFAULT reuses the regular asset path, so it loads a second Typeface from the same file.
     */
    DEFAULT(ROBOTO_REGULAR.assetPath);

    private final String assetPath;
    private final Typeface mTypeface;

    Font(String assetPath) {
        this.assetPath = assetPath;
        // This runs during enum initialization, so getmContext() must already return a context
        // with assets the first time Font is touched.
        mTypeface = Typeface.createFromAsset(AppManager.getmContext().getAssets(), "fonts/roboto/" + assetPath);
    }

    public Typeface getTypeFace() {
        return mTypeface;
    }
}
