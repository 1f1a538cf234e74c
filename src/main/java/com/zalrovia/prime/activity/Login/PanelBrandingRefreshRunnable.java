/*
 * Runs a three-step refresh on whichever thread executes it: it fetches the panel config text,
 * applies it as branding, then prefetches the branding cache, doing nothing on a null context.
 */
package com.zalrovia.prime.activity.Login;

import android.content.Context;

/**
 * Busca a configuração do painel, aplica o branding e pré-carrega o cache.
 */
public class PanelBrandingRefreshRunnable implements Runnable {

    private final Context context;

    public PanelBrandingRefreshRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        if (context == null) {
            return;
        }
        // Any exception is swallowed, so a failed fetch or apply skips the later steps without the
        // caller seeing an error.
        try {
            String raw = PanelHttpFetcher.fetchPanelGetConfig(context);
            PanelBrandingPersistence.applyFromConfigJson(context, raw);
            PanelBrandingPersistence.prefetchBrandingCache(context);
        } catch (Exception ignored) {
        }
    }
}
