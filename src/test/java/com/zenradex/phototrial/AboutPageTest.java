package com.zenradex.phototrial;

import android.app.Activity;

import com.google.android.youtube.player.YouTubePlayer;
import com.zenradex.phototrial.activities.AboutPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.*;

/** Job 27: the about page shows its text and plays its video through the player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AboutPageTest {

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
}
