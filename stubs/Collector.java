// Stand-in for the SDK's collection server (https://c.analytics.example and its debug host
// https://collectiontest.analytics.example), which cannot be had here. A single-file JDK program:
//   java stubs/Collector.java APPKEY SIGNWAY KEYSTORE.p12 STOREPASS LOGFILE
// It listens on 127.0.0.1:443, recomputes each request's sign from its appid, ver and time
// headers with the app key and sign way it was given, answers 401 to a bad sign and 200 with a
// Date header to a good one, and appends one line per request to LOGFILE:
//   host <TAB> sign ok|sign bad <TAB> JSON body
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Collector {

    public static void main(String[] args) throws Exception {
        String appKey = args[0], signWay = args[1], keyStore = args[2], pass = args[3], log = args[4];
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, pass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            var headers = exchange.getRequestHeaders();
            boolean ok = sign(signWay, headers.getFirst("appid"), headers.getFirst("ver"), appKey,
                    headers.getFirst("time")).equals(headers.getFirst("sign"));
            synchronized (Collector.class) {
                try (FileWriter out = new FileWriter(log, StandardCharsets.UTF_8, true)) {
                    out.write(headers.getFirst("Host") + "\t" + (ok ? "sign ok" : "sign bad") + "\t"
                            + body.replace('\n', ' ') + "\n");
                }
            }
            SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
            date.setTimeZone(TimeZone.getTimeZone("GMT"));
            exchange.getResponseHeaders().set("Date", date.format(new Date()));
            byte[] answer = (ok ? "{\"code\":200}" : "{\"code\":401}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 401, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("Collector listening on 127.0.0.1:443, log " + log);
    }

    /** MD5 (lowercase hex) of the values that the sign way's letters pick: a, v, s(ecurity), t. */
    static String sign(String signWay, String appid, String ver, String security, String time) {
        StringBuilder sb = new StringBuilder();
        for (char c : signWay.toLowerCase().toCharArray()) {
            sb.append(c == 'a' ? appid : c == 'v' ? ver : c == 's' ? security : c == 't' ? time : "");
        }
        StringBuilder hex = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return hex.toString();
    }
}
