package app.core;

import app.net.api.shop.CartApi;
import app.net.api.shop.ChatApi;
import app.net.api.shop.FileUploadApi;
import app.net.api.shop.LoginRequest;
import app.net.api.shop.MemberApi;
import app.net.api.shop.RoomApi;
import app.net.api.shop.SellerApi;
import app.net.api.shop.ShopApi;
import app.net.api.shop.UnreadMessageApi;

/**
 * Each getter creates its instance on the first call and returns that same instance afterwards.
 * Each provider object keeps its own set. Each getter returns the type in its signature, whatever
 * the getter's name.
 */
public class ModuleProvider {
    private SellerApi syncModule = null;
    private LoginRequest networkModule = null;
    private RoomApi callModule = null;
    private ChatApi groupModule = null;
    private MemberApi userModule = null;
    private ShopApi fileModule = null;
    private FileUploadApi contactModule = null;
    private CartApi chatModule = null;
    private UnreadMessageApi noticeModule = null;

    /**
     * Callback shapes used with these modules: an error or JSON-success pair, variadic info and
     * warn logging, and a ready or finish lifecycle pair.
     */
    public interface ErrorCallback {
        void onError(String error);
        void onSuccess(String jsonData);
    }

    public interface LogCallback {
        void info(Object... data);
        void warn(Object... data);
    }

    public interface ModuleCallback {
        void onFinish();
        void onReady();
    }

    public LoginRequest getSyncModule() {
        if(this.networkModule == null) {
            this.networkModule = new LoginRequest();
        }

        return this.networkModule;
    }

    public ShopApi getNetworkModule() {
        if(this.fileModule == null) {
            this.fileModule = new ShopApi();
        }

        return this.fileModule;
    }

    public CartApi getCallModule() {
        if(this.chatModule == null) {
            this.chatModule = new CartApi();
        }

        return this.chatModule;
    }

    public MemberApi getGroupModule() {
        if(this.userModule == null) {
            this.userModule = new MemberApi();
        }

        return this.userModule;
    }

    public ChatApi getUserModule() {
        if(this.groupModule == null) {
            this.groupModule = new ChatApi();
        }

        return this.groupModule;
    }

    public UnreadMessageApi getFileModule() {
        if(this.noticeModule == null) {
            this.noticeModule = new UnreadMessageApi();
        }

        return this.noticeModule;
    }

    public RoomApi getContactModule() {
        if(this.callModule == null) {
            this.callModule = new RoomApi();
        }

        return this.callModule;
    }

    public SellerApi getChatModule() {
        if(this.syncModule == null) {
            this.syncModule = new SellerApi();
        }

        return this.syncModule;
    }

    public FileUploadApi getNoticeModule() {
        if(this.contactModule == null) {
            this.contactModule = new FileUploadApi();
        }

        return this.contactModule;
    }
}
