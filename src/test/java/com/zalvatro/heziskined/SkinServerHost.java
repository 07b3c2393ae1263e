package com.zalvatro.heziskined;

import com.zalvatro.heziskined.utils.AppConstants;

import skinserver.SkinServer;

/** The host's part for the skin server stand-in: one server per JVM, the app pointed at it. */
public final class SkinServerHost {

    private static SkinServer server;

    private SkinServerHost() {
    }

    /** Starts the stand-in once, points the proxy and AppConstants' URLs at it and returns it. */
    public static synchronized SkinServer start() throws Exception {
        if (server == null) {
            server = new SkinServer();
            int port = server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + port);
            String base = "http://127.0.0.1:" + port;
            AppConstants.mcApiSkinUrl = base + "/rawskin/";
            AppConstants.crafatarSkinUrl = base + "/skins/";
            AppConstants.minotarSkinUrl = base + "/skin/";
        }
        return server;
    }

    /** Puts back the settings a test changed on the stand-in (version, ad count, cache signature). */
    public static void restoreSettings() {
        SkinServer first = new SkinServer();
        server.latestVersionCode = first.latestVersionCode;
        server.adsCount = first.adsCount;
        server.updateCatch = first.updateCatch;
    }
}
