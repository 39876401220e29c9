/*
 * Text and Bundle helpers: color and number parsing with defaults, HTML conversion through
 * HtmlFilter, clipboard copy, spannable building with emoticon images, and an MD5 hex digest. The
 * string lookup and the emoticon code read the app context held by ChatConfig, so they depend on
 * it having been set.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;

import app.res.ChatConfig;
import app.chat.template.HtmlFilter;
import app.emoticon.EmoticonHelper;

public class TextHelper
{
    public static int parseColor( String classifyCodeColor )
    {
        // hex value with a '0x' prefix
        if( classifyCodeColor.startsWith( "0x" ) )
        {
            // Parsed as a long and then narrowed, so eight hex digits with the top bit set still
            // work: 0xFF336699 yields the int for opaque #336699, which Integer.parseInt would
            // reject.
            return (int)Long.parseLong( classifyCodeColor.substring( 2 ), 16 );
        }
        else
        {
            String strColor = classifyCodeColor;

            // A '#' anywhere in the string skips the prefix; otherwise 336699 becomes #336699.
            // Color.parseColor throws IllegalArgumentException on anything it cannot read.
            if( !classifyCodeColor.contains( "#" ) )
            {
                strColor = String.format( "#%s", classifyCodeColor );
            }

            return Color.parseColor( strColor );
        }
    }

    public static int parseIntSafe( String s )
    {
        // Only null or empty input falls back to 0; other non-numeric text still throws
        // NumberFormatException.
        if( TextUtils.isEmpty( s ) )
            return 0;

        return Integer.parseInt( s );
    }

    public static CharSequence toHtmlIfNeeded( CharSequence text )
    {
        final HtmlFilter htmlFilter = new HtmlFilter();
        // HtmlFilter reports whether it escaped anything. Only then is its output parsed as HTML;
        // otherwise the input comes back unchanged.
        final Boolean escaped = htmlFilter.escapeTags( text.toString() );

        if( escaped )
        {
            text = fromHtml( htmlFilter.getParsedText() );
        }

        return text;
    }

    public static void copyToClipboard( Context context, String text )
    {
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService( Context.CLIPBOARD_SERVICE );
        HtmlFilter htmlFilter = new HtmlFilter();
        // Tags are stripped so the clipboard receives plain text.
        String res = htmlFilter.removeTags( text );

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
        {
            ClipData clip = ClipData.newPlainText( null, res );
            clipboard.setPrimaryClip( clip );
        }
        else
        {
            clipboard.setText( res );
        }
    }

    public static Spanned fromHtml( String src )
    {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
        {
            // Flag 0 is FROM_HTML_MODE_LEGACY, matching the one-argument form used before API 24.
            return Html.fromHtml( src, 0 );
        }

        return Html.fromHtml( src );
    }

    public static Parcelable getParcelableOr( Bundle bundle, String key, Parcelable defValue )
    {
        final Parcelable retValue = bundle.getParcelable( key );
        return retValue != null ? retValue : defValue;
    }

    public static Serializable getSerializableOr( Bundle bundle, String key, @Nullable Serializable defValue )
    {
        final Serializable retValue = bundle.getSerializable( key );
        return retValue != null ? retValue : defValue;
    }

    public static String getStringOr( Bundle bundle, String key, String defValue )
    {
        final String retValue = bundle.getString( key );
        // Unlike the two methods above, an empty string also falls back to the default, not only a
        // missing key.
        return !TextUtils.isEmpty( retValue ) ? retValue : defValue;
    }

    public static Spannable createSpannable( String text, float emoticonDP, Paint.FontMetricsInt fontMetrics )
    {
        if( TextUtils.isEmpty( text ) )
            return new SpannableString( "" );

        final CharSequence sequence = toHtmlIfNeeded( text );

        // The emoticon check runs on the raw text, while the spans are applied to the
        // HTML-converted sequence. The emoticon size is converted from dp to pixels first.
        if( EmoticonHelper.getInstance( ChatConfig.getContext() ).containsEmoticon( text ) )
        {
            final int emoticonPX = (int)ViewUtils.dpToPx( ChatConfig.getContext(), emoticonDP );
            final EmoticonHelper emoticonHelper = EmoticonHelper.getInstance( ChatConfig.getContext() );
            final Spannable spannable = new SpannableString( sequence );
            emoticonHelper.applyCenteredEmoticons( spannable, emoticonPX, fontMetrics );
            return spannable;
        }

        return new SpannableString( sequence );
    }

    public static Spannable createSpannableDefault( String text, Paint.FontMetricsInt fontMetrics )
    {
        // Uses 25 dp as the emoticon size.
        return createSpannable( text, 25, fontMetrics );
    }

    public static int countDigits( String s )
    {
        if( s == null )
            return 0;

        int count = 0;

        for( char ch : s.toCharArray() )
        {
            // Character.isDigit also counts non-ASCII digits.
            if( Character.isDigit( ch ) )
            {
                count++;
            }
        }

        return count;
    }

    public static Long parseHexLong( String hexString )
    {
        // Expects bare hex without 0x: "ff" gives 255, and invalid text throws
        // NumberFormatException.
        return Long.parseLong( hexString, 16 );
    }

    public static String getAppString( @StringRes int id )
    {
        if( ChatConfig.getContext() == null )
            return "";

        return ChatConfig.getContext().getString( id );
    }

    public static boolean isEmpty( String str )
    {
        return str == null || str.length() == 0;
    }

    public static boolean isPositiveNumber( String numString )
    {
        boolean result = false;

        try
        {
            // Null or non-numeric input lands in the catch and gives false, as do 0 and negatives:
            // "12" gives true, while "0" and "-3" give false.
            final Long num = Long.parseLong( numString );
            result = num > 0;
        }
        catch( NumberFormatException e )
        {
            result = false;
        }

        return result;
    }

    public static String absoluteNumberString( String numString )
    {
        String result = "";

        try
        {
            final Long num = Long.parseLong( numString );
            // "-42" gives "42"; unparsable text gives "0".
            result = String.valueOf( num < 0 ? num * -1 : num );
        }
        catch( NumberFormatException e )
        {
            e.printStackTrace();
            result = "0";
        }

        return result;
    }

    public static String md5( String text )
    {
        try
        {
            java.security.MessageDigest algorithm = java.security.MessageDigest.getInstance( "MD5" );
            // getBytes uses the platform default charset.
            algorithm.update( text.getBytes() );
            byte[] digest = algorithm.digest();
            StringBuffer sb = new StringBuffer();

            for( int i = 0; i < digest.length; i++ )
            {
                String numString = Integer.toHexString( 0xFF & digest[i] );

                // Pads single-digit bytes so each becomes two hex characters, e.g. 0x0a gives
                // "0a", keeping the result at 32 characters.
                if( numString.length() == 1 )
                    numString = String.format( "0%s", numString );

                sb.append( numString );
            }

            return sb.toString();
        }
        catch( NoSuchAlgorithmException e )
        {
            e.printStackTrace();
        }

        // Reached only if MD5 is unavailable, in which case callers get an empty string.
        return "";
    }
}
