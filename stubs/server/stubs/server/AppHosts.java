package stubs.server;

/**
 * Stand-in for the chat servers (tests and the start command): points the app's existing static
 * host settings in app.res.ChatConfig at a running ChatServer (REST, cookies, images, socket relay),
 * and UrlDefines' app API and notice URLs at the seller-office API it serves beside them.
 * The fields are set by name, so this compiles whether or not ChatConfig is in the build yet.
 */
public final class AppHosts {

    private static final String URL_DEFINES = "com.renvadex.seller.url.UrlDefines";

    private AppHosts() {
    }

    public static void pointAt(ChatServer server) {
        String base = server.getBaseUrl();
        set("scheme", "http");
        set("tocHost", server.getHost());
        set("tocBHost", server.getHost());
        set("tocBaseUrl", base);
        set("tocPubBaseUrl", base);
        set("tocRelayUrl", server.getRelayUrl());
        set("imageBaseUrl", base);
        set("transUrl", base + "/11toc/trans/");
        set("exTransUrl", base + "/ex_t/R/500x500/1/85/0/0/src/11toc/trans/");
        set(URL_DEFINES, "apiUrl", base + SellerOfficeApi.API_PATH);
        set(URL_DEFINES, "serverCheckUrl", base + SellerOfficeApi.NOTICE_PATH);
    }

    private static void set(String field, String value) {
        set("app.res.ChatConfig", field, value);
    }

    private static void set(String type, String field, String value) {
        try {
            Class.forName(type).getField(field).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type + "." + field, e);
        }
    }
}
