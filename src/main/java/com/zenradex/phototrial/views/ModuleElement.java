/*
 * Builds, on demand, the vertical view for one course module: a clickable colored oval holding a
 * remotely loaded icon, a title, an optional horizontal progress bar and a score line. Callers
 * configure the instance through its setters and then call getElement, which reads the current
 * state at that moment, so later setter calls only affect later builds. Icons come through the
 * shared Universal Image Loader singleton with memory and disk caching, which the constructor
 * initialises and can clear.
 */
package com.zenradex.phototrial.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.enums.BGColor;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.enums.ImageColor;
import com.zenradex.phototrial.enums.TextColor;
import com.zenradex.phototrial.models.Statistic;

import java.util.List;

public class ModuleElement {

    private Context mContext;
    private Typeface font;
    private int bgColor;
    private int titleColor;
    private String imageColor;
    private String title;
    private String score;
    /**
     * Both sizes are in pixels, converted once from dp in the constructor.
     */
    private final int oval_size ;
    private final int image_padding ;
    private int courseId;
    private int moduleId;
    private OnModuleClickListener onModuleClickListener;
    private boolean progressBarFlag = false;
    private int statisticSize;
    private int moduleSize;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public ModuleElement(Context context, boolean updated) {
        mContext = context;
        font = Font.DEFAULT.getTypeFace();
        bgColor = R.drawable.oval_gray; // default background color for oval
        titleColor = context.getResources().getColor(R.color.module_text_gray);
        imageColor = "_disabled"; // default image color
        oval_size = getDp(125); //get dp of oval element
        image_padding = getDp(15); //get dp of image padding

        imageLoader = ImageLoader.getInstance();

        // ImageLoader.getInstance returns a process-wide singleton, so this setup and any cache
        // clearing affect every other user of it.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // When updated is true both caches are emptied so icons are fetched again instead of
        // served from stale copies.
        if(updated)
            deleteCache();
    }

    public void setOnModuleClickListener(OnModuleClickListener onModuleClickListener) {
        this.onModuleClickListener = onModuleClickListener;
    }

    /**
     * Children are added in a fixed order: oval, title, progress bar only if setProgressBar was
     * called after the last deleteProgressBar, then score; title and score stay null until their
     * setters run.
     */
    public LinearLayout getElement() {

        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(layoutParams);

        linearLayout.addView(getOvalWithImage());
        linearLayout.addView(getTitle(title));
        if(progressBarFlag)
            linearLayout.addView(getProgressBar());
        linearLayout.addView(getScore(score));

        return linearLayout;
    }

    // getting oval with image
    private LinearLayout getOvalWithImage() {
        // getting oval
        LinearLayout ovalLayoutImage = getOvalLayout();
        // getting image
        ImageView imageView = getImage();

        ovalLayoutImage.addView(imageView);

        // The null check runs when the element is built, so a listener set afterwards is not
        // attached to this oval; once attached, a click passes the oval view to whatever listener
        // the field holds at click time.
        if(onModuleClickListener != null) {
            ovalLayoutImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onModuleClickListener.onModuleClick(v);
                }
            });
        }

        return ovalLayoutImage;
    }

    // getting oval element
    private LinearLayout getOvalLayout() {
        LinearLayout linearLayout = new LinearLayout(mContext);
        // The oval is a square of oval_size pixels, 125dp, whose shape comes from the background
        // drawable.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(oval_size, oval_size);
        layoutParams.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setClickable(true);
        // bgColor holds a drawable resource id, not a color value.
        linearLayout.setBackgroundResource(bgColor);

        return linearLayout;
    }

    // getting image
    private ImageView getImage() {

        ImageView imageView = new ImageView(mContext);
        imageView.setPadding(image_padding, image_padding, image_padding, image_padding);

        String url = mContext.getResources().getString(R.string.module_icon_url);
        // Example: courseId 3, moduleId 7 and the disabled suffix request the module icon URL
        // followed by "3/7_disabled.png"; with the enabled suffix it is "3/7.png".
        imageLoader.displayImage(url + courseId + "/" + moduleId + imageColor + ".png", imageView, options);

        return imageView;
    }

    public void deleteCache() {
        // Both the memory and disk caches of the shared loader are cleared, but only once the
        // loader has been initialised.
        if(imageLoader.isInited()) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiscCache();
        }
    }

    // getting title
    private TextView getTitle(String title) {
        TextView textView = new TextView(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(titleColor);
        // The 5dp top padding separates the title from the oval above it.
        textView.setPadding(0, getDp(5), 0, 0); //get dp of title padding
        textView.setTypeface(font, Typeface.BOLD);
        // setTextSize with a plain number uses scaled pixels, so the text follows the user's font
        // size setting.
        textView.setTextSize(16);
        textView.setText(title);

        return textView;
    }

    // getting score
    private TextView getScore(String score) {
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(mContext.getResources().getColor(R.color.module_score_color));
        textView.setTextSize(16);
        textView.setTypeface(font);
        textView.setText(score);

        return textView;
    }

    // getting progress bar
    public ProgressBar getProgressBar() {
        ProgressBar progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        int width = getDp(100);
        int height = mContext.getResources().getDimensionPixelSize(R.dimen.progress_bar_height);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(layoutParams);
        progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.module_page_progress_bar_bg));

        // The statistics only decide between zero and a computed percent; the percent itself comes
        // from the sizes passed to setProgressBar.
        List<Statistic> statistics = AppManager.getInstance().getProgress().getAllStatistics();

        int completesCount = 0;

        for(Statistic st : statistics) {
            if(st.getIsCompleted())
                completesCount++;
        }
        if(completesCount == 0)
            progressBar.setProgress(0);
        else {
            // Example: statisticSize 3 and moduleSize 8 give 3/8*100 = 37.5, which Math.round
            // turns into 38.
            int percent = (int) Math.round(((double) statisticSize / (double) moduleSize) * 100);
            progressBar.setProgress(percent);
        }
        return progressBar;
    }

    // set progress bar
    public void setProgressBar(int statisticSize, int moduleSize) {
        // The sizes are stored for getProgressBar, which getElement calls only while this flag is
        // set.
        progressBarFlag = true;
        this.statisticSize = statisticSize;
        this.moduleSize = moduleSize;
    }
    public void deleteProgressBar() {
        progressBarFlag = false;
    }

    /**
     * Converts dp to pixels by multiplying by the screen density and rounding to the nearest
     * integer: 125dp at density 2.0 gives 250.5, which truncates to 250; 15dp at 1.5 gives 23.
     */
    private int getDp(int dp) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public void setBgColor(BGColor bgColor) {
        // A value with no case leaves the current drawable unchanged.
        switch (bgColor) {
            case GRAY:
                this.bgColor = R.drawable.oval_gray;
                break;
            case BLUE:
                this.bgColor = R.drawable.oval_blue;
                break;
            case GREEN:
                this.bgColor = R.drawable.oval_green;
                break;
        }
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setImageColor(ImageColor imageColor) {
        // The suffix is appended to the icon file name, so ENABLED loads the plain name and
        // DISABLED the "_disabled" variant.
        switch (imageColor) {
            case ENABLED:
                this.imageColor = "";
                break;
            case DISABLED:
                this.imageColor = "_disabled";
                break;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(TextColor textColor) {
        switch (textColor) {
            case GRAY:
                titleColor = mContext.getResources().getColor(R.color.module_text_gray);
                break;
            case BLUE:
                titleColor = mContext.getResources().getColor(R.color.module_text_blue);
                break;
            case BLACK:
                titleColor = mContext.getResources().getColor(R.color.module_text_black);
                break;
        }
    }

    public String getScore() {
        return score;
    }

    public void setScore(int countCompletedStatistics, int statisticsLength) {
        // Example: 2 completed out of 5 gives the text "2/5".
        score = countCompletedStatistics + "/" + statisticsLength;
    }

    /**
     * Receives the oval view that was clicked.
     */
    public interface OnModuleClickListener {
        public void onModuleClick(View view);
    }
}
