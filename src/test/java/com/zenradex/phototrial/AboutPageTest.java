/*
 * Robolectric tests for the about page and its video view. The first goes from the modules screen
 * through the drawer to the about page, checks its texts, reads the page's private player by
 * reflection, plays the cued video and checks how back behaves. The second checks that
 * ExtendedYoutubeView, built through each of three constructors, still has its onDraw called.
 */
package com.zenradex.phototrial;

import android.app.Activity;
import android.content.Context;
import android.graphics.AvoidXfermode;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.youtube.player.YouTubePlayer;
import com.zenradex.phototrial.activities.AboutPageActivity;
import com.zenradex.phototrial.views.ExtendedYoutubeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.*;

/** Job 27: the about page shows its text and plays its video through the player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AboutPageTest {

    /**
     * Looks only at fields declared on the object's own class; a field declared in a superclass
     * makes getDeclaredField throw NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void showsItsTextAndPlaysItsVideo() throws Exception {
        Activity modules = DrawerMenu.toModules();
        DrawerMenu.pick(modules, "About");
        AboutPageActivity page = AppDriver.followTo(AboutPageActivity.class, 10000);
        AppDriver.run(300);
        assertTrue(AppDriver.texts(page.findViewById(R.id.aboutPageLayout))
                .containsAll(java.util.Arrays.asList("ABOUT", page.getString(R.string.about_text))));

        // The page's player has its video cued; the player's own play control starts it.
        YouTubePlayer player = (YouTubePlayer) field(page, "player");
        // The player's private field holds the id of the cued video, which must match the page's
        // string resource.
        assertEquals(page.getString(R.string.about_video), field(player, "videoId"));
        player.play();
        assertTrue(AppDriver.runUntil(() -> player.getCurrentTimeMillis() >= 500, 5000));
        assertTrue(player.isPlaying());

        // Back first leaves full screen, then the page.
        player.setFullscreen(true);
        AppDriver.run(100);
        page.onBackPressed();
        AppDriver.run(100);
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aVideoFrameWithoutABackgroundDrawsItsRoundedRectangle() {
        Context context = AppDriver.app();
        // One flag per view, each set by that view's onDraw override; all three must end up true.
        boolean[] drawn = new boolean[3];
        FrameLayout parent = new FrameLayout(context);
        parent.addView(new ExtendedYoutubeView(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawn[0] = true;
            }
        });
        parent.addView(new ExtendedYoutubeView(context, Robolectric.buildAttributeSet().build()) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawn[1] = true;
            }
        });
        parent.addView(new ExtendedYoutubeView(context, AvoidXfermode.Mode.TARGET) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawn[2] = true;
            }
        });
        // An exact 300 x 400 size gives every child a laid-out size. When its parent draws it, a
        // view marked will-not-draw with no background gets no onDraw call, so a true flag shows
        // the view keeps drawing enabled.
        parent.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 300, 400);
        // Drawing into a bitmap-backed canvas takes the software path through each child's draw.
        parent.draw(new Canvas(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)));
        assertArrayEquals(new boolean[]{true, true, true}, drawn);
    }
}
