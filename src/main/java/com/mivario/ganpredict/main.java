/*
 * Home screen that opens the app's web pages in predictwebview and puts three sections behind a
 * login kept in the "UserInfos" preferences. onCreate reads the stored id, name and password,
 * picks connect or disconnect mode from the name, and wires every button. A protected button
 * either opens its page at once or records it in viewToGo and shows the login dialog. The dialog
 * starts loginTask, which sends a hashed GET request and stores the returned id. LoginHandler then
 * applies the result on the UI thread after a delay and opens any recorded destination.
 */
package com.mivario.ganpredict;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mivario.libs.JSLib;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class main extends Activity {

	private ImageButton bt_inondation;
	private ImageButton bt_submertion;
    private ImageButton bt_tempete;
    private ImageButton bt_neige;
	private ImageButton bt_pcs;
    private ImageButton bt_risque;
    private ImageButton bt_alerte;
    private ImageButton bt_infos;
    private ImageButton bt_connexion;

    private SharedPreferences settings;
    private Context context;
    /**
     * Copies of the "UserInfos" values: "vide" means the key was never written, "" means the user
     * disconnected, and "-1" is what splash writes when the server rejects the saved login.
     */
    private String userId;
    private String userName;
    private String userPassword;

    private ProgressDialog progressDialog;

    /**
     * Added to the end of the password before hashing, so the request carries JSLib.md5(password +
     * key) and not the typed password.
     */
    private String key = "LOGIN_KEY_PLACEHOLDER";
    protected Dialog dialog;
    private EditText editPassword;
    private EditText editName;
    /**
     * Last line read from the login URL: null when the server could not be reached, "0" for
     * rejected credentials, otherwise the user id. loginTask writes it on a worker thread and
     * LoginHandler reads it later on the UI thread.
     */
    private String retour = "";
    /**
     * "connect" means there is no session and protected buttons ask for a login first;
     * "disconnect" means a session exists. onCreate sets it before any click can read it, and
     * loginTask and the disconnect click change it afterwards.
     */
    private String connexionAction;
    /**
     * Page to open after a successful login: "Pcs", "Risque", "Alerte", or "" for none. It is
     * cleared as soon as it is used, so a later plain login from the connect button opens nothing.
     */
    private String viewToGo = "";


    /**
     * LoginHandler applies the login result 5000 ms after the request ends, so the progress dialog
     * stays up at least that long even when the reply is quick.
     */
    private static final int STOPSLOGIN = 0;
    private static final long LOGINTIME = 5000;

	/** <h1>onCreate</h1>
	 * <p>
	 * Initialisation de l'activité
	 * </p>
	 * 
	 * @param savedInstanceState Objet bundle permettant de charger l'objet courant si nécessaire
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		this.context = this.getApplicationContext();
		// A key that was never saved reads as "vide", and the checks below treat that value as
		// logged out.
		SharedPreferences settings = this.context.getSharedPreferences("UserInfos", MODE_PRIVATE);
        this.userId = settings.getString("userId", "vide");
        this.userName = settings.getString("userName", "vide");
        this.userPassword = settings.getString("userPass", "vide");
		
		
		
		bt_inondation = (ImageButton) findViewById(R.id.bt_inondation);
		bt_submertion = (ImageButton) findViewById(R.id.bt_submertion);
		bt_tempete = (ImageButton) findViewById(R.id.bt_tempete);
		bt_neige = (ImageButton) findViewById(R.id.bt_neige);
		bt_pcs = (ImageButton) findViewById(R.id.bt_pcs);
		bt_risque = (ImageButton) findViewById(R.id.bt_risque);
        bt_alerte = (ImageButton) findViewById(R.id.bt_alerte);
        bt_connexion = (ImageButton) findViewById(R.id.bt_connexion);
		bt_infos = (ImageButton) findViewById(R.id.bt_infos);
		

		
		// The information, flood, submersion, storm and snow buttons open public pages. They pass
		// only "urlToLoad" and no userId, so predictwebview loads the resource URL unchanged.
		bt_infos.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	Intent t = new Intent(getBaseContext(),predictwebview.class);
				t.putExtra("urlToLoad", getString(R.string.url_infos));
				startActivity(t);

	         }
	     });
		
		bt_inondation.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 Intent t = new Intent(getBaseContext(),predictwebview.class);
			     t.putExtra("urlToLoad", getString(R.string.url_inondations));
				 startActivity(t);

	         }
	     });
		bt_submertion.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
				Intent t = new Intent(getBaseContext(),predictwebview.class);
				t.putExtra("urlToLoad", getString(R.string.url_submertion));
				startActivity(t);
	         }
	     });
		bt_tempete.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	Intent t = new Intent(getBaseContext(),predictwebview.class);
				t.putExtra("urlToLoad", getString(R.string.url_tempete));
				startActivity(t);
	         }
	     });
		bt_neige.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	Intent t = new Intent(getBaseContext(),predictwebview.class);
				t.putExtra("urlToLoad",getString(R.string.url_neige) );
				startActivity(t);
	         }
	     });

		bt_pcs.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
                // With a session the page opens at once. Otherwise the target is recorded so that
                // LoginHandler opens it once the login succeeds. The risk and alert buttons work
                // the same way.
                if (!connexionAction.equals("connect"))
                    goPcs();
                else
                {
                    viewToGo = "Pcs";
                    login();
                }
	         }
	     });

        bt_risque.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!connexionAction.equals("connect"))
                    goRisque();
                else
                {
                    viewToGo = "Risque";
                    login();
                }
            }
        });

        bt_alerte.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!connexionAction.equals("connect"))
                    goAlerte();
                else
                {
                    viewToGo = "Alerte";
                    login();
                }
            }
        });

        // splash stores "-1" when the server rejects the saved login, so the user is told once and
        // the stored name is reset to "". That way the message does not appear again on the next
        // launch. The userName field still holds "-1", so the check below selects connect mode.
        if (userName.equals("-1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Utilisateur ou Mot de passe Expir\u00e9")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            SharedPreferences.Editor editor = context.getSharedPreferences("UserInfos", MODE_PRIVATE).edit();
            editor.putString("userName", "");
            editor.commit();
            AlertDialog alert = builder.create();
            alert.show();
        }

        System.out.println("Main:userName:" + userName);
        // Only a real name counts as a session; "vide", "" and "-1" all select connect mode and
        // the connect icon.
        if (!userName.equals("vide") && !userName.equals("") && !userName.equals("-1"))
        {
            connexionAction = "disconnect";
            bt_connexion.setImageResource(R.drawable.bt_deconnexion_on);
        }
        else
        {
            connexionAction = "connect";
            bt_connexion.setImageResource(R.drawable.bt_connexion_on);
        }

        bt_connexion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    if (connexionAction.equals("disconnect"))
                    {
                        System.out.println("Main:Disconnect");
                        // Clearing both the fields and the stored values means the next start of
                        // main finds an empty name and begins in connect mode.
                        userId = "";
                        userName = "";
                        userPassword = "";
                        SharedPreferences Mysettings = context.getSharedPreferences("UserInfos", MODE_PRIVATE);
                        SharedPreferences.Editor editor = Mysettings.edit();
                        editor.putString("userId", userId);
                        editor.putString("userName", userName);
                        editor.putString("userPass", userPassword);
                        editor.commit();

                        //Une fois déconnecté, le bouton repasse en mode connexion
                        switchButtonConnexion_on();
                        connexionAction = "connect";
                    }
                    else
                    {
                        System.out.println("Main:Connect");
                        login();
                    }
                }
        });
		
	}

    /**
     * These two methods change only the icon; callers must update connexionAction themselves so
     * the icon and the mode stay in step.
     */
    private void switchButtonConnexion_off()
    {
        bt_connexion.setImageResource(R.drawable.bt_deconnexion_on);
    }

    private void switchButtonConnexion_on()
    {
        bt_connexion.setImageResource(R.drawable.bt_connexion_on);
    }

    /**
     * Protected web pages get the "userId" extra, which predictwebview appends to the URL.
     */
    private void goPcs()
    {
        Intent t = new Intent(getBaseContext(),predictwebview.class);
        t.putExtra("urlToLoad", getString(R.string.url_pcs));
        t.putExtra("userId",userId);
        startActivity(t);
    }

    private void goRisque()
    {
        Intent t = new Intent(getBaseContext(),predictwebview.class);
        t.putExtra("urlToLoad", getString(R.string.url_risque));
        t.putExtra("userId",userId);
        startActivity(t);
    }

    /**
     * The alert screen receives no extras; only the connect check made at the click guards it.
     */
    private void goAlerte()
    {
        Intent t = new Intent(getBaseContext(),alerte.class);
        startActivity(t);
    }

    /**
     * A new dialog is built on every call. The click copies the typed name and password into the
     * fields before starting loginTask, because the task reads those fields and not the views. The
     * dialog is dismissed once the task has started, while the progress dialog shown here is
     * closed only by LoginHandler.
     */
    private void login()
    {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.login_dialog);
        dialog.setCancelable(true);
        dialog.setTitle("Connexion");
        Button button = (Button) dialog.findViewById(R.id.button1);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editName = (EditText) dialog.findViewById(R.id.editText1);
                editPassword = (EditText) dialog.findViewById(R.id.editText2);
                userName = editName.getText().toString();
                userPassword = editPassword.getText().toString();
                progressDialog = ProgressDialog.show(main.this,"","Connexion ...",true);
                new loginTask().execute();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the login request off the UI thread and leaves the outcome in retour, connexionAction
     * and, on success, userId and the preferences.
     */
    class loginTask extends AsyncTask<Void, String, Void> {


        @Override
        protected Void doInBackground(Void... inutilise) {
            // Even an empty password produces a token, namely the hash of key alone.
            String token = JSLib.md5(userPassword+key);

            System.out.println("SPLASH:urlLogin:" + getString(R.string.url_login) + "username=" + userName);
            URL urlProvider;
            try {
                // Both values are URL-encoded as UTF-8 and joined straight onto url_login, so that
                // string has to end where a query parameter can start, such as after "?".
                String url_login = getString(R.string.url_login) + "username=" + URLEncoder.encode(userName, "UTF-8") + "&" + "password=" + URLEncoder.encode(token, "UTF-8");
                urlProvider = new URL(url_login);
                HttpURLConnection urlConnection = (HttpURLConnection) urlProvider.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                DataInputStream data = new DataInputStream(inputStream);
                // Only the first line of the reply is used. A null reply (empty body) or "0"
                // leaves connect mode in place and saves nothing. Any other line is taken as the
                // user id.
                retour = data.readLine();
                data.close();
                urlConnection.disconnect();

                //Sauvegarde des préférences
                if (retour == null || retour.equals("0"))
                {
                    connexionAction = "connect";
                }
                else
                {
                    // The name, password and id are saved so that splash can repeat this login on
                    // the next launch.
                    SharedPreferences settings = context.getSharedPreferences("UserInfos", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("userName", userName);
                    editor.putString("userPass", userPassword);
                    editor.putString("userId", retour);
                    editor.commit();
                    System.out.println("MAIN:TASK:doit:userId="+retour);

                    userId = retour;
                    connexionAction = "disconnect";
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // A network failure sets retour to null, which LoginHandler reports as the server
                // being unreachable. connexionAction stays "connect", since login only runs in
                // that mode.
                retour = null;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void inutilise) {
            // Posting to LoginHandler moves the UI work back to the main thread. Because of the
            // delay, the outcome appears LOGINTIME ms later.
            Message msg = new Message();
            msg.what = STOPSLOGIN;
            LoginHandler.sendMessageDelayed(msg,LOGINTIME);
        }

    }

    /**
     * Created on the UI thread as a field, so its messages are handled there.
     */
    private Handler LoginHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case STOPSLOGIN:
                    // A failed login resets the icon and shows a toast that tells null
                    // (unreachable) apart from "0" (wrong credentials). A successful one switches
                    // to the disconnect icon and opens the pending page, if any.
                    if (connexionAction.equals("connect"))
                    {
                        switchButtonConnexion_on();
                        if (retour == null)
                        {
                            Toast toast = Toast.makeText(main.this, "Connexion au serveur impossible !", 2000);
                            toast.show();
                        }
                        else if (retour.equals("0"))
                        {
                            Toast toast = Toast.makeText(main.this, "Nom ou Mot de passe invalide !", 2000);
                            toast.show();
                        }
                    }
                    else
                    {
                        switchButtonConnexion_off();

                        //Gestion de la destination après login
                        if(viewToGo.equals("Pcs")) {
                            viewToGo = "";
                            goPcs();
                        }
                        else if (viewToGo.equals("Risque"))
                        {
                            viewToGo = "";
                            goRisque();
                        }
                        else if (viewToGo.equals("Alerte"))
                        {
                            viewToGo = "";
                            goAlerte();
                        }
                    }
                    // The dialog is dismissed in both branches, so the dialog opened by login()
                    // never stays on screen.
                    progressDialog.dismiss();
                    System.out.println("MAIN:LOGIN:Retour:" + retour);
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
