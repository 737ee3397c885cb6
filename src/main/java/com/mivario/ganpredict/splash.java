/*
 * Startup screen that repeats the saved login in the background before opening main. splashTask
 * reads the stored name and password and sends the same hashed request as main. On a "0" reply for
 * a real saved name, it overwrites all three stored values with "-1", so main can report an
 * expired login. Whatever the outcome, onPostExecute posts a message, and splashHandler handles it
 * one second later by starting main and finishing this activity.
 */
package com.mivario.ganpredict;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mivario.libs.JSLib;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class splash extends Activity {

    /**
     * Must equal the key in main, so that the same password gives the same token in both requests.
     */
    private String key = "LOGIN_KEY_PLACEHOLDER";
    private String retour = "";
    private Context context;

    /**
     * After the request ends, main starts 1000 ms later.
     */
    private static final int STOPSPLASH = 0;
	private static final long SPLASHTIME = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Portrait is locked so that rotating the device does not recreate the activity and send a
        // second request.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.splash);
        context = this.getApplicationContext();
        new splashTask().execute();
    }

    class splashTask extends AsyncTask<Void, String, Void> {


        @Override
        protected Void doInBackground(Void... inutilise) {

            SharedPreferences settings = context.getSharedPreferences("UserInfos",MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            settings.getString("userId", "vide");
            editor.commit();

            // The default "0" marks a user who never logged in. The check below relies on it to
            // tell a rejected saved login apart from no saved login.
            String userName = settings.getString("userName", "0");
            String userPass = settings.getString("userPass", "0");


            String token = JSLib.md5(userPass+key);

            System.out.println("SPLASH:urlLogin:" + getString(R.string.url_login) + "username=" + userName);
            URL urlProvider;
            try {
                String url_login = getString(R.string.url_login) + "username=" + URLEncoder.encode(userName, "UTF-8") + "&" + "password=" + URLEncoder.encode(token, "UTF-8");
                urlProvider = new URL(url_login);
                HttpURLConnection urlConnection = (HttpURLConnection) urlProvider.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                DataInputStream data = new DataInputStream(inputStream);
                // Only the first line of the reply is read; main reads the reply the same way.
                retour = data.readLine();
                data.close();
                urlConnection.disconnect();

                // "0" with a saved name means the saved login was rejected, so every value becomes
                // "-1" and main then shows the expired message. "0" with no saved name changes
                // nothing. Any other reply keeps the stored values. A null reply or a network
                // error also leaves them as they are, so main still starts with the old session.
                if ("0".equals(retour))
                {
                    if (!userName.equals("0"))
                    {
                        System.out.println("DE-Logued");
                        SharedPreferences Mysettings = context.getSharedPreferences("UserInfos", MODE_PRIVATE);
                        editor = Mysettings.edit();
                        editor.putString("userId", "-1");
                        editor.putString("userName", "-1");
                        editor.putString("userPass", "-1");
                        editor.commit();
                    }
                    else
                    {
                        System.out.println("NEVER-Logued");
                    }

                }
                else if (retour != null)
                {
                    System.out.println("RE-Logued");
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void inutilise) {
            // splashHandler handles this on the UI thread, and main starts whether or not the
            // request succeeded.
            Message msg = new Message();
            msg.what = STOPSPLASH;
            splashHandler.sendMessageDelayed(msg,SPLASHTIME);
        }

    }


    private Handler splashHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case STOPSPLASH:
                    Intent t = new Intent(splash.this, main.class);
                    startActivity(t);
                    // finish removes the splash screen from the back stack, so pressing Back in
                    // main does not return to it.
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };


}
