/*
 * Turns parenthesized emoticon keys into image spans and hands emoticon images to callers, backed
 * by EmoticonRepository for key-to-resource lookup and by a per-instance key cache so each key
 * resolves to one CachedImage object. getEmoticon and getEmoticons fill the cache. applyEmoticons
 * and applyCenteredEmoticons scan text with the repository pattern and resolve each match through
 * getEmoticon, while insertEmoticon types a key into an EditText and covers it with a span.
 * splitKeepingEmoticons cuts long messages without breaking a straddling key across parts, and
 * getInstance keeps only the context of its first call.
 */
package app.emoticon;

import app.chat.span.SizedImageSpan;
import app.util.DimenUtils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.skplanet.ec2sdk.data.CachedImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

public class EmoticonHelper {

  private static volatile EmoticonHelper instance;
  /**
   * Key to CachedImage; it may hold null for keys the repository could not resolve, so such keys
   * are not looked up twice.
   */
  private HashMap<String, CachedImage> cache;
  private Context context;
  private int emoticonSize;

  /**
   * A null context leaves every field unset, including the cache; emoticonSize is the 25dp square
   * used by insertEmoticon.
   */
  public EmoticonHelper(Context context) {
    if (context == null) {
      return;
    }

    this.cache = new HashMap<>();
    this.context = context;
    this.emoticonSize = DimenUtils.dpToPx(this.context, 25);
    DimenUtils.dpToPx(this.context, 28);
    DimenUtils.dpToPx(this.context, 28);
    DimenUtils.dpToPx(this.context, 19);
  }

  private static EmoticonHelper createInstance(Context context) {
    return new EmoticonHelper(context);
  }

  /**
   * Builds a fresh list from the repository's keys in order, returning the cached object where the
   * key was seen before so callers and spans share instances; the repository's list is cleared
   * afterwards since only the copy is returned.
   */
  public List<CachedImage> getEmoticons() {
    EmoticonRepository repository = EmoticonRepository.getInstance(this.context);
    List<CachedImage> emoticons = repository.getEmoticons();

    List<CachedImage> items = new ArrayList<>(emoticons.size());

    Iterator<CachedImage> iterator = emoticons.iterator();
    while (iterator.hasNext()) {
      CachedImage emoticon = iterator.next();
      if (cache.containsKey(emoticon.getKey())) {
        items.add(cache.get(emoticon.getKey()));

      } else {
        cache.put(emoticon.getKey(), emoticon);
        items.add(emoticon);
      }
    }
    emoticons.clear();
    return items;
  }

  /**
   * Null results are cached too: an unknown key such as "(foo)" stores null, and later calls
   * return that null from the map without asking the repository again.
   */
  public CachedImage getEmoticon(String key) {
    if (cache.containsKey(key)) {
      return cache.get(key);
    }

    CachedImage emoticon = EmoticonRepository.getInstance(context).createEmoticon(key);
    cache.put(key, emoticon);
    return emoticon;
  }

  public List<Integer> getEmoticonResIds(){
    return EmoticonRepository.getInstance(this.context).getEmoticonResIds();
  }

  /**
   * Inserts the key text at the later end of the selection without replacing any selected text,
   * then covers exactly the inserted characters with an image span.
   */
  public void insertEmoticon(EditText editText, CachedImage emoticon) {
    String emoticonText = emoticon.getKey();

    Editable text = editText.getText();

    int start = editText.getSelectionStart();
    int end = editText.getSelectionEnd();

    // The position is then clamped into the range 0 to text.length(); a selection index of -1 (no
    // selection) becomes 0.
    int cursorPosition = start > end ? start : end;

    if (cursorPosition > 0) {
    } else {
      cursorPosition = 0;
    }

    if (cursorPosition < text.length()) {
    } else {
      cursorPosition = text.length();
    }

    // The span comes from the shared instance, so its size is that instance's emoticonSize.
    EmoticonHelper emoticonHelper = EmoticonHelper.getInstance(context);
    ImageSpan imageSpan = emoticonHelper.createSpan(emoticon);
    text.insert(cursorPosition, emoticonText);
    // EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the key out of the image span.
    text.setSpan(imageSpan, cursorPosition, cursorPosition + emoticonText.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  public boolean containsEmoticon(String text) {
    return !TextUtils.isEmpty(text) &&
        EmoticonRepository.getInstance(context).containsEmoticon(text);
  }

  /**
   * Every pattern match is resolved through getEmoticon, and matches with no known image stay
   * plain text; each drawable is bounded to size by size, and the same Spannable is changed and
   * returned.
   */
  public Spannable applyEmoticons(Spannable text, int size) {
    Matcher matcher = EmoticonRepository.EMOTICON_PATTERN.matcher(text.toString());
    while (matcher.find()) {
      String key = matcher.group();
      int start = matcher.start();
      int end = matcher.end();

      CachedImage emoticon = getEmoticon(key);
      if (emoticon != null) {
        Drawable drawable = emoticon.getDrawable(context);
        drawable.setBounds(0, 0, size, size);
        text.setSpan(new ImageSpan(drawable), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
    return text;
  }

  /**
   * Same scan as applyEmoticons, but each drawable is wrapped in a SizedImageSpan given size and
   * the passed font metrics.
   */
  public Spannable applyCenteredEmoticons(Spannable text, int size, Paint.FontMetricsInt fm) {
    Matcher matcher = EmoticonRepository.EMOTICON_PATTERN.matcher(text.toString());
    while (matcher.find()) {
      String key = matcher.group();
      int start = matcher.start();
      int end = matcher.end();

      CachedImage emoticon = getEmoticon(key);
      if (emoticon != null) {
        Drawable drawable = emoticon.getDrawable(context);
        drawable.setBounds(0, 0, size, size);
        text.setSpan(new SizedImageSpan(drawable, 0, size, fm), start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
    return text;
  }

  /**
   * Returns parts of at most length characters, except that a part grows to end where a straddling
   * emoticon ends. With length 10 and a 15-character message holding "(ab)" at 8..12, the first
   * part becomes 0..12, start is set to 2 and advanced to 12, and the second part is 12..15.
   */
  public List<String> splitKeepingEmoticons(String message, int length) {
    if (message.length() <= length) {
      List<String> list = new ArrayList<>();
      list.add(message);
      return list;
    }
    List<String> list = new ArrayList<>();
    List<EmoticonRange> ranges = new ArrayList<>();

    Matcher m = EmoticonRepository.EMOTICON_PATTERN.matcher(message);
    while (m.find()) {
      EmoticonRange range = new EmoticonRange();
      range.start = m.start();
      range.end = m.end();

      // Largest multiple of length not past end; a match is recorded only if that cut point falls
      // at or after its start and before its end.
      int border = range.end / length * length;
      if (border >= range.start && border < range.end) {
        ranges.add(range);
      }
    }
    int start = 0;
    while (start < message.length()) {
      int end = Math.min(message.length() - start, length);
      String part = message.substring(start, start + end);
      int border = start + length;
      for (EmoticonRange range : ranges) {
        if (border <= range.start) {
          continue;
        }
        if (border < range.end) {
          part = message.substring(start, range.end);
          // Set back by length so that the increment below lands exactly on range.end.
          start = range.end - length;
          break;
        }
      }
      list.add(part);
      start += length;
    }
    return list;
  }

  /**
   * Bounds the drawable to the emoticonSize square before wrapping it.
   */
  private ImageSpan createSpan(CachedImage emoticon) {
    Drawable drawable = emoticon.getDrawable(context);
    drawable.setBounds(0, 0, emoticonSize, emoticonSize);
    return new ImageSpan(drawable);
  }

  /**
   * Double-checked locking over the volatile field; the context matters only when the instance is
   * first created and is ignored afterwards.
   */
  public static EmoticonHelper getInstance(Context context) {
    if (instance == null) {
      synchronized (EmoticonHelper.class) {
        if (instance == null) {
          instance = createInstance(context);
        }
      }
    }
    return instance;
  }




  /**
   * Start (inclusive) and end (exclusive) of one pattern match, as reported by Matcher.
   */
  public class EmoticonRange {
    public int end;
    public int start;
  }
}
