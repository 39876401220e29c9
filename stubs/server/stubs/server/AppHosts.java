package stubs.server;

import app.res.ChatConfig;

import com.renvadex.seller.url.UrlDefines;

/**
 * Stand-in for the chat servers (tests and the start command): points the app's existing static
 * host settings in app.res.ChatConfig at a running ChatServer (REST, cookies, images, socket relay),
 * and UrlDefines' app API and notice URLs at the seller-office API it serves beside them.
 */
public final class AppHosts {

    private AppHosts() {
    }

    public static void pointAt(ChatServer server) {
        String base = server.getBaseUrl();
        ChatConfig.scheme = "http";
        ChatConfig.tocHost = server.getHost();
        ChatConfig.tocBHost = server.getHost();
        ChatConfig.tocBaseUrl = base;
        ChatConfig.tocPubBaseUrl = base;
        ChatConfig.tocRelayUrl = server.getRelayUrl();
        ChatConfig.imageBaseUrl = base;
        ChatConfig.transUrl = base + "/11toc/trans/";
        ChatConfig.exTransUrl = base + "/ex_t/R/500x500/1/85/0/0/src/11toc/trans/";
        UrlDefines.apiUrl = base + SellerOfficeApi.API_PATH;
        UrlDefines.serverCheckUrl = base + SellerOfficeApi.NOTICE_PATH;
    }
}
