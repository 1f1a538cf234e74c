package com.zalrovia.prime.vpn;

import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class DnsVpnService extends VpnService {

    private ParcelFileDescriptor vpnInterface = null;
    // Set by stopVpn, so that a fetch still running at the stop establishes nothing after it.
    private boolean stopped = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        // The STOP action ends the service, and it returns NOT_STICKY so the system does not
        // restart it. A failure to establish the VPN ends it too. A null intent (a sticky restart)
        // falls through and starts the VPN again.
        if (intent != null && "STOP".equals(intent.getAction())) {
            stopVpn();
            return START_NOT_STICKY;
        }

        // Ao ligar, buscaremos o DNS dinâmico
        fetchDnsAndStart();

        return START_STICKY;
    }

    private void fetchDnsAndStart() {
        // The network fetch runs off the main thread, because onStartCommand runs on the main
        // thread, where network access throws.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String defaultDns1 = "1.1.1.1";
                String defaultDns2 = "1.0.0.1";
                // These defaults remain whenever the request fails, times out, returns non-200, or
                // lacks the keys.
                String fetchedDns1 = defaultDns1;
                String fetchedDns2 = defaultDns2;

                HttpURLConnection urlConnection = null;
                try {
                    // Busca o DNS dinâmico no servidor
                    URL url = new URL("https://dns-config.example/dns?api=1");
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        StringBuilder response = new StringBuilder();
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        in.close();
                        
                        JSONObject jsonObject = new JSONObject(response.toString());
                        // getString throws if a key is missing. In that case both values stay at
                        // their defaults, never one fetched value and one default.
                        fetchedDns1 = jsonObject.getString("dns1");
                        fetchedDns2 = jsonObject.getString("dns2");
                    }
                } catch (Exception e) {
                    Log.e("DnsVpnService", "Failed to fetch DNS, using defaults", e);
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }

                establishVpn(fetchedDns1, fetchedDns2);
            }
        }).start();
    }

    private synchronized void establishVpn(String dns1, String dns2) {
        if (stopped) return;
        try {
            Builder builder = new Builder();
            builder.setSession("DnsVpnService");
            
            // Configura um endereço IP de VPN local
            builder.addAddress("10.0.0.2", 32);
            
            // Direciona o tráfego de DNS para o DNS dinâmico obtido
            builder.addDnsServer(dns1);
            builder.addDnsServer(dns2);

            // establish() returns null if the app has not been granted VPN permission. The
            // interface of an earlier start is replaced, so its descriptor is closed.
            ParcelFileDescriptor previous = vpnInterface;
            vpnInterface = builder.establish();
            if (previous != null) previous.close();
            Log.d("DnsVpnService", "VPN Interface established with dynamic DNS");
            
        } catch (Exception e) {
            Log.e("DnsVpnService", "Error establishing VPN", e);
            stopVpn();
        }
    }

    private synchronized void stopVpn() {
        Log.d("DnsVpnService", "stopVpn called");
        stopped = true;
        if (vpnInterface != null) {
            try {
                vpnInterface.close();
                // The field is cleared only after a successful close. Repeated calls from
                // onDestroy and onRevoke then skip the close.
                vpnInterface = null;
            } catch (Exception e) {
                Log.e("DnsVpnService", "Error stopping VPN", e);
            }
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        stopVpn();
        super.onDestroy();
    }

    @Override
    public void onRevoke() {
        stopVpn();
        super.onRevoke();
    }
}
