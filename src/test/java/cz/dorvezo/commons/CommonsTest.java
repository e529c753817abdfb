/*
 * Checks the commons helpers: typed preference keys with change observation and disposal, the Last
 * and Eventual value holders, collection utilities, and reading text attributes from an attribute
 * set. Preference and Last observers receive values only after the main looper drains, so those
 * tests call idle before asserting. Eventual delivers to its listeners directly.
 */
package cz.dorvezo.commons;

import static cz.dorvezo.TestApp.app;
import static cz.dorvezo.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import cz.dorvezo.commons.prefs.SharedPreference;
import cz.dorvezo.commons.prefs.SharedPreferencesContainer;
import cz.dorvezo.commons.prefs.SharedPreferencesUtil;
import cz.dorvezo.commons.ref.Eventual;
import cz.dorvezo.commons.ref.Last;
import cz.dorvezo.commons.util.CollectionUtil;
import cz.dorvezo.compat.ViewCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CommonsTest {

    @Test
    public void preferencesStoreAndNotifyTheirOwnKey() {
        // The container's file name is the package name, ".", then "test"; the raw
        // SharedPreferences handle opens that file to check what was stored.
        SharedPreferencesContainer container = SharedPreferencesUtil.lazyContainer(() -> app(), "test");
        SharedPreferences file = app().getSharedPreferences(app().getPackageName() + ".test", 0);
        SharedPreference<String> name = container.key("name", "none");
        SharedPreference<Integer> count = container.key("count", 5);
        assertEquals("none", name.get());
        List<String> seen = new ArrayList<>();
        // The observer first receives the current value, "none", and then each change.
        Disposable observer = name.observe(seen::add);
        idle();

        name.set("alice");
        count.set(7);
        idle();
        assertEquals("alice", file.getString("name", null));
        assertEquals("alice", name.get());
        assertEquals(Integer.valueOf(7), count.get());
        // The change to count does not reach the observer of name, so only the values of name
        // appear.
        assertEquals(List.of("none", "alice"), seen);

        observer.dispose();
        name.set("bob");
        idle();
        // After dispose, the observer misses "bob", yet the value is still stored.
        assertEquals(List.of("none", "alice"), seen);
        assertEquals("bob", name.get());
        // Once the preference itself is disposed, later set calls leave get at "bob".
        name.dispose();
        name.set("carol");
        assertEquals("bob", name.get());

        // Boolean, long, float and string-set keys round-trip through set and get.
        SharedPreference<Boolean> flag = container.key("flag", false);
        SharedPreference<Long> time = container.key("time", 1L);
        SharedPreference<Float> ratio = container.key("ratio", 0.5f);
        SharedPreference<Set<String>> tags = container.key("tags", Set.of());
        flag.set(true);
        time.set(2L);
        ratio.set(1.5f);
        tags.set(Set.of("a"));
        assertTrue(flag.get());
        assertEquals(Long.valueOf(2), time.get());
        assertEquals(Float.valueOf(1.5f), ratio.get());
        assertEquals(Set.of("a"), tags.get());
    }

    @Test
    public void lastAndEventualDeliverValues() {
        // The holder captures the acceptor that Last.of hands to its source, which lets the test
        // push values; the supplier provides the starting value 1.
        List<Last.Acceptor<Integer>> holder = new ArrayList<>();
        Last<Integer> last = Last.of(holder::add, () -> 1);
        List<Integer> seen = new ArrayList<>();
        last.observe(seen::add);
        idle();
        holder.get(0).onValue(2);
        holder.get(0).onValue(3);
        idle();
        // The observer saw the initial 1, then 2 and 3, and get returns the latest.
        assertEquals(List.of(1, 2, 3), seen);
        assertEquals(Integer.valueOf(3), last.get());
        Disposable[] once = new Disposable[1];
        // An observer that disposes itself on 4 during delivery must not disturb the other
        // observer, which still receives 3 and then 4.
        once[0] = last.observe(value -> { if (value == 4) once[0].dispose(); });
        List<Integer> later = new ArrayList<>();
        last.observe(later::add);
        idle();
        holder.get(0).onValue(4);
        idle();
        assertEquals(List.of(3, 4), later);

        // Eventual keeps only the first accepted value: "second" is ignored, and a listener added
        // afterwards receives "first" at once.
        Eventual<String> eventual = Eventual.create();
        List<String> values = new ArrayList<>();
        eventual.onValue(values::add);
        eventual.accept("first");
        eventual.accept("second");
        eventual.onValue(values::add);
        assertEquals(List.of("first", "first"), values);
        assertEquals("first", eventual.get());
    }

    @Test
    public void collectionsAndViewText() {
        Map<String, Integer> map = new HashMap<>();
        map.put("null", null);
        // An absent key is inserted and its new value is returned.
        assertEquals(Integer.valueOf(1), CollectionUtil.getPutIfAbsent(map, "one", 1));
        // A key mapped to null yields null, not the offered 2.
        assertNull(CollectionUtil.getPutIfAbsent(map, "null", 2));
        assertEquals(Map.of("one", 1, "two", 2), CollectionUtil.merge(Map.of("one", 1), Map.entry("two", 2)));
        // merge fails with IllegalStateException on a duplicate key.
        assertThrows(IllegalStateException.class, () -> CollectionUtil.merge(Map.of("one", 1), Map.entry("one", 2)));
        // loadList maps the indices 0 to 2 through i*2; a size of 0 is rejected.
        assertEquals(List.of(0, 2, 4), CollectionUtil.loadList(3, i -> i * 2));
        assertThrows(IllegalArgumentException.class, () -> CollectionUtil.loadList(0, i -> i));
        assertTrue(CollectionUtil.contains(new int[]{1, 2}, 2));
        // NaN never equals itself, so contains does not find it in a double array.
        assertFalse(CollectionUtil.contains(new double[]{Double.NaN}, Double.NaN));
        assertEquals("c", CollectionUtil.coalesce(null, null, "c"));

        android.util.AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "@string/app_name")
                .addAttribute(android.R.attr.hint, "literal")
                .build();
        // A @string reference resolves to the resource text, while a literal hint gives null, as
        // does an absent attribute.
        assertEquals("Cloud Softphone", ViewCompat.getText(app(), attrs, android.R.attr.text).toString());
        assertNull(ViewCompat.getText(app(), attrs, android.R.attr.hint));
        assertNull(ViewCompat.getText(app(), attrs, android.R.attr.contentDescription));
    }
}
