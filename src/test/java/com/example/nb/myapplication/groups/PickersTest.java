/*
 * Tests of two picker screens. The place picker searches places by keyword in the chosen city and
 * finishes with the picked place. The city picker lists cities sorted by pinyin and can jump to a
 * letter from its letter bar or search box. Both screens use the int "code" extra as their result
 * code. The place picker starts the city picker and receives the new city through receiveResult.
 * Picking a place or a city finishes the screen with a result intent: the place picker returns
 * name, city, coordinates and address, and the city picker returns cityname.
 */
package com.example.nb.myapplication.groups;

import static com.example.nb.myapplication.groups.GroupTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.nb.myapplication.Activity.CityActivity;
import com.example.nb.myapplication.Activity.ShareLocationActivity;
import com.example.nb.myapplication.Entity.SortModel;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.UserDefinedView.WordsNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Picking a place for a share and picking a city. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * The code extra comes back as the result code, as the tests assert.
     */
    private static CityActivity city(int code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityActivity.class).putExtra("code", code);
        return Robolectric.buildActivity(CityActivity.class, intent).setup().get();
    }

    @Test
    public void picksAPlaceFoundByKeywordInTheChosenCity() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareLocationActivity.class).putExtra("code", 1122);
        ShareLocationActivity a = Robolectric.buildActivity(ShareLocationActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.listview_location);
        ((EditText) a.findViewById(R.id.et_location_name)).setText("世界之窗");
        // Runs the search that the text change scheduled on the main thread.
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        View row = rows(list).get(0);
        assertEquals("世界之窗", ((TextView) row.findViewById(R.id.tv_location_name)).getText().toString());

        a.findViewById(R.id.tv_city).performClick();
        // Tapping the city label starts the city picker, whose result is fed back below.
        Intent pickCity = shadowOf(a).getNextStartedActivity();
        CityActivity cities = Robolectric.buildActivity(CityActivity.class, pickCity).setup().get();
        cities.findViewById(R.id.guangzhou).performClick();
        // Hands the city picker's result code and intent to the place screen, as the system would
        // on return.
        shadowOf(a).receiveResult(pickCity, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("广州市", ((TextView) a.findViewById(R.id.tv_city)).getText().toString());
        ((EditText) a.findViewById(R.id.et_location_name)).setText("塔");
        ShadowLooper.idleMainLooper();
        row = rows(list).get(0);
        String name = ((TextView) row.findViewById(R.id.tv_location_name)).getText().toString();
        // Any place whose name contains the keyword is accepted, since the exact results are not
        // fixed.
        assertTrue(name, name.contains("塔"));

        // Picking a row finishes the screen with the place as its result.
        list.performItemClick(row, 0, 0);
        assertTrue(a.isFinishing());
        assertEquals(1122, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(name, result.getStringExtra("name"));
        assertEquals("广州市", result.getStringExtra("city"));
        // Rough bounds only: the latitude must be above 20 and the longitude above 110.
        assertTrue(result.getDoubleExtra("latitude", 0) > 20 && result.getDoubleExtra("longitude", 0) > 110);
        assertTrue(result.getStringExtra("address").length() > 0);
    }

    @Test
    public void listsCitiesByPinyinAndReturnsTheChosenOne() {
        CityActivity a = city(1234);
        ListView list = a.findViewById(R.id.listview);
        // One header view, so the i-th city sits at adapter index i + 1, and the loop runs to
        // count - 1.
        assertEquals(1, list.getHeaderViewsCount());
        String previous = "";
        boolean changsha = false;
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            SortModel city = (SortModel) list.getAdapter().getItem(i + 1);
            // Pinyin must never decrease, so the list is in pinyin order.
            assertTrue(city.getName(), previous.compareTo(city.getPinyin()) <= 0);
            // Every entry is a name ending in 市 or one of the two named exceptions.
            assertTrue(city.getName(), city.getName().matches("\\S+市|香港|澳门"));
            previous = city.getPinyin();
            // 长沙市 must sit under C, which checks how 长 is read when sorting.
            changsha |= city.getName().equals("长沙市") && city.getHeaderWord().equals("C");
        }
        assertTrue(changsha);

        // Adapter position 3, header included; the expected name is read from the same position.
        list.performItemClick(null, 3, 3);
        assertTrue(a.isFinishing());
        assertEquals(1234, shadowOf(a).getResultCode());
        assertEquals(((SortModel) list.getAdapter().getItem(3)).getName(),
                shadowOf(a).getResultIntent().getStringExtra("cityname"));

        CityActivity b = city(2102);
        // The hardware back key still finishes with the code, but with an empty cityname.
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2102, shadowOf(b).getResultCode());
        assertEquals("", shadowOf(b).getResultIntent().getStringExtra("cityname"));
        CityActivity c = city(2102);
        c.findViewById(R.id.back).performClick();
        // The on-screen back view cancels instead of returning the code.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
    }

    @Test
    public void theLetterBarAndTheSearchBoxJumpToTheLettersFirstCity() {
        CityActivity a = city(1234);
        ListView list = a.findViewById(R.id.listview);
        WordsNavigation words = a.findViewById(R.id.words);
        ShadowLooper.idleMainLooper();
        // "搜", A, B, C...: the middle of the fourth cell is C
        float y = words.getHeight() * 3.5f / 27;
        long now = SystemClock.uptimeMillis();
        // A single touch-down at x = 5 is enough to pick the letter.
        words.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        ShadowLooper.idleMainLooper();
        // The overlay text shows the touched letter.
        assertEquals("C", ((TextView) a.findViewById(R.id.tv)).getText().toString());
        assertEquals("C", firstVisible(list).getHeaderWord());
        // The item before the first visible one is a B city, so the list jumped to the first C
        // city and not further on.
        assertEquals("B", ((SortModel) list.getAdapter().getItem(list.getFirstVisiblePosition() - 1)).getHeaderWord());

        ((EditText) a.findViewById(R.id.query)).setText("广");
        ShadowLooper.idleMainLooper();
        assertEquals("G", firstVisible(list).getHeaderWord());
        assertEquals("F", ((SortModel) list.getAdapter().getItem(list.getFirstVisiblePosition() - 1)).getHeaderWord());
    }

    private static SortModel firstVisible(ListView list) {
        // Returns the adapter item at the first visible position. After a jump this is a city,
        // since the header has scrolled off.
        return (SortModel) list.getAdapter().getItem(list.getFirstVisiblePosition());
    }
}
