/*
 * Sets up the stored state the app reads and a fake panel for Robolectric tests, and waits for an
 * activity's background loads. categories and userInfo write the same database file and
 * preferences the app uses; panel serves fixed bodies over real HTTP; awaitLoads drains an
 * activity's pool field and then the main looper, so assertions see the finished screen.
 */
package com.zalrovia.prime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zalrovia.prime.BancoSql.livetv.CategoriaDatabase;
import com.zalrovia.prime.BancoSql.movies.MovieCategoryDatabase;
import com.zalrovia.prime.BancoSql.series.SeriesCategoriaDatabase;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.robolectric.RuntimeEnvironment;

/** Helpers the tests share: category rows, the user info, a local panel and screen loads. */
public final class TestSupport {
    private TestSupport() {}

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Puts rows (id, name, id, name, ...) into a category database. The singletons are dropped
     * first, since each test runs in a new application.
     */
    public static void categories(Class<? extends SQLiteOpenHelper> db, String... idThenName) throws Exception {
        // Each singleton's static instance field is cleared by reflection, so getInstance builds a
        // helper on this test's application; renaming instance breaks this.
        for (Class<?> c : List.of(CategoriaDatabase.class, MovieCategoryDatabase.class, SeriesCategoriaDatabase.class)) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // getInstance is looked up by name on the given class, so db must be one of the singleton
        // helpers.
        SQLiteOpenHelper h = (SQLiteOpenHelper) db.getMethod("getInstance", Context.class).invoke(null, app());
        // Arguments come in pairs, so ("1","Esportes","2","Noticias") inserts two rows; with an
        // odd count the last idThenName[i + 1] is out of bounds and throws.
        for (int i = 0; i < idThenName.length; i += 2) {
            h.getWritableDatabase().execSQL("INSERT INTO categorias VALUES (?, ?)",
                    new Object[]{idThenName[i], idThenName[i + 1]});
        }
    }

    public static void userInfo(String apiUrl, String username, String password) {
        // commit writes before returning, so the values are stored before an activity reads them.
        app().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("api_url", apiUrl).putString("username", username)
                .putString("password", password).commit();
    }

    /** A panel on 127.0.0.1 that answers each path with its body (404 otherwise) and logs the requests. */
    public static HttpServer panel(Map<String, byte[]> bodies, List<String> requests) throws Exception {
        // Port 0 lets the system pick a free port, and base reads it back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests.add(ex.getRequestURI().toString());
            // The lookup uses only the path, so the query string does not change the body; the
            // full URI is still logged in requests.
            byte[] body = bodies.get(ex.getRequestURI().getPath());
            // A length of -1 tells HttpServer there is no body, which is what a 404 sends here.
            ex.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    public static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Waits for the activity's loads on its pool, then runs what they posted to the UI thread. */
    public static void awaitLoads(Activity activity) throws Exception {
        // getDeclaredField sees only fields declared on the activity's own class, so that class
        // must declare pool itself.
        Field f = activity.getClass().getDeclaredField("pool");
        f.setAccessible(true);
        ((ExecutorService) f.get(activity)).submit(() -> {}).get();
        // The empty task finishes only after the earlier loads on the single-thread pool; idling
        // the main looper then runs the runOnUiThread work those loads posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
