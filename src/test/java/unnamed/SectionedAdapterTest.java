/*
 * Checks that SectionedAdapter lays out each section as a header followed by its items, in the
 * order the sections were added. The anonymous subclass makes headers whose text is the caption
 * plus the section index, so each header's position and index can be read back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SectionedAdapterTest {

    @Test
    public void headersComeBeforeTheirSectionsAndAreNotClickable() {
        SectionedAdapter adapter = new SectionedAdapter(RuntimeEnvironment.getApplication()) {
            @Override
            public View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                TextView header = new TextView(RuntimeEnvironment.getApplication());
                header.setText(caption + index);
                return header;
            }
        };
        adapter.addSection("first", new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        adapter.addSection("second", new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[] {"c"}));

        // Two sections of 2 and 1 items plus one header each give 5: header at 0, a at 1, b at 2,
        // header at 3, c at 4.
        assertEquals(5, adapter.getCount());
        assertEquals("first0", ((TextView) adapter.getView(0, null, null)).getText().toString());
        assertEquals("b", adapter.getItem(2));
        assertEquals("second1", ((TextView) adapter.getView(3, null, null)).getText().toString());
        assertEquals("c", ((TextView) adapter.getView(4, null, null)).getText().toString());
        // Headers are disabled so list clicks skip them, while item rows stay enabled.
        assertFalse(adapter.isEnabled(0));
        assertFalse(adapter.isEnabled(3));
        assertTrue(adapter.isEnabled(4));
    }
}
