/*
 * Drives the logged-in paths of main, splash and alerte over real HTTP against the local server
 * that ServeurStandIn.demarrer starts once for the class. Each test presets the UserInfos
 * preferences, clicks widgets, lets the queued AsyncTasks and looper delays run through attendre,
 * then checks toasts, dialogs, stored preferences, the connection button's drawable and the URL a
 * page loaded. The tests expect that server to accept marie with soleil and answer 42 as her id.
 */
package com.mivario.ganpredict;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.ServeurStandIn;

/** Les tâches des utilisateurs connectés, par le vrai HTTP vers le serveur de remplacement de stubs/ */
@RunWith(RobolectricTestRunner.class)
public class UtilisateurTest {

    private static HttpServer serveur;
    private final PausedExecutorService taches = new PausedExecutorService();

    @BeforeClass
    public static void demarrerServeur() throws IOException {
        serveur = ServeurStandIn.demarrer();
    }

    @AfterClass
    public static void arreterServeur() {
        serveur.stop(0);
    }

    @Before
    public void taches() {
        ShadowPausedAsyncTask.overrideExecutor(taches);
    }

    /** Les AsyncTask tournent sur leur fil, leur onPostExecute passe, puis les délais des Handler */
    private void attendre(long secondes) {
        // The order matters: runAll does the blocking HTTP of doInBackground, which only queues
        // onPostExecute on the main looper for idle to run. With zero seconds nothing delayed
        // fires, yet both still happen.
        taches.runAll();
        shadowOf(getMainLooper()).idle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(secondes));
    }

    private static SharedPreferences infos() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserInfos", Context.MODE_PRIVATE);
    }

    private static void enregistrer(String nom, String motDePasse) {
        // Presets a logged-in user with id 42 without going through the login dialog.
        infos().edit().putString("userId", "42").putString("userName", nom).putString("userPass", motDePasse).commit();
    }

    private static int imageConnexion(main ecran) {
        // The button's state is read from the drawable it was created from: bt_deconnexion_on
        // after a login, bt_connexion_on when logged out.
        return shadowOf(((ImageButton) ecran.findViewById(R.id.bt_connexion)).getDrawable()).getCreatedFromResId();
    }

    private void seConnecter(String nom, String motDePasse) {
        // Assumes a prior click opened the login dialog; the title check fails fast if the latest
        // dialog is another one.
        Dialog dialogue = ShadowDialog.getLatestDialog();
        assertEquals("Connexion", shadowOf(dialogue).getTitle());
        ((EditText) dialogue.findViewById(R.id.editText1)).setText(nom);
        ((EditText) dialogue.findViewById(R.id.editText2)).setText(motDePasse);
        dialogue.findViewById(R.id.button1).performClick();
        // Five seconds cover the login request and any delay it posts.
        attendre(5);
    }

    private static String pageOuverte(Activity ecran) {
        // Builds the page from the intent main recorded, so the URL checked is the one the page
        // loads from it.
        Intent t = shadowOf(ecran).getNextStartedActivity();
        predictwebview page = Robolectric.buildActivity(predictwebview.class, t).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    @Test
    public void connexionAccepteeEnregistreLUtilisateur() {
        main ecran = Robolectric.buildActivity(main.class).setup().get();
        ecran.findViewById(R.id.bt_connexion).performClick();
        seConnecter("marie", "soleil");
        assertEquals("42", infos().getString("userId", null));
        assertEquals("marie", infos().getString("userName", null));
        assertEquals("soleil", infos().getString("userPass", null));
        assertEquals(R.drawable.bt_deconnexion_on, imageConnexion(ecran));
    }

    @Test
    public void connexionRefuseeResteDeconnectee() {
        main ecran = Robolectric.buildActivity(main.class).setup().get();
        ecran.findViewById(R.id.bt_connexion).performClick();
        seConnecter("marie", "pluie");
        assertEquals("Nom ou Mot de passe invalide !", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bt_connexion_on, imageConnexion(ecran));
        // The refused login stores no id, so the default comes back.
        assertEquals("vide", infos().getString("userId", "vide"));
    }

    @Test
    public void deconnexionVideUserInfos() {
        enregistrer("marie", "soleil");
        main ecran = Robolectric.buildActivity(main.class).setup().get();
        assertEquals(R.drawable.bt_deconnexion_on, imageConnexion(ecran));
        ecran.findViewById(R.id.bt_connexion).performClick();
        // Logout stores empty strings rather than removing the keys.
        assertEquals("", infos().getString("userId", null));
        assertEquals("", infos().getString("userName", null));
        assertEquals("", infos().getString("userPass", null));
        assertEquals(R.drawable.bt_connexion_on, imageConnexion(ecran));
    }

    private main demarrer() {
        // Starts through splash so its check of the saved user runs; attendre(1) runs that check
        // and a second of delays, and main is built from the intent splash then started.
        splash ecran = Robolectric.buildActivity(splash.class).setup().get();
        attendre(1);
        return Robolectric.buildActivity(main.class, shadowOf(ecran).getNextStartedActivity()).setup().get();
    }

    @Test
    public void auDemarrageLUtilisateurAccepteResteConnecte() {
        enregistrer("marie", "soleil");
        assertEquals(R.drawable.bt_deconnexion_on, imageConnexion(demarrer()));
        assertEquals("42", infos().getString("userId", null));
    }

    @Test
    public void auDemarrageLUtilisateurRefuseEstExpire() {
        enregistrer("marie", "ancien");
        main ecran = demarrer();
        assertEquals("Utilisateur ou Mot de passe Expiré", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // An expired user is marked with -1 rather than cleared.
        assertEquals("-1", infos().getString("userId", null));
        assertEquals(R.drawable.bt_connexion_on, imageConnexion(ecran));
    }

    /** Un serveur qui répond sans corps : le démarrage garde l'utilisateur, la connexion échoue avec un message */
    @Test
    public void reponseVideDuServeur() throws IOException {
        InetSocketAddress adresse = serveur.getAddress();
        // The server is stopped and a new one bound to the same address, so the app's configured
        // URL now reaches a /login that answers 200 with no body.
        serveur.stop(0);
        HttpServer vide = HttpServer.create(adresse, 0);
        vide.createContext("/login", echange -> { echange.sendResponseHeaders(200, -1); echange.close(); });
        vide.start();
        try {
            enregistrer("marie", "soleil");
            main ecran = demarrer();
            assertEquals("42", infos().getString("userId", null));
            ecran.findViewById(R.id.bt_connexion).performClick();
            // The user is still logged in after startup, so the first click logs out and the
            // second opens the login dialog.
            ecran.findViewById(R.id.bt_connexion).performClick();
            seConnecter("marie", "soleil");
            assertEquals("Connexion au serveur impossible !", ShadowToast.getTextOfLatestToast());
            assertEquals(R.drawable.bt_connexion_on, imageConnexion(ecran));
            assertEquals("", infos().getString("userId", null));
        } finally {
            vide.stop(0);
            // Restarted in finally so later tests get the server back even when an assertion
            // fails.
            serveur = ServeurStandIn.demarrer();
        }
    }

    @Test
    public void pcsDeconnecteDemandeLaConnexionPuisOuvreLaPage() {
        main ecran = Robolectric.buildActivity(main.class).setup().get();
        ecran.findViewById(R.id.bt_pcs).performClick();
        seConnecter("marie", "soleil");
        // Logged out, the button first asks for a login, then opens url_pcs with the id and
        // &Android=true appended.
        assertEquals(ecran.getString(R.string.url_pcs) + "42&Android=true", pageOuverte(ecran));
    }

    @Test
    public void risqueConnecteOuvreLaPageAussitot() {
        enregistrer("marie", "soleil");
        main ecran = Robolectric.buildActivity(main.class).setup().get();
        ecran.findViewById(R.id.bt_risque).performClick();
        assertEquals(ecran.getString(R.string.url_risque) + "42&Android=true", pageOuverte(ecran));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void alerteAvecPhotoGardeeParLeServeur() throws IOException {
        File dossier = new File("target/alertes");
        // Removes earlier alerts so the server numbers this one 1 and the files read below are
        // this alert's.
        for (File f : dossier.exists() ? dossier.listFiles() : new File[0]) f.delete();
        enregistrer("marie", "soleil");
        main ecran = Robolectric.buildActivity(main.class).setup().get();
        ecran.findViewById(R.id.bt_alerte).performClick();
        alerte saisie = Robolectric.buildActivity(alerte.class, shadowOf(ecran).getNextStartedActivity()).setup().get();
        ((EditText) saisie.findViewById(R.id.txt_titre)).setText("Crue");
        ((EditText) saisie.findViewById(R.id.txt_texte)).setText("L'eau monte à l'école");
        saisie.findViewById(R.id.bt_photo).performClick();
        ShadowActivity.IntentForResult demande = shadowOf(saisie).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, demande.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // No camera runs: receiveResult hands a 40 by 30 red bitmap to onActivityResult under the
        // request code alerte used.
        shadowOf(saisie).receiveResult(demande.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        saisie.findViewById(R.id.bt_envoyer).performClick();
        attendre(0);

        assertEquals("Alerte envoyée !", ShadowToast.getTextOfLatestToast());
        assertTrue(saisie.isFinishing());
        // The accented text checks that the UTF-8 part bytes come back unchanged.
        assertEquals(Arrays.asList("titre=Crue", "texte=L'eau monte à l'école", "userId=42"),
                Files.readAllLines(new File(dossier, "alerte-1.txt").toPath()));
        BufferedImage recue = ImageIO.read(new File(dossier, "alerte-1.jpg"));
        // JPEG is lossy, so the check is the pixel count and a strongly red centre pixel, red
        // above 200 and green below 60, not exact bytes.
        assertEquals(40 * 30, recue.getWidth() * recue.getHeight());
        int rouge = recue.getRGB(20, 15);
        assertTrue((rouge >> 16 & 0xff) > 200 && (rouge >> 8 & 0xff) < 60);
    }

    @Test
    public void alerteRefuseeResteOuverte() {
        // Id 99 is expected to be unknown to the server, so the upload, sent with empty fields and
        // no photo, is refused.
        infos().edit().putString("userId", "99").commit();
        alerte saisie = Robolectric.buildActivity(alerte.class).setup().get();
        saisie.findViewById(R.id.bt_envoyer).performClick();
        attendre(0);
        assertEquals("Envoi de l'alerte impossible !", ShadowToast.getTextOfLatestToast());
        // A refused alert leaves the screen open for another try.
        assertFalse(saisie.isFinishing());
    }
}
