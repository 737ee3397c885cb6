/*
 * Robolectric checks that need no server: the splash screen must still reach main and finish, and
 * a public button on main must open predictwebview on its URL, whose back button closes it.
 */
package com.mivario.ganpredict;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Le démarrage et les pages publiques, sans serveur */
@RunWith(RobolectricTestRunner.class)
public class DemarrageTest {

    /**
     * AsyncTasks wait on this executor until runAll, so each test decides when background work
     * runs; it is installed before every test.
     */
    private final PausedExecutorService taches = new PausedExecutorService();

    @Before
    public void taches() {
        ShadowPausedAsyncTask.overrideExecutor(taches);
    }

    @Test
    public void leSplashMeneAuMainMemeSansServeur() {
        splash ecran = Robolectric.buildActivity(splash.class).setup().get();
        taches.runAll();
        // After runAll, idling the main looper for one second delivers onPostExecute and any post
        // delayed up to that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent suivant = shadowOf(ecran).getNextStartedActivity();
        assertEquals(main.class.getName(), suivant.getComponent().getClassName());
        assertTrue(ecran.isFinishing());
    }

    @Test
    public void unBoutonPublicOuvreSaPageEtRetourLaFerme() {
        main ecran = Robolectric.buildActivity(main.class).setup().get();
        ecran.findViewById(R.id.bt_inondation).performClick();
        // Built from the recorded intent, so the page gets whatever extras main put in it.
        predictwebview page = Robolectric.buildActivity(predictwebview.class, shadowOf(ecran).getNextStartedActivity()).setup().get();
        WebView vue = page.findViewById(R.id.webView1);
        assertEquals(ecran.getString(R.string.url_inondations), shadowOf(vue).getLastLoadedUrl());
        page.findViewById(R.id.bt_retour).performClick();
        assertTrue(page.isFinishing());
    }
}
