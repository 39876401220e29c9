/*
 * Finds web addresses and phone numbers in a Spannable and marks each one with a URLSpan,
 * replacing any URLSpans already there. addLinks clears the old spans, gathers candidate LinkSpec
 * ranges from the web pattern and the phone pattern into one list, prunes overlapping ranges, then
 * applies what is left. Web matches pass through a filter, get a canonical scheme and must also
 * match an external link pattern. Phone matches must hold 6 to 15 digits.
 */
package app.util;

import android.text.Spannable;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkifyHelper
{

    public interface MatchFilter
    {
        public boolean acceptMatch( CharSequence s, int start, int end );
    }

    public static final MatchFilter notEmailFilter = new MatchFilter()
    {
        public boolean acceptMatch( CharSequence s, int start, int end )
        {
            return (start == 0 || s.charAt( start - 1 ) != '@');
        }
    };

    /**
     * The final group needs at least four characters and must start and end with a digit. The
     * country code and the parenthesised area code are optional, e.g. +1-(555)-123-4567. The digit
     * count is checked separately in findPhoneMatches.
     */
    public static final Pattern phonePattern = Pattern.compile(
            // sdd = dash
            "(\\+[0-9]+[\\-]*)?"
                    // +<digits><sdd>*
                    + "(\\([0-9]+\\)[\\-]*)?"
                    // (<digits>)<sdd>*
                    + "([0-9][0-9\\-][0-9\\-]+[0-9])" );
    // <digit><digit|sdd>+<digit>

    public interface TextTransform
    {
        public String transform( Matcher match, String url );
    }

    public static final boolean addLinks( Spannable spannable, int mask )
    {
        // A zero mask returns before touching the text, so existing URLSpans survive. Any other
        // mask clears them even if no new link is found.
        if( mask == 0 )
            return false;

        URLSpan[] old = spannable.getSpans( 0, spannable.length(), URLSpan.class );

        for( int i = old.length - 1; i >= 0; i-- )
        {
            spannable.removeSpan( old[i] );
        }

        ArrayList<LinkSpec> links = new ArrayList<>();

        // Only the WEB_URLS and PHONE_NUMBERS bits are honoured; other Linkify bits add nothing.
        if( (mask & Linkify.WEB_URLS) != 0 )
        {
            collectMatches( links, spannable, Patterns.WEB_URL,
                    new String[] { "http://", "https://", "rtsp://" }, notEmailFilter, null );
        }

        if( (mask & Linkify.PHONE_NUMBERS) != 0 )
        {
            findPhoneMatches( links, spannable );
        }

        // Both collectors append to the same list, so a phone match inside a web address can
        // overlap it. Pruning must therefore run before any span is set.
        removeOverlaps( links );

        if( links.size() == 0 )
            return false;

        for( LinkSpec link : links )
        {
            applyUrlSpan( link.url, link.start, link.end, spannable );
        }

        return true;
    }

    private static final void applyUrlSpan( String url, int start, int end, Spannable s )
    {
        s.setSpan( new URLSpan( url ), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
    }

    /**
     * Each accepted match is added once per hit of the external link pattern on the scheme-fixed
     * URL. No hit drops the match, and repeated hits add identical specs that removeOverlaps later
     * discards.
     */
    private static final void collectMatches( ArrayList<LinkSpec> links, Spannable s, Pattern pattern,
            String[] schemes, MatchFilter matchFilter, TextTransform transformFilter )
    {
        Matcher m = pattern.matcher( s );

        while( m.find() )
        {
            int start = m.start();
            int end = m.end();

            if( matchFilter != null && !matchFilter.acceptMatch( s, start, end ) )
            {
                continue;
            }

            String url = m.group( 0 );
            url = applyScheme( url, schemes, m, transformFilter );
            Matcher urlMatcher = CookieUtils.linkPattern.matcher( url );

            while( urlMatcher.find() )
            {
                LinkSpec spec = new LinkSpec();

                spec.url = url;
                spec.start = start;
                spec.end = end;

                links.add( spec );
            }
        }
    }

    private static final void findPhoneMatches( ArrayList<LinkSpec> links, Spannable s )
    {
        Matcher m = phonePattern.matcher( s );

        while( m.find() )
        {
            int start = m.start();
            int end = m.end();
            // Counts the digits of the raw match, ignoring '+', dashes and parentheses. For
            // example, 010-1234-5678 has 11 digits and passes, while 12-34 has 4 and is skipped.
            int digitsCount = TextHelper.countDigits( m.group( 0 ) );

            if( digitsCount < 6 || digitsCount > 15 )
                continue;

            LinkSpec spec = new LinkSpec();

            // The tel: URL keeps the matched text as written, dashes and parentheses included.
            spec.url = "tel:" + m.group( 0 );
            spec.start = start;
            spec.end = end;

            links.add( spec );
        }
    }

    /**
     * Expects a non-empty schemes array whose first entry is the default scheme.
     */
    private static final String applyScheme( String url, String[] schemes, Matcher matcher,
            TextTransform transformFilter )
    {
        if( transformFilter != null )
        {
            url = transformFilter.transform( matcher, url );
        }

        boolean hasPrefix = false;

        for( int i = 0; i < schemes.length; i++ )
        {
            if( url.regionMatches( true, 0, schemes[i], 0, schemes[i].length() ) )
            {
                hasPrefix = true;

                // Fix capitalization if necessary

                if( !url.regionMatches( false, 0, schemes[i], 0, schemes[i].length() ) )
                {
                    url = schemes[i] + url.substring( schemes[i].length() );
                }

                break;
            }
        }

        if( !hasPrefix )
        {
            url = schemes[0] + url;
        }

        return url;
    }

    private static final void removeOverlaps( ArrayList<LinkSpec> links )
    {
        // Orders by start ascending, then by end descending, so of two ranges sharing a start the
        // longer one comes first.
        Collections.sort( links, new Comparator<LinkSpec>()
        {
            public final int compare( LinkSpec a, LinkSpec b )
            {
                int a1stStart = a.start;
                int b1stStart = b.start;

                if( a1stStart < b1stStart )
                    return -1;
                else if( a1stStart > b1stStart )
                    return 1;

                int a1stEnd = a.end;
                int b1stEnd = b.end;

                if( a1stEnd > b1stEnd )
                    return -1;
                else if( a1stEnd < b1stEnd )
                    return 1;

                return 0;
            }
        } );

        int len = links.size();
        int i = 0;

        // Compares neighbours only. On overlap the contained or shorter range is removed, and i
        // stays put so the survivor meets the next range. Equal lengths that only partly overlap
        // keep both. Example: [0,10) and [5,12) overlap with lengths 10 and 7, so [5,12) goes.
        while( i < len - 1 )
        {
            LinkSpec a = links.get( i );
            LinkSpec b = links.get( i + 1 );
            int remove = -1;

            if( a.start <= b.start && a.end > b.start )
            {
                if( b.end <= a.end )
                {
                    remove = i + 1;
                }
                else if( a.end - a.start > b.end - b.start )
                {
                    remove = i + 1;
                }
                else if( a.end - a.start < b.end - b.start )
                {
                    remove = i;
                }

                if( remove != -1 )
                {
                    links.remove( remove );
                    len--;
                    continue;
                }
            }

            i++;
        }
    }

}
