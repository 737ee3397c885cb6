/*
 * Serveur de remplacement (stand-in) du serveur web de l'application, sur cette machine seulement.
 * Ce n'est pas le vrai serveur : il ne sert que ce que l'application appelle.
 *  - GET /login?username=..&password=.. : répond l'id de l'utilisateur quand password = md5(motdepasse + cle), sinon "0".
 * Réglages : stubs/standin.properties ; utilisateurs : stubs/utilisateurs.csv.
 * Lancement, depuis la racine du projet : java stubs/standin/ServeurStandIn.java
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ServeurStandIn {

    public static void main(String[] args) throws IOException {
        HttpServer serveur = demarrer();
        System.out.println("Serveur de remplacement : http://localhost:" + serveur.getAddress().getPort());
    }

    public static HttpServer demarrer() throws IOException {
        Properties reglages = new Properties();
        try (InputStream in = new FileInputStream("stubs/standin.properties")) {
            reglages.load(in);
        }
        String cle = reglages.getProperty("cle");
        HttpServer serveur = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(reglages.getProperty("port"))), 0);
        serveur.createContext("/login", echange -> {
            Map<String, String> params = new HashMap<>();
            String requete = echange.getRequestURI().getRawQuery();
            for (String paire : (requete == null ? "" : requete).split("&")) {
                String[] nomValeur = paire.split("=", 2);
                if (nomValeur.length == 2) params.put(nomValeur[0], URLDecoder.decode(nomValeur[1], "UTF-8"));
            }
            String[] utilisateur = utilisateur(0, params.get("username"));
            boolean accepte = utilisateur != null && md5(utilisateur[1] + cle).equals(params.get("password"));
            repondre(echange, accepte ? utilisateur[2] : "0");
        });
        serveur.start();
        return serveur;
    }

    /** La ligne nom;motdepasse;id de l'utilisateur qui a cette valeur dans cette colonne, ou null */
    private static String[] utilisateur(int colonne, String valeur) throws IOException {
        for (String ligne : Files.readAllLines(Paths.get("stubs/utilisateurs.csv"))) {
            String[] champs = ligne.split(";");
            if (!ligne.startsWith("#") && champs.length == 3 && champs[colonne].equals(valeur)) return champs;
        }
        return null;
    }

    private static void repondre(HttpExchange echange, String ligne) throws IOException {
        byte[] octets = (ligne + "\n").getBytes(StandardCharsets.UTF_8);
        echange.sendResponseHeaders(200, octets.length);
        try (OutputStream sortie = echange.getResponseBody()) {
            sortie.write(octets);
        }
    }

    private static String md5(String texte) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(texte.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
