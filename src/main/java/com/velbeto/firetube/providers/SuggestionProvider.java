/*
 * Serves search suggestions: typed text is sent to a remote autocomplete endpoint and the list in
 * its reply becomes rows, while empty text lists the recent queries saved by the base class.
 * query() picks the branch from selectionArgs[0]. For typed text it calls fetchSuggestions() and
 * renumbers the rows with a search icon. For empty text it copies the base cursor's rows with an
 * app icon instead.
 */
package com.velbeto.firetube.providers;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SuggestionProvider extends SearchRecentSuggestionsProvider
{
    /**
     * Both registered paths, the bare suggestion path and one with any trailing text, map to code
     * 1, so query() treats them alike; any other URI gives NO_MATCH and goes to the default
     * branch.
     */
    public static final UriMatcher URI_MATCHER;

    // Add all mapping relation in static block.
    static
    {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        // Add empty query URI.
        URI_MATCHER.addURI("com.velbeto.firetube.providers.SuggestionProvider",
                SearchManager.SUGGEST_URI_PATH_QUERY, 1);

        // Add query with query string in the last path section URI.
        // The "*" means any string is accepted.
        URI_MATCHER.addURI("com.velbeto.firetube.providers.SuggestionProvider",
                SearchManager.SUGGEST_URI_PATH_QUERY +  "/*", 1);

    }

    /**
     * Column order for suggestion rows: id, query sent when picked, shown text, icon. addRow takes
     * values by position, so every row built against it lists them in this order.
     */
    public final static String[] PROJECTION = {"_id", SearchManager.SUGGEST_COLUMN_QUERY, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_ICON_1};

    public SuggestionProvider()
    {
        // This authority must match the one registered in URI_MATCHER. DATABASE_MODE_QUERIES
        // records queries only.
        setupSuggestions("com.velbeto.firetube.providers.SuggestionProvider", DATABASE_MODE_QUERIES);
    }

    /**
     * Replaces each literal backslash, u and four hex digits by the char they code and leaves
     * other text as is; for example backslash-u-0041 becomes A.
     */
    public static StringBuffer unescapeUnicode(String input)
    {
        Matcher m = Pattern.compile("\\\\u(\\p{XDigit}{4})").matcher(input);
        StringBuffer buf = new StringBuffer(input.length());
        while (m.find()) {
            String ch = String.valueOf(
                    (char) Integer.parseInt(m.group(1), 16)
            );
            // quoteReplacement keeps a decoded backslash or dollar sign from being read as a group
            // reference.
            m.appendReplacement(buf, Matcher.quoteReplacement(ch));
        }
        m.appendTail(buf);
        return buf;
    }

    /**
     * Network and encoding IO errors, and a reply that is empty or lacks the brackets, are caught,
     * so the caller gets a cursor that may be empty.
     */
    public final Cursor fetchSuggestions(String query) {
        // Created before the try so every failure still returns it, with whatever rows were added
        // before the failure.
        MatrixCursor cursor = new MatrixCursor(PROJECTION);
        try
        {
            String encoding = "utf-8";

            String search = URLEncoder.encode(query, encoding);
            String request = "https://suggestqueries.google.com/complete/search?output=firefox&client=firefox&ds=yt&hl=en-US&q="+search;

            URL url = new URL(request);

            URLConnection urlConnection = url.openConnection();

            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.2; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/32.0.1667.0 Safari/537.36");
            urlConnection.connect();


            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            // Only the first line is read, expected as one line such as ["cats",["cats","cat
            // videos"]]; a null line throws NullPointerException, caught below.
            String result = in.readLine();
            result = result.substring(1, result.length());
            // Dropping the first char removes the outer bracket, so the next [ opens the list; for
            // the example this leaves "cats","cat videos" between that bracket and the first ].
            result = result.substring(result.indexOf("[")+1, result.indexOf("]"));
            // Splitting on commas gives "cats" and "cat videos" with their quotes, which the
            // substring below strips.
            List<String> collection = Arrays.asList(result.split(","));

            for (int i = 0; i < collection.size(); i++)
            {
                if (collection.get(i).length() < 2)
                {
                    // An empty result list leaves a single empty entry
                    continue;
                }

                String suggestion = unescapeUnicode(collection.get(i).substring(1, collection.get(i).length()-1)).toString();

                // query() reads only the text column from these rows and sets its own id and icon.
                cursor.addRow(new String[] { "2",suggestion, suggestion, "content_id" });
            }

            in.close();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException | IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }

        return cursor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // This base cursor is used only by the empty-text branch, which copies its recent queries.
        // Every branch closes it.
        Cursor baseCursor = super.query(uri, projection, selection, selectionArgs, sortOrder);

        switch (URI_MATCHER.match(uri))
        {
            // to get suggestions...
            case 1:
                // Empty text takes the recent-queries branch and typed text goes to the network;
                // selectionArgs must be non-null with at least one entry.
                if( !selectionArgs[0].equals("") )
                {
                    MatrixCursor cursor = new MatrixCursor(PROJECTION);

                    // Ids count up from 0 over kept rows only, so they stay unique and gapless
                    // when empty suggestions are skipped.
                    long i = 0;
                    Cursor googleCursor = fetchSuggestions(selectionArgs[0]);

                    while (googleCursor.moveToNext())
                    {
                        String nextSuggestion = googleCursor.getString(googleCursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));

                        if(!"".equals(nextSuggestion))
                        {
                            cursor.addRow(new Object[] { i, nextSuggestion, nextSuggestion, android.R.drawable.ic_menu_search});
                            i++;
                        }
                    }
                    googleCursor.close();
                    baseCursor.close();

                    return cursor;
                }
                else
                {
                    // Keeps the base cursor's column names but swaps the icon for the app's own
                    // drawable URI. Values are listed as format, icon, text, query, id, so the
                    // copy relies on the base cursor's columns coming in that order.
                    MatrixCursor cursor = new MatrixCursor(baseCursor.getColumnNames());

                    while(baseCursor.moveToNext())
                    {
                        cursor.addRow(new Object[] {
                                baseCursor.getInt(baseCursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_FORMAT)),
                                Uri.parse ("android.resource://" + getContext().getPackageName()+"/drawable/ic_action_search"),
                                baseCursor.getString(baseCursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)),
                                baseCursor.getString(baseCursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)),
                                baseCursor.getInt(baseCursor.getColumnIndex(BaseColumns._ID))
                        });
                    }
                    baseCursor.close();

                    return cursor;
                }

            default:
                baseCursor.close();
                return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }
}
