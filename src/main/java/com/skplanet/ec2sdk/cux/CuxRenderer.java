/*
 * Static entry points that turn a JSON component tree into views inside a ViewGroup, configuring a
 * new ViewRenderer for each call. init must run first: it stores the context every ViewRenderer is
 * built with and resets ComponentCache. renderJson parses a template string, renderChat takes a
 * tree that is already parsed, and renderWithLayout loads one from TemplateRegistry.
 * showUnsupported appends a plain notice, and the Boolean results tell callers whether to show it.
 */
package com.skplanet.ec2sdk.cux;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import app.chat.template.TemplateRegistry;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.io.json.JsonParser;

public class CuxRenderer {
    private static Context appContext;

    /**
     * Throws ExceptionInInitializerError if init has not run. When the renderer reports itself
     * enabled or force is true, it is marked loaded and disabled before rendering, and force also
     * sets its load flag.
     */
    private static Boolean renderStructured(ViewGroup root, JsonObject treeNode, String uuid, int layoutType, boolean force) {

        if (appContext == null)
            throw new ExceptionInInitializerError();

        ViewRenderer viewRenderer = new ViewRenderer(appContext, root);
        viewRenderer.setId(uuid);
        viewRenderer.setIndex(layoutType);
        viewRenderer.setSuppressed(false);
        if (viewRenderer.isEnabled() || force) {
            if(force)
                viewRenderer.setLoadFlag(true);
            viewRenderer.setEnabled(false);
            viewRenderer.setLoaded(true);
            viewRenderer.setSuppressed(false);
        }
        return viewRenderer.renderNode(treeNode);
    }
    public static Boolean renderJson(ViewGroup root, String templateStr, String uuid, int layoutType, boolean force) {

        try {
            // Empty or null text, a parse failure and any exception from rendering all yield false
            // instead of propagating.
            if (TextUtils.isEmpty(templateStr))
                return false;

            JsonObject treeNode = JsonParser.parse(templateStr).asObject();
            return renderStructured(root, treeNode, uuid, layoutType, force);
        } catch (Exception e) {
            return false;
        }

    }
    public static Boolean renderChat(Chat chat, ViewGroup root, int layoutType, JsonObject treeNode) {
        ViewRenderer viewRenderer = new ViewRenderer(appContext, root);
        viewRenderer.setId(chat.uuid);
        viewRenderer.setIndex(layoutType);
        return viewRenderer.render(treeNode, true);
    }
    /**
     * Appends a TextView with a fixed notice and always returns true. Each call adds another view,
     * so repeated failures stack notices.
     */
    public static Boolean showUnsupported(ViewGroup root) {
        TextView tx = new TextView(root.getContext());
        tx.setText("지원하지 않는 메시지 입니다.");
        root.addView(tx);
        return true;
    }
    public static Boolean renderWithLayout(Chat chat, ViewGroup root, int layoutType, boolean force) {

        JsonObject treeNode = null;
        try {
            treeNode = loadTemplate(layoutType);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        ViewRenderer viewRenderer = new ViewRenderer(appContext, root);
        viewRenderer.setId(chat.uuid);
        viewRenderer.setIndex(layoutType);
        return viewRenderer.render(treeNode, true);
    }
    /**
     * The registry entry is itself JSON text. An empty entry throws, so renderWithLayout returns
     * false.
     */
    private static JsonObject loadTemplate(int typeCode) throws Exception {
        String template = TemplateRegistry.getEntryName(typeCode);
        if(TextUtils.isEmpty(template))
            throw new Exception("");

        JsonObject root = JsonParser.parse(template).asObject();
        return root;
    }

    public static void init(Context context) {
        appContext = context;

        ComponentCache.resetCaches();
    }
}
