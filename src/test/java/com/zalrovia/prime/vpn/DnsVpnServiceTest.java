/*
 * Tests DnsVpnService's lifecycle with VpnService.Builder replaced by ShadowVpnBuilder. The
 * manifest must guard the service with BIND_VPN_SERVICE. A start with a null intent, as after a
 * sticky restart, returns START_STICKY and builds the VPN on another thread with the session,
 * address and DNS servers checked here. A STOP intent closes the descriptor and stops the service.
 * A second instance covers a STOP that arrives before that background work ends.
 */
package com.zalrovia.prime.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.VpnService;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class DnsVpnServiceTest {

    @Test
    public void aStickyRestartEstablishesTheVpnAndStopClosesIt() throws Exception {
        ResolveInfo declared = RuntimeEnvironment.getApplication().getPackageManager().resolveService(
                new Intent(VpnService.SERVICE_INTERFACE).setPackage("com.zalrovia.prime"), 0);
        assertEquals(Manifest.permission.BIND_VPN_SERVICE, declared.serviceInfo.permission);
        DnsVpnService service = Robolectric.buildService(DnsVpnService.class).create().get();

        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        // The DNS config host cannot be reached here, so the default servers are kept.
        for (int i = 0; i < 300 && ShadowVpnBuilder.established == null; i++) Thread.sleep(100);
        assertEquals("DnsVpnService", ShadowVpnBuilder.session);
        assertEquals(List.of("10.0.0.2/32"), ShadowVpnBuilder.addresses);
        assertEquals(List.of("1.1.1.1", "1.0.0.1"), ShadowVpnBuilder.dnsServers);

        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent("STOP"), 0, 2));
        assertFalse(ShadowVpnBuilder.established.getFileDescriptor().valid());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A stop that comes while the fetch still runs leaves no VPN open after the fetch ends.
        ShadowVpnBuilder.established = null;
        DnsVpnService stoppedEarly = Robolectric.buildService(DnsVpnService.class).create().get();
        // A snapshot of the threads taken before the start lets the loop below join only the
        // threads that start created, each for up to 30 s.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        stoppedEarly.onStartCommand(null, 0, 1);
        stoppedEarly.onStartCommand(new Intent("STOP"), 0, 2);
        for (Thread fetch : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(fetch)) fetch.join(30000);
        }
        // Null means no VPN was ever established; otherwise its descriptor must already be closed.
        assertTrue(ShadowVpnBuilder.established == null || !ShadowVpnBuilder.established.getFileDescriptor().valid());
    }
}
