package n4;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user info that the login saves: the panel's API address and the credentials.
 */
public class d_2 {

    private final SharedPreferences sp;

    public d_2(Context context) {
        sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /** The panel's API address, a .../player_api.php URL. */
    public String a() {
        return sp.getString("api_url", "");
    }

    /** The user name. */
    public String f() {
        return sp.getString("username", "");
    }

    /** The password. */
    public String d() {
        return sp.getString("password", "");
    }
}
