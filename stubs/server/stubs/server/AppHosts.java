package stubs.server;

/**
 * Stand-in for the chat servers (tests and the start command): points the app's existing static
 * host settings in app.res.ChatConfig at a running ChatServer (REST, cookies, images, socket relay).
 * The fields are set by name, so this compiles whether or not ChatConfig is in the build yet.
 */
public final class AppHosts {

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
    }

    private static void set(String field, String value) {
        try {
            Class.forName("app.res.ChatConfig").getField(field).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("app.res.ChatConfig." + field, e);
        }
    }
}
