/*
 * Checks the Drawable and Layout id tables in this package. Sorted by field name, each id must
 * exceed the one before it, and a few ids at both ends keep fixed values.
 */
package app.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;

public class ResourceIdsTest {
    private static void assertRisingWithNames(Class<?> table) throws Exception {
        Field[] fields = table.getDeclaredFields();
        // getDeclaredFields returns fields in no set order, so they are sorted by name before
        // neighbours are compared.
        Arrays.sort(fields, Comparator.comparing(Field::getName));
        for (int i = 1; i < fields.length; i++) {
            // Strictly less also rules out duplicate ids; the failing field's name becomes the
            // assertion message.
            assertTrue(fields[i].getName(), fields[i - 1].getInt(null) < fields[i].getInt(null));
        }
    }

    @Test
    public void idsAreDistinctAndRiseWithTheNames() throws Exception {
        assertRisingWithNames(Drawable.class);
        assertRisingWithNames(Layout.class);
        assertEquals(2131230727, Drawable.abc_ab_share_pack_mtrl_alpha);
        assertEquals(2131230811, Drawable.abc_textfield_search_material);
        assertEquals(2131492864, Layout.abc_action_bar_title_item);
        assertEquals(2131492942, Layout.support_simple_spinner_dropdown_item);
    }
}
