/*
 * Runs PanelBrandingRefreshRunnable directly against a fake panel and checks what ends up in the
 * panel_branding preferences and in the cached logo file. One test serves a valid config whose
 * logo address points back to the same server; the other serves a body that is not JSON, and then
 * no server at all.
 */
package com.zalrovia.prime.activity.Login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;
import com.zalrovia.prime.TestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanelBrandingTest {

    /**
     * Arbitrary bytes, including zero and high values, so the cached file can be compared byte for
     * byte.
     */
    private static final byte[] LOGO = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff};

    private static SharedPreferences branding() {
        return TestSupport.app().getSharedPreferences("panel_branding", Context.MODE_PRIVATE);
    }

    private static File cachedLogo() {
        return new File(TestSupport.app().getCacheDir(), "branding_logo");
    }

    @Test
    public void savesTheConfigAndCachesTheLogo() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        // A concurrent map filled after the server starts, because the config must contain the
        // server's own port.
        Map<String, byte[]> bodies = new ConcurrentHashMap<>();
        HttpServer panel = TestSupport.panel(bodies, requests);
        String config = "{\"app_name\":\"Prime TV\",\"logo_url\":\"" + TestSupport.base(panel) + "/logo.png\"}";
        bodies.put("/player_api.php", config.getBytes(StandardCharsets.UTF_8));
        bodies.put("/logo.png", LOGO);
        try {
            TestSupport.userInfo(TestSupport.base(panel) + "/player_api.php", "ana", "s3nha");
            // run() is called on the test thread, so the fetch and the save finish before the
            // assertions.
            new PanelBrandingRefreshRunnable(TestSupport.app()).run();
        } finally {
            panel.stop(0);
        }
        // The first request is get_config on the saved API address, before the logo fetch.
        assertEquals("/player_api.php?action=get_config", requests.get(0));
        assertEquals("Prime TV", branding().getString("app_name", null));
        assertTrue(branding().getString("logo_url", "").endsWith("/logo.png"));
        // The cached file holds exactly the served bytes.
        assertArrayEquals(LOGO, Files.readAllBytes(cachedLogo().toPath()));
    }

    @Test
    public void aBadBodyOrAnUnreachablePanelSavesNothing() throws Exception {
        HttpServer panel = TestSupport.panel(Map.of("/player_api.php", "<html>".getBytes(StandardCharsets.UTF_8)), new ArrayList<>());
        TestSupport.userInfo(TestSupport.base(panel) + "/player_api.php", "ana", "s3nha");
        // A body that is not JSON makes the config parse throw, so nothing is saved.
        new PanelBrandingRefreshRunnable(TestSupport.app()).run();
        panel.stop(0);
        // The second run hits a stopped server, an I/O failure that also saves nothing.
        new PanelBrandingRefreshRunnable(TestSupport.app()).run();

        // Neither run leaves any branding key or a cached logo.
        assertTrue(branding().getAll().isEmpty());
        assertFalse(cachedLogo().exists());
    }
}
