/*
 * Follows the app's own chain of activity starts from the manifest's launcher intent until an
 * activity starts no other, then draws that last activity's window into a PNG. Credentials given
 * as system properties are written to UserInfos first, so the app sees a returning user.
 */
package com.mivario.ganpredict;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Lance l'application dans son hôte, Robolectric : l'activité de lancement du manifeste, puis chaque activité
 * que l'application démarre elle-même (ses AsyncTask, ses délais) ; affiche l'activité montrée à la fin et
 * enregistre son écran dans target/ecran.png. -Dnom=.. -Dmotdepasse=.. : l'utilisateur d'une connexion précédente.
 * mvn -q test -Dtest=Lanceur -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lanceur {

    @Test
    public void lancer() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        if (System.getProperty("nom") != null) {
            // Only name and password are stored, with an empty password when motdepasse is absent;
            // no userId is written.
            application.getSharedPreferences("UserInfos", Context.MODE_PRIVATE).edit()
                    .putString("userName", System.getProperty("nom"))
                    .putString("userPass", System.getProperty("motdepasse", "")).commit();
        }
        PausedExecutorService taches = new PausedExecutorService();
        // Installed before the first activity is built, so every AsyncTask it starts waits until
        // runAll.
        ShadowPausedAsyncTask.overrideExecutor(taches);

        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity ecran = null;
        while (intent != null) {
            // Each activity is built from the intent that started it, so its extras carry over.
            ecran = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("Lanceur : démarre " + ecran.getClass().getName());
            taches.runAll();
            // idle first runs posted work such as onPostExecute; idleFor then covers delays up to
            // five seconds, including ones those callbacks posted. The loop ends once a pass
            // records no new start.
            shadowOf(getMainLooper()).idle();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            intent = shadowOf(ecran).getNextStartedActivity();
        }
        System.out.println("Lanceur : activité affichée " + ecran.getClass().getName());

        View vue = ecran.getWindow().getDecorView();
        // Sized from the decor view that setup laid out; native graphics mode makes draw produce
        // real pixels.
        Bitmap image = Bitmap.createBitmap(vue.getWidth(), vue.getHeight(), Bitmap.Config.ARGB_8888);
        vue.draw(new Canvas(image));
        // Relative to the working directory, the project root under mvn; the target folder must
        // already exist.
        try (FileOutputStream png = new FileOutputStream("target/ecran.png")) {
            image.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Lanceur : écran enregistré dans target/ecran.png");
    }
}
