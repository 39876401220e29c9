/*
 * Holds shared rendering state for chat template views, plus entry points that render template
 * JSON into a ViewGroup. A static initializer fills a map of named style definitions, a map from
 * icon names to drawable resource ids, and an empty weak-reference drawable cache. init must run
 * first, because buildView refuses to render without the stored Context. renderJson parses text
 * and renderById loads a template by page id, and each hands the tree to a ListRenderer.
 * getDrawable goes through the weak cache, and digestKey hashes a renderer's text output with
 * md5Hex.
 */
package app.chat.template;

import app.res.DrawableRes2;
import app.util.ResourceUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skplanet.ec2sdk.io.json.JSONException;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.io.json.JsonParser;
import com.skplanet.ec2sdk.io.json.JsonValue;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class StyleRegistry {

	/**
	 * Set only by init and used as the context of each ListRenderer created in buildView and
	 * renderById.
	 */
	private static Context appContext;

	/**
	 * Keys are "category/name" or a bare word such as "text", "line" or "layout"; values are
	 * parsed JSON objects of string attributes such as size, color and margin. Box values like
	 * "20;20;20;0" hold four semicolon-separated numbers, some with a dp suffix.
	 */
	static final Map<String, JsonValue> styles;
	/**
	 * Maps an icon name to a drawable resource id; it is filled once here but stays public and
	 * mutable.
	 */
	public static final Map<String, Integer> iconResIds;
	/**
	 * Values are weak references so cached drawables can be collected; getCachedDrawable reloads
	 * an entry once its reference is cleared. Keys have the form "typeId:resId".
	 */
	public static final Map<String, WeakReference<Drawable>> drawableCache;

	static {
		iconResIds = new HashMap();
		iconResIds.put("ic_ca_151404", DrawableRes2.tp_ic_ca_151404);
		iconResIds.put("ic_ca_151427", DrawableRes2.tp_ic_ca_151427);
		iconResIds.put("ic_ca_151428", DrawableRes2.tp_ic_ca_151428);
		iconResIds.put("ic_ca_151429", DrawableRes2.tp_ic_ca_151429);
		iconResIds.put("ic_ca_151430", DrawableRes2.tp_ic_ca_151430);
		iconResIds.put("ic_ca_151431", DrawableRes2.tp_ic_ca_151431);
		iconResIds.put("ic_ca_151401", DrawableRes2.tp_ic_ca_151401);
		iconResIds.put("tp_ic_bad", DrawableRes2.tp_ic_bad);
		iconResIds.put("tp_ic_notbad", DrawableRes2.tp_ic_notbad);
		iconResIds.put("tp_ic_good", DrawableRes2.tp_ic_good);

		drawableCache = new HashMap();

		styles = new HashMap<String, JsonValue>();

		// Every style text is parsed at class load. A single parse failure becomes a
		// RuntimeException, so loading the class throws ExceptionInInitializerError and later uses
		// of the class fail too.
		try {
			styles.put("layer/normal_01", JsonParser.parse("{  \n"
					+ "   \"height\":\"wrap_content\",\n"
					+ "   \"bgcolor\":\"0x00000000\",\n"
					+ "   \"width\":\"match_parent\"\n" + "}"));
			styles.put("coupon/normal_01", JsonParser.parse("{  \n" + "   \"width\":\"170\",\n"
					+ "   \"height\":\"80\",\n" + "   \"gravity\":\"center\",\n"
					+ "   \"margin\":\"20;20;20;0\"\n" + "}"));
			styles.put("btn/normal_01", JsonParser.parse("{  \n" + "   \"size\":\"15\",\n"
					+ "   \"color\":\"#5676da\",\n"
					+ "   \"bgcolor\":\"0x00000000\",\n"
					+ "   \"height\":\"40\",\n"
					+ "   \"width\":\"wrap_content\",\n"
					+ "   \"align\":\"center\",\n"
					+ "   \"padding\":\"12;0;12;0\"\n" + "}"));
			styles.put("btn/normal_02", JsonParser.parse("{  \n" + "   \"size\":\"15\",\n"
					+ "   \"color\":\"#0ed0bc\",\n" + "   \"bgcolor\":\"0x0000\",\n"
					+ "   \"height\":\"40\",\n" + "   \"width\":\"match_parent\",\n"
					+ "   \"align\":\"center\",\n" + "   \"padding\":\"12;0;12;0\"\n"
					+ "}"));
			styles.put("cart/normal_01", JsonParser.parse("{  \n" + "   \"height\":\"40dp\",\n"
					+ "   \"width\":\"match_parent\"\n" + "}"));
			styles.put("text/title_01", JsonParser.parse("{  \n" + "   \"size\":\"18\",\n"
					+ "   \"color\":\"#333333\"\n" + "}"));
			styles.put("text/normal_01", JsonParser.parse("{  \n" + "   \"size\":\"15\",\n"
					+ "   \"color\":\"#333333\"\n" + "}"));
			styles.put("text/normal_02", JsonParser.parse("{  \n" + "   \"size\":\"14\",\n"
					+ "   \"color\":\"#333333\"\n" + "}"));
			styles.put("text/sub_01", JsonParser.parse("{  \n" + "   \"size\":\"13\",\n"
					+ "   \"color\":\"#666666\"\n" + "}"));
			styles.put("text/sub_02", JsonParser.parse("{  \n" + "   \"size\":\"13\",\n"
					+ "   \"color\":\"#999999\"\n" + "}"));
			styles.put("text/highlight_01", JsonParser.parse("{  \n" + "   \"size\":\"15\",\n"
					+ "   \"color\":\"#f43142\"\n" + "}"));
			styles.put("text/highlight_02", JsonParser.parse("{  \n" + "   \"size\":\"13\",\n"
					+ "   \"color\":\"#f43142\"\n" + "}"));
			styles.put("text/keypad_block", JsonParser.parse("{  \n" + "   \"size\":\"15\",\n"
					+ "   \"background\":\"0xffffffff\",\n"
					+ "   \"height\":\"match_parent\",\n"
					+ "   \"width\":\"match_parent\",\n"
					+ "   \"gravity\":\"center\",\n" + "   \"color\":\"#cccccc\"\n"
					+ "}"));
			styles.put("image/product_01", JsonParser.parse("{  \n" + "   \"width\":\"140dp\",\n"
					+ "   \"height\":\"140dp\"\n" + "}"));
			styles.put("image/product_02", JsonParser.parse("{  \n" + "   \"width\":\"140dp\",\n"
					+ "   \"height\":\"140dp\"\n" + "}"));
			styles.put("image/product", JsonParser.parse("{  \n" + "   \"width\":\"140dp\",\n"
					+ "   \"height\":\"140dp\"\n" + "}"));
			styles.put("image/normal", JsonParser.parse("{  \n" + "   \"width\":\"92dp\",\n"
					+ "   \"height\":\"92dp\",\n"
					+ "   \"background\":\"#ffffff\",\n"
					+ "   \"align\":\"center\"\n" + "}"));
			styles.put("image/normal_01", JsonParser.parse("{  \n" + "   \"width\":\"92dp\",\n"
					+ "   \"height\":\"92dp\",\n"
					+ "   \"background\":\"#ffffff\",\n"
					+ "   \"align\":\"center\"\n" + "}"));
			styles.put("line/normal_01", JsonParser.parse("{  \n" + "   \"comp\":\"line\", "
					+ "  \"color\":\"#dde2eb\"\n" + "}"));
			styles.put("like/normal_01", JsonParser.parse("{  \n" + "   \"color\":\"#5676da\",\n"
					+ "   \"height\":\"wrap_content\",\n"
					+ "   \"width\":\"wrap_content\",\n"
					+ "   \"align\":\"top\",\n"
					+ "   \"margin\":\"24dp;0;0;0\"\n" + "}"));
			styles.put("grade/normal_01", JsonParser.parse("{  \n" + "   \"size\":\"13\",\n"
					+ "   \"color\":\"#999999\",\n"
					+ "   \"width\":\"wrap_content\"\n" + "}"));
			styles.put("editbox/address", JsonParser.parse("{  \n" + "   \"size\":\"15\",\n"
					+ "   \"color\":\"#333333\",\n"
					+ "   \"placeholder\":\"텍스트를 입력해주세요.\",\n"
					+ "   \"maxlength\":\"80\",\n"
					+ "   \"placeholder_color\":\"#333333\",\n"
					+ "   \"padding\":\"5;0;5;0\","
					+ "   \"height\":\"57\",\n"
					+ "   \"width\":\"match_parent\"\n"
					+ ","
					+ "   \"margin\":\"14;0;14;0\"\n" + "}"));
			styles.put("btn/a", JsonParser.parse("{  \n" + "   \"size\":\"15\",\n"
					+ "   \"color\":\"#5676da\",\n"
					+ "   \"background\":\"0x00000000\",\n"
					+ "   \"height\":\"40\",\n"
					+ "   \"width\":\"wrap_content\",\n"
					+ "   \"align\":\"center\",\n"
					+ "   \"padding\":\"12;0;12;0\"\n" + "}"));
			styles.put("btn/b", JsonParser.parse("{  \n" + "   \"size\":\"16\",\n"
					+ "   \"color\":\"0xff547df9\",\n"
					+ "   \"background\":\"0x00000000\",\n"
					+ "   \"height\":\"52\",\n"
					+ "   \"align\":\"center\"\n" + "}"));
			styles.put("btn/c", JsonParser.parse("{  \n" + "   \"size\":\"16\",\n"
					+ "   \"color\":\"0xff000000\",\n"
					+ "   \"background\":\"0x00000000\",\n"
					+ "   \"height\":\"52\",\n" + "   \"align\":\"left|center\",\n"
					+ "   \"left_image\":\"Y\",\n" + "   \"right_image\":\"Y\",\n"
					+ "   \"padding\":\"12;0;12;0\"\n" + "}"));
			styles.put("btn/d", JsonParser.parse("{  \n" + "   \"size\":\"16\",\n"
					+ "   \"color\":\"0xff000000\",\n"
					+ "   \"background\":\"0x00000000\",\n"
					+ "   \"height\":\"52\",\n" + "   \"align\":\"left\",\n"
					+ "   \"left_image\":\"Y\",\n" + "   \"right_image\":\"Y\"\n" + "}"));
			styles.put("text/a", JsonParser.parse("{  \n" + "   \"size\":\"16\",\n"
					+ "   \"color\":\"0xff111111\",\n"
					+ "   \"margin\":\"14;0;14;0\"\n" + "}"));
			styles.put("text/b", JsonParser.parse("{  \n" + "   \"size\":\"15\",\n"
					+ "   \"color\":\"0xff111111\",\n"
					+ "   \"margin\":\"14;0;14;0\"\n" + "}"));
			styles.put("text/c", JsonParser.parse("{  \n" + "   \"size\":\"14\",\n"
					+ "   \"color\":\"0xff999999\",\n"
					+ "   \"margin\":\"14;5;14;0\"\n" + "}"));
			styles.put("text/d", JsonParser.parse("{  \n" + "   \"size\":\"14\",\n"
					+ "   \"color\":\"0xff5676da\",\n"
					+ "   \"margin\":\"14;5;14;0\"\n" + "}"));
			styles.put("text/e", JsonParser.parse("{  \n" + "   \"size\":\"14\",\n"
					+ "   \"color\":\"0xff999999\",\n"
					+ "   \"margin\":\"14;5;14;0\"\n" + "}"));
			styles.put("image/a", JsonParser.parse("{  \n" + "   \"width\":\"100dp\",\n"
					+ "   \"height\":\"100dp\",\n" + "   \"align\":\"center\",\n"
					+ "   \"margin\":\"12;0;12;6\"\n" + "}"));
			styles.put("image/b", JsonParser.parse("{  \n" + "   \"width\":\"92dp\",\n"
					+ "   \"height\":\"92dp\",\n" + "   \"align\":\"center\",\n"
					+ "   \"margin\":\"24;0;24;9\"\n" + "}"));
			styles.put("editbox/a", JsonParser.parse("{  \n" + "   \"size\":\"16\",\n"
					+ "   \"color\":\"0xff111111\",\n"
					+ "   \"background\":\"0xffb9d6fb\",\n"
					+ "   \"padding\":\"5;0;5;0\","
					+ "   \"height\":\"wrap_content\",\n"
					+ "   \"width\":\"match_parent\"\n"
					+ ","
					+ "   \"margin\":\"14;0;14;0\"\n" + "}"));
			styles.put("editbox/b", JsonParser.parse("{  \n" + "   \"size\":\"16\",\n"
					+ "   \"color\":\"0xff111111\",\n"
					+ "   \"background\":\"0xffb9d6fb\",\n"
					+ "   \"padding\":\"5;0;5;0\","
					+ "   \"height\":\"wrap_content\",\n"
					+ "   \"width\":\"match_parent\"\n"
					+ ","
					+ "   \"margin\":\"14;0;14;0\"\n" + "}"));
			styles.put("custom/a", JsonParser.parse("{  \n" + "   \"size\":\"14\",\n"
					+ "   \"color\":\"0xff999999\",\n" + "   \"height\":\"15\",\n"
					+ "   \"margin\":\"14;3;14;0\"\n" + "}"));
			// These two entries carry only a "comp" kind and no sizing or colors.
			styles.put("line", JsonParser.parse("{  \n" + "   \"comp\":\"line\"}"));
			styles.put("blank", JsonParser.parse("{  \n" + "   \"comp\":\"blank\"}"));
			styles.put("price/normal_01", JsonParser.parse("{  \n" + "   \"unit_size\":\"12\",\n"
					+ "   \"unit_color\":\"#111111\"\n" + "}"));

			styles.put("layout", JsonParser.parse("{  \n"
					+ "   \"orientation\":\"vertical\"}"));
			styles.put("text", JsonParser.parse("{  \n" + "   \"size\":\"14\",\n"
					+ "   \"color\":\"0xff111111\",\n"
					+ "   \"margin\":\"0;0;0;0\"\n" + "}"));
		} catch (JSONException e) {
			throw new RuntimeException("check style! " + e.toString());
		}
	}

	/**
	 * Digests the text's bytes in the platform default charset and writes each byte as two
	 * lowercase hex digits, giving 32 characters for MD5. Returns null only when no MD5 provider
	 * exists.
	 */
	private static String md5Hex(String text) {
		String str = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(text.getBytes());
			byte[] bytes = messageDigest.digest();
			int length = bytes.length;
			// Two characters per byte, so an MD5 digest of 16 bytes needs 32.
			StringBuilder builder = new StringBuilder(length << 1);
			for (int j = 0; j < length; j++) {
				// Masking before the shift keeps sign extension out. Byte 0xAB is the int -85; &
				// 0xF0 gives 0xA0, >> 4 gives 10, appended as 'a', and the low nibble 0xB gives
				// 'b'.
				int high = (0xF0 & bytes[j]) >> 4;
				builder.append(Character.forDigit(high, 16));
				int low = 0xF & bytes[j];
				builder.append(Character.forDigit(low, 16));
			}
			str = builder.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Fallback that appends a new TextView with fixed text to the group; it always returns true.
	 */
	public static Boolean addUnknownMessage(ViewGroup viewGroup) {
		TextView textView = new TextView(viewGroup.getContext());
		textView.setText("unknown message");
		viewGroup.addView(textView);
		return Boolean.valueOf(true);
	}

	/**
	 * prefix is the uuid passed to renderJson. force both sets loading and forces the
	 * switch below.
	 */
	private static Boolean buildView(ViewGroup viewGroup, JsonObject json,
			String prefix, int pageId, boolean force) {
		// ExceptionInInitializerError is an Error rather than an Exception, so renderJson's catch
		// does not absorb it; init must have been called.
		if (appContext == null) {
			throw new ExceptionInInitializerError();
		}
		ListRenderer renderer = new ListRenderer(appContext, viewGroup);
		renderer.setPrefix(prefix);
		renderer.setPageId(pageId);
		// ready is set true first. When the renderer reports enabled, or force is set, it is
		// disabled, marked loaded and has ready cleared again; loading is set only under force.
		// The result comes from renderItem.
		renderer.setReady(true);
		if (renderer.isEnabled() || force) {
			if (force)
				renderer.setLoading(true);
			renderer.setEnabled(false);
			renderer.setLoaded(true);
			renderer.setReady(false);
		}
		return renderer.renderItem(json);
	}

	/**
	 * A template that fails to load gives false. Otherwise the whole tree is rendered with
	 * render(json, TRUE) instead of renderItem, with no prefix set.
	 */
	public static Boolean renderById(ViewGroup viewGroup, int pageId, boolean local) {
		JsonObject json = null;
		try {
			json = loadTemplate(pageId);
		} catch (Exception e) {
			e.printStackTrace();
			return Boolean.valueOf(false);
		}
		ListRenderer renderer = new ListRenderer(appContext, viewGroup);
		renderer.setPageId(pageId);
		return renderer.render(json, Boolean.TRUE);
	}

	/**
	 * Empty or null text gives false, and so does any Exception from parsing or rendering,
	 * including JSON that is not an object and fails asObject.
	 */
	public static Boolean renderJson(ViewGroup viewGroup, String json, String prefix,
			int pageId, boolean force) {
		try {
			if (TextUtils.isEmpty(json))
				return Boolean.valueOf(false);
			JsonObject renderResult = JsonParser.parse(json).asObject();
			Boolean result = buildView(viewGroup, renderResult, prefix, pageId,
					force);
			return result;
		} catch (Exception e) {
			return Boolean.valueOf(false);
		}
	}

	/**
	 * Template text comes from TemplateRegistry.getEntryName; an empty result throws, which
	 * renderById turns into false.
	 */
	private static JsonObject loadTemplate(int pageId) throws Exception {
		String str = TemplateRegistry.getEntryName(pageId);
		if (TextUtils.isEmpty(str)) {
			throw new Exception("");
		}
		return JsonParser.parse(str).asObject();
	}

	/**
	 * Stores the context and resets ViewPropertyBinder through resetAll; this must run before
	 * buildView can render.
	 */
	public static void init(Context context) {
		appContext = context;
		ViewPropertyBinder.resetAll();
	}

	/**
	 * The listener is forwarded to TemplateBinder.setCallback and is not kept in this class.
	 */
	public static void setActionListener(ActionDispatcher.ActionListener listener) {
		TemplateBinder.setCallback(listener);
	}

	/**
	 * typeId only gates the lookup and forms part of the key; the drawable itself is loaded by
	 * resId, which must be non-null. typeId 2 and resId 100 give the key "2:100". If the cache
	 * still yields null, one more direct load is tried.
	 */
	public static Drawable getDrawable(Integer typeId, Integer resId) {
		if (typeId == null)
			return null;
		String cacheKey = typeId + ":" + resId;
		Drawable cached = getCachedDrawable(cacheKey, resId);
		if (cached == null) {
			cached = ResourceUtils.loadDrawable(resId.intValue());
		}
		return cached;
	}

	/**
	 * When the entry is absent or its reference has been cleared, this loads the drawable and
	 * stores a fresh weak reference, even when the load returned null.
	 */
	private static Drawable getCachedDrawable(String key, Integer resId) {
		Drawable drawable = null;
		WeakReference cacheEntry = (WeakReference) drawableCache.get(key);
		if (cacheEntry != null) {
			drawable = (Drawable) cacheEntry.get();
		}
		if (drawable == null) {
			drawable = ResourceUtils.loadDrawable(resId.intValue());
			drawableCache.put(key, new WeakReference(drawable));
		}
		return drawable;
	}

	// MD5 hex of the renderer output for the given json
	static String digestKey(String json) {

		// The renderer has no context and no view, and only its text output is used. A render
		// failure is printed, and the hash is still taken of whatever output was produced.
		ListRenderer r = new ListRenderer(null, null);
		try {
			r.renderJson(json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return md5Hex(r.getOutput());
	}

}
