package com.velbeto.firetube.search;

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
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.velbeto.firetube.search.SuggestionProvider";
    /**
     * DATABASE_MODE_QUERIES makes the superclass record only the query text of each saved search.
     */
    public final static int MODE = DATABASE_MODE_QUERIES;
    private static final int SEARCH_SUGGEST = 1;

    /**
     * Column layout of the network suggestion cursors; every row that getSuggestion and query
     * write follows this order: id, query, display text, icon.
     */
    private static final String[] FROM = {BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_QUERY,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_ICON_1};


    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Both the bare suggestion path and the path with the typed text appended resolve to
        // SEARCH_SUGGEST.
        uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
    }

    public SuggestionProvider() {
        // SearchRecentSuggestionsProvider needs its authority and mode set here before it can
        // answer queries.
        setupSuggestions(AUTHORITY, MODE);
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
        switch (uriMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                // Assumes selectionArgs carries the typed text at index 0; an empty string takes
                // the history branch below.
                if (!selectionArgs[0].equals("")) {
                    MatrixCursor matrixCursor = new MatrixCursor(FROM);
                    // The history cursor from super.query is not used on this path, so it is
                    // closed before being replaced.
                    cursor.close();
                    cursor = getSuggestion(selectionArgs[0]);
                    long count = 0;
                    while (cursor.moveToNext()) {
                        String result = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
                        if(!"".equals(result)) {
                            // Rows are renumbered from 0 and rows with empty text are dropped, so
                            // ids stay consecutive; for fetched "cats" and "cat videos" the rows
                            // get ids 0 and 1.
                            matrixCursor.addRow(new Object[]{count++,
                                    result, result,
                                    android.R.drawable.ic_menu_search});
                        }
                    }
                    cursor.close();

                    cursor = matrixCursor;
                } else {
                    MatrixCursor matrixCursor = new MatrixCursor(cursor.getColumnNames());
                    while (cursor.moveToNext()) {
                        // Values are placed by position, so their order has to line up with
                        // getColumnNames() of the history cursor; the icon value becomes a
                        // resource URI for ic_action_search in this app's package.
                        matrixCursor.addRow(new Object[]{cursor.getInt(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_FORMAT)),
                                Uri.parse("android.resource://" + getContext().getPackageName() + "/drawable/ic_action_search"),
                                cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)), cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)), cursor.getInt(cursor.getColumnIndex(BaseColumns._ID))});
                    }
                    cursor.close();
                    cursor = matrixCursor;
                }
                break;
            default:
                cursor.close();
                cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        return cursor;
    }

    /**
     * Any IOException, or a reply that is empty or lacks the brackets, yields an empty cursor
     * rather than an error, so the dropdown just shows nothing.
     */
    private Cursor getSuggestion(String query) {
        MatrixCursor matrixCursor = new MatrixCursor(FROM);

        try {
            String encodedQuery = URLEncoder.encode(query, "utf-8");
            URL url = new URL("https://suggestqueries.google.com/complete/search?output=firefox&client=firefox&ds=yt&hl=en-US&q="+encodedQuery);
            URLConnection conn = url.openConnection();
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.2; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/32.0.1667.0 Safari/537.36");
            conn.connect();
            BufferedReader serverResponse = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Only the first line of the reply is parsed, for example ["cat",["cats","cat
            // videos"]].
            String line = serverResponse.readLine();
            // Jump out the first square bracket
            line = line.substring(1, line.length());

            // Takes the text between the first [ and the first ] after the echoed query and splits
            // it on commas; the reply above yields "cats" and "cat videos", still quoted.
            List<String> result = Arrays.asList(line.substring(line.indexOf("[")+1, line.indexOf("]")).split(","));

            for (int i = 0; i < result.size(); i++) {
                // Skip entries too short to carry surrounding quotes (e.g. an empty suggestion list)
                if (result.get(i).length() < 2) {
                    continue;
                }
                // Strips the surrounding quote characters before unescaping; the "2" id and
                // "content_id" icon set below are overwritten by query.
                String suggestion = result.get(i).substring(1, result.get(i).length()-1);
                suggestion = unescapeUnicode(suggestion).toString();
                matrixCursor.addRow(new String[]{"2", suggestion, suggestion, "content_id"});
            }
            serverResponse.close();

        } catch(IOException | NullPointerException | IndexOutOfBoundsException e){
            e.printStackTrace();
        }
        return matrixCursor;
    }

    public static StringBuffer unescapeUnicode(String data) {
        // Matches a backslash, the letter u and exactly four hex digits, capturing the digits.
        Pattern p = Pattern.compile("\\\\u(\\p{XDigit}{4})");
        Matcher m = p.matcher(data);
        StringBuffer buf = new StringBuffer(data.length());
        while (m.find()) {
            String ch = String.valueOf((char) Integer.parseInt(m.group(1), 16));
            m.appendReplacement(buf, Matcher.quoteReplacement(ch));
        }
        // Copies the text after the last escape, or the whole input when nothing matched.
        m.appendTail(buf);
        return buf;
    }
}
