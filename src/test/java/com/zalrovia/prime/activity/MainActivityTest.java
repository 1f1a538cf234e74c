/*
 * Checks the start screen end to end: MainActivity is the launch activity, hidden live categories
 * are left out of the band, a category row opens LiveTvActivity1 with its id, the player row
 * toggles its label, and pausing then resuming rebuilds the band from the current hidden set.
 */
package com.zalrovia.prime.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovia.prime.BancoSql.livetv.CategoriaDatabase;
import com.zalrovia.prime.R;
import com.zalrovia.prime.TestSupport;
import com.zalrovia.prime.settings.CategoryDisplayPrefs;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsVisibleLiveCategoriesAndTogglesThePlayer() throws Exception {
        // The launcher intent must resolve to MainActivity.
        Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage("com.zalrovia.prime");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Two live rows are stored and id 2 is hidden before launch, so only id 1 should show.
        TestSupport.categories(CategoriaDatabase.class, "1", "Esportes", "2", "Noticias");
        CategoryDisplayPrefs.saveHidden(TestSupport.app(), CategoryDisplayPrefs.H_LIVE, Set.of("2"));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestSupport.awaitLoads(activity);
        LinearLayout container = activity.findViewById(R.id.container);

        // Child 4 is the band, after the player row, the two settings rows and the header.
        LinearLayout band = (LinearLayout) container.getChildAt(4);
        assertEquals(1, band.getChildCount());
        assertEquals("Esportes", ((TextView) band.getChildAt(0)).getText().toString());
        band.getChildAt(0).performClick();
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveTvActivity1.class.getName(), live.getComponent().getClassName());
        assertEquals("1", live.getStringExtra("category_id"));

        TextView player = (TextView) container.getChildAt(0);
        // The label before any toggle; one click switches it to the other mode.
        assertEquals("Player padrão: ExoPlayer (Media3)", player.getText().toString());
        player.performClick();
        assertEquals("Player padrão: Nativo (VideoView)", player.getText().toString());

        // Back from the settings screens, the band is built again.
        CategoryDisplayPrefs.saveHidden(activity, CategoryDisplayPrefs.H_LIVE, Set.of("1", "2"));
        // Resuming queues a new load; awaitLoads waits for it and its UI post, and the band then
        // holds only the placeholder.
        controller.pause().resume();
        TestSupport.awaitLoads(activity);
        assertEquals("(sem categorias)", ((TextView) band.getChildAt(0)).getText().toString());
    }
}
