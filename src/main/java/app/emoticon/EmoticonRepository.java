/*
 * Maps emoticon key texts to drawable resource ids and builds CachedImage objects for them. The
 * map is filled once from resources when the single instance is created, and createEmoticon reads
 * only that map. getEmoticons walks a separate pipe-separated string resource, while
 * getEmoticonResIds returns a fixed list of ten button drawables. EMOTICON_PATTERN is shared with
 * EmoticonHelper for finding keys in text.
 */
package app.emoticon;

import app.res.EmoticonIds;
import app.res.DrawableRes2;
import app.res.ResourceIds;

import com.skplanet.ec2sdk.data.CachedImage;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonRepository {

  private static volatile EmoticonRepository instance;
  /**
   * Matches "(" followed by characters other than "(", "^" and ")" and then ")"; in "(a(b))" only
   * "(b)" matches.
   */
  public static final Pattern EMOTICON_PATTERN = Pattern.compile("\\([^(^)]*\\)");
  private Map<String, Integer> resIdByText;
  private final int[] emoticonResIds = {
      DrawableRes2.emoticon_button_chicken,
      DrawableRes2.emoticon_button_chickenbeer,
      DrawableRes2.emoticon_button_drug,
      DrawableRes2.emoticon_button_jajangmyeon,
      DrawableRes2.emoticon_button_milk,
      DrawableRes2.emoticon_button_okay,
      DrawableRes2.emoticon_button_spoonchopsticks,
      DrawableRes2.emoticon_button_heart3,
      DrawableRes2.emoticon_button_good,
      DrawableRes2.emoticon_button_zzz
  };
  TypedArray emoticonTypedArray = null;

  private Context context;

  private EmoticonRepository(Context context) {
    this.context = context;
    loadEmoticons();
  }

  public static EmoticonRepository getInstance(Context context) {
    if (instance == null) {
      synchronized (EmoticonRepository.class) {
        if (instance == null) {
          instance = new EmoticonRepository(context);
        }
      }
    }
    return instance;
  }

  private void loadEmoticons() {

    this.emoticonTypedArray = context.getResources().obtainTypedArray(EmoticonIds.emoticons);

    resIdByText = new HashMap<>();

    String[] emoticonTextArray = context.getResources().getStringArray(EmoticonIds.l7d_emoticon_texts);

    // Each array entry is a pipe-separated list of keys, and the i-th key of an entry maps to the
    // i-th id in the typed array; a missing index gives -1, and a key repeated in a later entry
    // overwrites the earlier mapping.
    for(String text : emoticonTextArray) {
      String[] emoticonTextArr = text.split("\\|");
      for(int i=0;i<emoticonTextArr.length;i++) {
        resIdByText.put(emoticonTextArr[i], emoticonTypedArray.getResourceId(i, -1));
      }
    }
    // Recycled once the map is built; later methods read only resIdByText.
    emoticonTypedArray.recycle();

  }

  public List<Integer> getEmoticonResIds() {
    List<Integer> list = new ArrayList<>();
    for (int resId : emoticonResIds) {
      list.add(resId);
    }
    return list;
  }

  /**
   * True for any parenthesized text the pattern finds, whether or not it is a known key.
   */
  public boolean containsEmoticon(String text) {
    Matcher m = EMOTICON_PATTERN.matcher(text);
    return m.find();
  }

  public List<CachedImage> getEmoticons() {
    List<CachedImage> emoticons = new ArrayList<>();

    String[] items = context.getString(ResourceIds.emoticon_text).split("\\|");

    for (int i=0;i<items.length;i++) {
      emoticons.add(createEmoticon(items[i]));
    }
    return emoticons;
  }

  /**
   * Returns a new object per call, or null when the key has no mapping or maps to the -1
   * placeholder.
   */
  public CachedImage createEmoticon(String text) {

    CachedImage emoticon = new CachedImage();
    emoticon.setKey(text);

    Integer emoticonResId = resIdByText.get(text);

    if(emoticonResId != null && emoticonResId.intValue() >= 0) {
      emoticon.setResourceId(emoticonResId);
      return emoticon;
    }
    return null;
  }
}
