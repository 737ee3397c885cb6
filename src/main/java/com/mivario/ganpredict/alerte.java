/*
 * Lets a user write an alert with a title, a text and an optional camera thumbnail, and posts it
 * as multipart/form-data to url_upload. onCreate reads the user id from UserInfos,
 * onActivityResult fills photo, and envoiTask reads both on a background thread while a progress
 * dialog is shown. Its onPostExecute closes that dialog and, from the first line the server
 * answers, either finishes the screen or shows an error.
 */
package com.mivario.ganpredict;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class alerte extends Activity {

    private ImageButton bt_retour;
    private ImageButton bt_photo;
    private ImageButton bt_envoyer;
    private EditText txt_titre;
    private EditText txt_texte;
    private ImageView imageAlerte;

    private String userId;
    private Bitmap photo;
    /**
     * Written by doInBackground and read by onPostExecute, which AsyncTask runs after it; an empty
     * value means failure.
     */
    private String retour = "";

    private ProgressDialog progressDialog;

    private static final int PHOTO = 1;
    /**
     * Multipart boundary: the Content-Type header names it and each part starts with "--" plus it,
     * so both must use this same constant.
     */
    private static final String LIMITE = "----alerteLimite";

    /** <h1>onCreate</h1>
     * <p>
     * Initialisation de l'écran d'alerte : titre, texte, photo, envoi au serveur
     * </p>
     *
     * @param savedInstanceState Objet bundle permettant de charger l'objet courant si nécessaire
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alerte);

        SharedPreferences settings = this.getApplicationContext().getSharedPreferences("UserInfos", MODE_PRIVATE);
        // With no stored user, the literal "vide" is sent as userId.
        this.userId = settings.getString("userId", "vide");

        txt_titre = (EditText) findViewById(R.id.txt_titre);
        txt_texte = (EditText) findViewById(R.id.txt_texte);
        imageAlerte = (ImageView) findViewById(R.id.imageAlerte);
        bt_retour = (ImageButton) findViewById(R.id.bt_retour);
        bt_photo = (ImageButton) findViewById(R.id.bt_photo);
        bt_envoyer = (ImageButton) findViewById(R.id.bt_envoyer);

        bt_retour.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        bt_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PHOTO);
            }
        });

        bt_envoyer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Indeterminate dialog kept in a field so the task can dismiss it when done.
                progressDialog = ProgressDialog.show(alerte.this, "", "Envoi ...", true);
                // The text is read on the UI thread before the task starts and arrives as
                // champs[0] for the title and champs[1] for the text.
                new envoiTask().execute(txt_titre.getText().toString(), txt_texte.getText().toString());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //L'appareil photo rend une vignette dans l'extra "data"
        if (requestCode == PHOTO && resultCode == RESULT_OK && data != null) {
            // A cancelled capture or missing data leaves any earlier photo in place, and a new
            // capture replaces it.
            photo = (Bitmap) data.getExtras().get("data");
            imageAlerte.setImageBitmap(photo);
        }
    }

    class envoiTask extends AsyncTask<String, String, Void> {

        @Override
        protected Void doInBackground(String... champs) {
            System.out.println("ALERTE:urlUpload:" + getString(R.string.url_upload) + " userId=" + userId);
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(getString(R.string.url_upload)).openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + LIMITE);

                DataOutputStream sortie = new DataOutputStream(urlConnection.getOutputStream());
                ecrireChamp(sortie, "userId", userId);
                ecrireChamp(sortie, "titre", champs[0]);
                ecrireChamp(sortie, "texte", champs[1]);
                if (photo != null) {
                    sortie.writeBytes("--" + LIMITE + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"photo.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n");
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, sortie);
                    sortie.writeBytes("\r\n");
                }
                // Closing delimiter: the trailing "--" ends the body, and closing the stream
                // completes the request before the reply is read.
                sortie.writeBytes("--" + LIMITE + "--\r\n");
                sortie.close();

                DataInputStream data = new DataInputStream(urlConnection.getInputStream());
                // Only the first line of the reply is kept; an empty body gives null, which
                // onPostExecute treats as failure.
                retour = data.readLine();
                data.close();
                urlConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                // Any I/O failure, including an HTTP error status that makes getInputStream throw,
                // ends on the failure branch.
                retour = "";
            }
            return null;
        }

        /**
         * Writes one text part. writeBytes keeps only the low byte of each char, so these headers
         * must stay ASCII, while the value is encoded as UTF-8, so "à" becomes two bytes instead
         * of being cut.
         */
        private void ecrireChamp(DataOutputStream sortie, String nom, String valeur) throws IOException {
            sortie.writeBytes("--" + LIMITE + "\r\nContent-Disposition: form-data; name=\"" + nom + "\"\r\n\r\n");
            sortie.write(valeur.getBytes("UTF-8"));
            sortie.writeBytes("\r\n");
        }

        @Override
        protected void onPostExecute(Void inutilise) {
            progressDialog.dismiss();
            System.out.println("ALERTE:Retour:" + retour);
            // Success is any non-empty line other than "0": "1" shows the toast and finishes,
            // while "0", "" or null keep the screen open with its fields for another try.
            if (retour != null && !retour.equals("") && !retour.equals("0")) {
                Toast.makeText(alerte.this, "Alerte envoyée !", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(alerte.this, "Envoi de l'alerte impossible !", Toast.LENGTH_LONG).show();
            }
        }
    }

}
