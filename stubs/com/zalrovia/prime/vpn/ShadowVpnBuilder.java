/*
 * The recorded values sit in static fields shared by every builder and every test.
 */
package com.zalrovia.prime.vpn;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the device's VPN, not a real one: a Robolectric shadow of VpnService.Builder,
 * which cannot run on the JVM. It records the session, addresses and DNS servers it is given, and
 * establish() hands back a real ParcelFileDescriptor on a temporary file instead of a tun device.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {

    public static String session;
    public static final List<String> addresses = new ArrayList<>();
    public static final List<String> dnsServers = new ArrayList<>();
    public static ParcelFileDescriptor established;

    @RealObject
    private VpnService.Builder realBuilder;

    @Implementation
    protected VpnService.Builder setSession(String name) {
        session = name;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        // This always returns a descriptor, unlike the platform builder, which returns null when
        // the app is not prepared for VPN.
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        established = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        return established;
    }
}
