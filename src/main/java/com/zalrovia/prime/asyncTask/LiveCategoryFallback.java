/*
 * Builds the live channels of one category by downloading the whole live stream list from the
 * stored API with the saved credentials and filtering it locally by category_id. Every failure
 * path, from blank input to a network or JSON error, returns the list built so far instead of
 * throwing, so callers always get a non-null and possibly empty or partial list.
 */
package com.zalrovia.prime.asyncTask;

import android.content.Context;

import com.zalrovia.prime.activity.Login.PanelHttpFetcher;
import com.zalrovia.prime.model.LiveChannel;
import com.zalrovia.prime.model.UserInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveCategoryFallback {

    public static List fetch(Context context, String categoryId) {

        ArrayList result = new ArrayList();

        try {
            if (context == null || categoryId == null || categoryId.trim().isEmpty()) {
                return result;
            }

            UserInfo userInfo = new UserInfo(context);

            String apiUrl = userInfo.getApiUrl();
            String username = userInfo.getUsername();
            String password = userInfo.getPassword();

            // Credentials are URL-encoded as UTF-8; a null username or password makes encode
            // throw, which lands in the catch and yields an empty list.
            String requestUrl = apiUrl
                    + "?username=" + URLEncoder.encode(username, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8")
                    + "&action=get_live_streams";

            String response = PanelHttpFetcher.fetchUrlToString(requestUrl);

            if (response == null || response.trim().isEmpty()) {
                return result;
            }

            // The body must be a top-level JSON array; an object or plain error text throws here.
            JSONArray array = new JSONArray(response.trim());

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);

                if (obj == null) continue;

                String cat = obj.optString("category_id", "");

                // Only the requested id is trimmed, so a request of " 5" matches a server value of
                // "5", but "5" does not match " 5".
                if (!categoryId.trim().equals(cat)) {
                    continue;
                }

                String name = obj.optString("name", "");
                String streamId = obj.optString("stream_id", "");
                String streamIcon = obj.optString("stream_icon", "");
                String categoryIdValue = obj.optString("category_id", "");
                String epgChannelId = obj.optString("epg_channel_id", "");

                // Entries with a missing or empty stream_id are skipped, while an empty name, icon
                // or EPG id is kept.
                if (streamId == null || streamId.isEmpty()) {
                    continue;
                }

                result.add(new LiveChannel(
                        name,
                        streamId,
                        streamIcon,
                        categoryIdValue,
                        epgChannelId
                ));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
