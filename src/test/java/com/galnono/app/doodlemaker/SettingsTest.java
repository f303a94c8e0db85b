/*
 * Robolectric tests of the settings list and the credits screen. open() builds SettingActivity and
 * idles the main looper so the list has its rows, and click() performs an item click and returns
 * whatever intent it started. The h800dp qualifier makes the screen tall enough that all eight
 * rows are laid out, since getChildAt only returns rows the ListView has created. The credits test
 * finds its labels by reflection over R.id.
 */
package com.galnono.app.doodlemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SettingsTest {

    private SettingActivity settings;
    private ListView list;

    private void open() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = settings.findViewById(R.id.list);
    }

    /** Clicks the row at position and returns the screen it started. */
    private Intent click(int position) {
        // getNextStartedActivity returns null when the click started nothing, which is how the
        // version row is checked.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void showsSectionsAndRowsFromStrings() {
        open();
        assertEquals(settings.getString(R.string.settingTitle), settings.getActionBar().getTitle());
        int[] rows = {R.string.applicationInformation, R.string.privacyPolicy, R.string.termsOfService,
                R.string.credit, R.string.contactUs, R.string.inquiry, R.string.applicationVersion};
        // The list shows the seven rows named here plus one final row that shows the version.
        assertEquals(rows.length + 1, list.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(settings.getString(rows[i]), ((TextView) list.getChildAt(i)).getText().toString());
        }
        // The version row's text is the version label, a colon, two spaces and 1.
        assertEquals(settings.getString(R.string.version) + ":  1",
                ((TextView) list.getChildAt(rows.length)).getText().toString());
    }

    @Test
    public void rowsOpenTheirPages() {
        open();
        Intent privacy = click(1);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://www.apps-sample.example/doodlemaker/native/privacy.html", privacy.getDataString());
        Intent terms = click(2);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://www.apps-sample.example/doodlemaker/native/termsofservice.html", terms.getDataString());
        assertEquals(CreditActivity.class.getName(), click(3).getComponent().getClassName());

        // Row 5 opens a chooser that wraps a SENDTO intent with a mailto address.
        Intent chooser = click(5);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // the version row opens nothing
        assertEquals(null, click(7));
    }

    @Test
    public void creditsAreAllSetInAssetFont() throws Exception {
        Activity credits = Robolectric.buildActivity(CreditActivity.class).setup().get();
        assertEquals(credits.getString(R.string.creditTitle), credits.getActionBar().getTitle());
        Typeface font = null;
        // Every R.id field whose name starts with credit_ is treated as a credit label, and
        // getInt(null) reads its static id.
        for (Field id : R.id.class.getFields()) {
            if (!id.getName().startsWith("credit_")) {
                continue;
            }
            TextView label = credits.findViewById(id.getInt(null));
            assertNotEquals(id.getName(), 0, label.getText().length());
            // The first label's typeface must be set and not the default. Every later label must
            // use that same typeface.
            if (font == null) {
                font = label.getTypeface();
                assertNotNull(font);
                assertNotEquals(Typeface.DEFAULT, font);
            }
            assertEquals(id.getName(), font, label.getTypeface());
        }
        // This fails if no credit_ id exists, which would otherwise let the loop pass having
        // checked nothing.
        assertNotNull(font);
    }
}
