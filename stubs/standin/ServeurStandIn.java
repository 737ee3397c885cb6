/*
 * Serveur de remplacement (stand-in) du serveur web de l'application, sur cette machine seulement.
 * Ce n'est pas le vrai serveur : il ne sert que ce que l'application appelle.
 *  - GET /login?username=..&password=.. : répond l'id de l'utilisateur quand password = md5(motdepasse + cle), sinon "0".
 *  - POST /upload (multipart/form-data : userId, titre, texte, photo) : garde l'alerte dans le dossier "alertes"
 *    (alerte-N.txt et alerte-N.jpg) et répond N, ou "0" quand userId n'est pas un utilisateur connu.
 * Réglages : stubs/standin.properties ; utilisateurs : stubs/utilisateurs.csv.
 * Lancement, depuis la racine du projet : java stubs/standin/ServeurStandIn.java
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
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

/**
 * Starts a local HttpServer configured from stubs/standin.properties, whose two handlers each
 * answer one text line through repondre. User lookups reread the CSV on every call, so edits apply
 * without a restart. An upload body is read as ISO-8859-1 and split on the boundary, and a part's
 * value is what follows its blank line, minus the trailing CRLF. The alert number is the first n
 * with no alerte-n.txt, chosen and written under a lock on the class, so concurrent uploads in
 * this process get distinct numbers.
 */
public class ServeurStandIn {

    private static final String ISO = "ISO-8859-1";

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
        File dossier = new File(reglages.getProperty("alertes"));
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
        serveur.createContext("/upload", echange -> repondre(echange, garderAlerte(echange, dossier)));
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

    private static String garderAlerte(HttpExchange echange, File dossier) throws IOException {
        String type = echange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(echange.getRequestMethod()) || type == null || !type.contains("boundary=")) return "0";
        String limite = "--" + type.substring(type.indexOf("boundary=") + 9);
        // ISO-8859-1 garde chaque octet tel quel : la photo traverse intacte
        String corps = new String(echange.getRequestBody().readAllBytes(), ISO);
        Map<String, String> champs = new HashMap<>();
        for (String partie : corps.split(limite)) {
            int debut = partie.indexOf("\r\n\r\n");
            int nom = partie.indexOf("name=\"");
            if (debut < 0 || nom < 0 || nom > debut) continue;
            champs.put(partie.substring(nom + 6, partie.indexOf('"', nom + 6)), partie.substring(debut + 4, partie.length() - 2));
        }
        String userId = champs.get("userId");
        if (utilisateur(2, userId) == null) return "0";
        synchronized (ServeurStandIn.class) {
            dossier.mkdirs();
            int n = 1;
            while (new File(dossier, "alerte-" + n + ".txt").exists()) n++;
            String texte = "titre=" + champs.get("titre") + "\ntexte=" + champs.get("texte") + "\nuserId=" + userId + "\n";
            Files.write(new File(dossier, "alerte-" + n + ".txt").toPath(), texte.getBytes(ISO));
            if (champs.containsKey("photo")) Files.write(new File(dossier, "alerte-" + n + ".jpg").toPath(), champs.get("photo").getBytes(ISO));
            return String.valueOf(n);
        }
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
