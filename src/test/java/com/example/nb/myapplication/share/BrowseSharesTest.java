/*
 * Robolectric tests of the share browsing screens. The life-share screen has a 吃喝 tab and a 玩乐
 * tab, each with a pull-to-refresh list that loads pages of ten and loads the next page on
 * pull-up. The 吃喝 list is filtered by the popup entries 全部, 关注, 距离 and 时间, by a search text, a
 * date and a city. The share map draws an own marker at the fix and a marker for each share
 * nearby. Each test resets ShareSupport first, then creates shares and a signed-in user before
 * opening a screen. The fields activity and eat hold the screen and 吃喝 list in use, set by open()
 * or by the test itself. waitFor polls until background loads land.
 */
package com.example.nb.myapplication.share;

import static com.example.nb.myapplication.TestBackend.waitFor;
import static com.example.nb.myapplication.share.ShareSupport.HOUR;
import static com.example.nb.myapplication.share.ShareSupport.as;
import static com.example.nb.myapplication.share.ShareSupport.click;
import static com.example.nb.myapplication.share.ShareSupport.items;
import static com.example.nb.myapplication.share.ShareSupport.next;
import static com.example.nb.myapplication.share.ShareSupport.page;
import static com.example.nb.myapplication.share.ShareSupport.share;
import static com.example.nb.myapplication.share.ShareSupport.texts;
import static com.example.nb.myapplication.share.ShareSupport.toast;
import static com.example.nb.myapplication.share.ShareSupport.upload;
import static com.example.nb.myapplication.share.ShareSupport.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import backend.ShareApi;
import backend.Store;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import com.example.nb.myapplication.Activity.CityActivity;
import com.example.nb.myapplication.Activity.LifeShareActivity;
import com.example.nb.myapplication.Activity.ShareMapActivity;
import com.example.nb.myapplication.Activity.Share_Detail_Activity;
import com.example.nb.myapplication.Entity.EatOrDrink;
import com.example.nb.myapplication.Fragments.EatOrDrinkFragment;
import com.example.nb.myapplication.Fragments.PlayOrHappyFragment;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.model.DiscoverModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** J1: the 吃喝 / 玩乐 lists with each filter, paged on pull-up; J2: the share map. */
@RunWith(RobolectricTestRunner.class)
public class BrowseSharesTest {
    /**
     * The life-share screen in use, set by open() or directly by a test.
     */
    private LifeShareActivity activity;
    /**
     * The 吃喝 tab's pull-to-refresh wrapper; eatList() gives its inner ListView.
     */
    private PullToRefreshListView eat;

    @Before
    public void setUp() throws Exception {
        // The backend and the app's statics persist between tests, so each test starts from a
        // reset.
        ShareSupport.reset();
    }

    private ListView eatList() {
        return eat.getRefreshableView();
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(LifeShareActivity.class).setup().get();
        // Finds the 吃喝 tab's list through its fragment, then waits until the first page is shown.
        eat = page(activity, EatOrDrinkFragment.class).getView().findViewById(R.id.pullToRefreshListView);
        waitFor(() -> items(eatList()) > 0);
    }

    /** Picks entry i of the 全部/关注/距离/时间 popup and waits for the new first page. */
    private void filter(int i) throws Exception {
        click(activity, R.id.iv_share_class);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.sex_class_list);
        // Row i of the popup is tapped directly, which starts a new first page under that filter.
        list.performItemClick(list.getChildAt(i), i, i);
    }

    /** Waits until the 吃喝 list shows these titles, in this order. */
    private void shows(String... titles) throws Exception {
        // On timeout the wait fails with an AssertionError, and the catch asserts again so the
        // failure shows the expected and actual titles.
        try {
            waitFor(() -> texts(eatList(), R.id.tv_title).equals(Arrays.asList(titles)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(titles), texts(eatList(), R.id.tv_title));
        }
    }

    @Test
    public void listsSharesByClassAndFiltersThem() throws Exception {
        Store.User amy = user("阿美");
        Store.User bob = user("阿博");
        long now = System.currentTimeMillis();
        // Arguments: author, title, class ("1" 吃喝, "2" 玩乐, as the tabs below show), two ints,
        // time, longitude, latitude and city.
        share(amy, "湖边烧烤", "1", 6, 2, now + 48 * HOUR, 114.06, 22.54, "深圳市");
        share(bob, "广州火锅", "1", 4, 1, now + 24 * HOUR, 113.26, 23.13, "广州市");
        share(amy, "夜宵", "1", 5, 1, now + 72 * HOUR, 114.20, 22.60, "深圳市");
        share(amy, "爬山", "2", 8, 3, now + 24 * HOUR, 114.06, 22.54, "深圳市");
        as(user("我"));
        // My position sits almost on 湖边烧烤, which the distance filter relies on.
        User.setLongitude(114.059);
        User.setLatitude(22.541);
        AtomicBoolean followed = new AtomicBoolean();
        // Follows 阿美 so the 关注 filter has something to show; the wait makes the follow land before
        // the screen loads.
        DiscoverModel.getInstance().attentionVideo(String.valueOf(amy.id), new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object o) {
                followed.set(true);
            }

            @Override
            public void onLoginFailed(Object o) {
            }
        });
        waitFor(followed::get);

        open();
        // Unfiltered shares appear newest first, the reverse of the order they were created.
        shows("夜宵", "广州火锅", "湖边烧烤");
        ListView play = page(activity, PlayOrHappyFragment.class).getView().<PullToRefreshListView>findViewById(
                R.id.pullToRefreshListView).getRefreshableView();
        waitFor(() -> items(play) > 0);
        // The class "2" share appears only on the 玩乐 tab.
        assertEquals(Arrays.asList("爬山"), texts(play, R.id.tv_title));
        assertEquals(Arrays.asList("阿美", "阿博", "阿美"), texts(eatList(), R.id.tv_promulgator));

        // 关注 keeps only the followed author's two shares.
        filter(1);
        shows("夜宵", "湖边烧烤");
        // 距离 ranks by distance from (114.059, 22.541): 湖边烧烤 at (114.06, 22.54) is nearest, then 夜宵
        // at (114.20, 22.60), then the Guangzhou share.
        filter(2);
        shows("湖边烧烤", "夜宵", "广州火锅");
        // 时间 sorts by time ascending: 24, 48 and 72 hours ahead.
        filter(3);
        shows("广州火锅", "湖边烧烤", "夜宵");

        click(activity, R.id.search);
        // An empty search box gives this toast and loads nothing.
        assertEquals("内容为空", toast());
        ((EditText) activity.findViewById(R.id.et_search)).setText("火锅");
        click(activity, R.id.search);
        shows("广州火锅");

        filter(0);
        shows("夜宵", "广州火锅", "湖边烧烤"); // the tab takes no new pick while a load runs
        // Choosing 全部 also clears the search text.
        assertEquals("", ((EditText) activity.findViewById(R.id.et_search)).getText().toString());
        click(activity, R.id.tv_data);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now + 48 * HOUR);
        // Picks the day 48 hours ahead, and only 湖边烧烤 falls on it.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shows("湖边烧烤");

        filter(0);
        shows("夜宵", "广州火锅", "湖边烧烤");
        click(activity, R.id.tv_city);
        Intent city = next(activity);
        assertEquals(CityActivity.class.getName(), city.getComponent().getClassName());
        // Returns 广州 with result code 2102; the city filter matches the share stored as 广州市.
        shadowOf(activity).receiveResult(city, 2102, new Intent().putExtra("cityname", "广州"));
        shows("广州火锅");
    }

    /** Both tabs of the screen show their first shares, as a user sees them before turning or leaving it. */
    private static boolean shown(ActivityController<LifeShareActivity> screen) {
        // Both tabs must have shown items before the screen is turned or closed.
        for (Class<? extends Fragment> tab : Arrays.asList(EatOrDrinkFragment.class, PlayOrHappyFragment.class)) {
            if (items(page(screen.get(), tab).getView().<PullToRefreshListView>findViewById(
                    R.id.pullToRefreshListView).getRefreshableView()) == 0) return false;
        }
        return true;
    }

    @Test
    public void aTurnedScreenSearchesTheListsItShows() throws Exception {
        Store.User amy = user("阿美");
        long now = System.currentTimeMillis();
        share(amy, "湖边烧烤", "1", 6, 2, now + 48 * HOUR, 114.06, 22.54, "深圳市");
        share(amy, "广州火锅", "1", 4, 1, now + 24 * HOUR, 113.26, 23.13, "广州市");
        share(amy, "爬山", "2", 8, 3, now + 24 * HOUR, 114.06, 22.54, "深圳市");
        as(user("我"));
        ActivityController<LifeShareActivity> screen = Robolectric.buildActivity(LifeShareActivity.class).setup();
        waitFor(() -> shown(screen));
        // After recreation the fragments are new, so the 吃喝 list is looked up again. The search
        // must then act on the lists now shown, which hold the two 吃喝 shares.
        activity = screen.recreate().get();
        eat = page(activity, EatOrDrinkFragment.class).getView().findViewById(R.id.pullToRefreshListView);
        waitFor(() -> items(eatList()) == 2);
        ((EditText) activity.findViewById(R.id.et_search)).setText("火锅");
        click(activity, R.id.search);
        shows("广州火锅");
    }

    @Test
    public void anEarlierScreenTurnsItsPagesAfterALaterOneCloses() throws Exception {
        Store.User amy = user("阿美");
        share(amy, "湖边烧烤", "1", 6, 2, System.currentTimeMillis() + HOUR, 114.06, 22.54, "深圳市");
        share(amy, "爬山", "2", 8, 3, System.currentTimeMillis() + HOUR, 114.06, 22.54, "深圳市");
        as(user("我"));
        activity = Robolectric.buildActivity(LifeShareActivity.class).setup().get();
        // A second screen is opened on top of the first and then fully closed.
        ActivityController<LifeShareActivity> later = Robolectric.buildActivity(LifeShareActivity.class).setup();
        waitFor(() -> shown(later));
        later.pause().stop().destroy();
        // The earlier screen must still respond: tapping 玩乐 turns its pager to page 1.
        click(activity, R.id.ll_container_play);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.share_viewpager)).getCurrentItem());
    }

    @Test
    public void pagesOnPullUpAndLoadsAgainAfterAFailure() throws Exception {
        Store.User amy = user("阿美");
        // Twelve shares, two more than the first page's ten, each an hour later than the previous.
        for (int i = 0; i < 12; i++) {
            share(amy, "第" + i + "场", "1", 6, 1, System.currentTimeMillis() + (i + 1) * HOUR, 114.06, 22.54, "深圳市");
        }
        Store.User me = as(user("我"));
        open();
        assertEquals(10, items(eatList()));
        eat.performPullUp();
        // The pull-up brings the last two, and the list's refreshing state must end too.
        waitFor(() -> items(eatList()) == 12 && !eat.isRefreshing());
        // This pull-up finds no more shares, which sets the tab's isLoaded flag.
        eat.performPullUp();
        // the tab's own flags: the first page's late footer reset can end the refreshing look before this load is back
        waitFor(() -> tab("isLoaded") && !tab("isLoading") && !eat.isRefreshing());
        eat.performPullUp();
        // After the last page, a further pull-up only shows this toast once the main thread has
        // run for 300 ms.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("全部加载完成", toast());

        // a new filter starts again at page 0 and pages on to its end
        filter(3);
        waitFor(() -> items(eatList()) == 10);
        eat.performPullUp();
        // Under the new filter the second page is loaded again from the start.
        waitFor(() -> items(eatList()) == 12);

        // a refused load leaves the tab ready for the next one
        User.setToken("expired");
        // The refused load empties the list and clears isLoading.
        filter(0);
        waitFor(() -> items(eatList()) == 0 && !tab("isLoading"));
        PullToRefreshListView play = page(activity, PlayOrHappyFragment.class).getView().findViewById(R.id.pullToRefreshListView);
        // The 玩乐 tab's pull-up is refused too, and must still end its refreshing state.
        play.performPullUp();
        waitFor(() -> !play.isRefreshing());
        // Restores my session so the next loads are accepted.
        as(me);
        filter(2);
        waitFor(() -> items(eatList()) == 10);

        // a refused pull-up ends its refreshing look, so the next pull-up loads the page
        User.setToken("expired");
        eat.performPullUp();
        // The refused pull-up must clear both isLoading and the refreshing state; otherwise the
        // next pull-up would not load.
        waitFor(() -> !tab("isLoading") && !eat.isRefreshing());
        as(me);
        eat.performPullUp();
        waitFor(() -> items(eatList()) == 12);
    }

    /** A flag of the 吃喝 tab: isLoading (a load is out; the tab takes no other) or isLoaded (the last page came). */
    private boolean tab(String flag) {
        // Reads the fragment's private flag by reflection.
        return ReflectionHelpers.<Boolean>getField(page(activity, EatOrDrinkFragment.class), flag);
    }

    /** Lets the refused request come back. */
    private static boolean idleSoon() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException ignored) {
        }
        ShadowLooper.idleMainLooper();
        return false;
    }

    /** Each share's marker on the map, by title, with its icon's centre colour. */
    private static Map<String, Integer> markers(BaiduMap map) {
        Map<String, Integer> found = new HashMap<>();
        for (Overlay o : map.getOverlays()) {
            // Share markers carry their EatOrDrink under "eatOrDrink"; the own marker has no extra
            // info.
            if (o instanceof Marker && o.getExtraInfo() != null) {
                Bitmap icon = ((Marker) o).getIcon().getBitmap();
                found.put(((EatOrDrink) o.getExtraInfo().getSerializable("eatOrDrink")).getTitle(),
                        icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
            }
        }
        return found;
    }

    /**
     * Compares each of the four 8-bit channels separately, allowing a difference of up to 24. For
     * example, an expected red of 0xCC (204) accepts 190.
     */
    private static void assertColour(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(expected >>> shift & 0xFF, actual >>> shift & 0xFF, 24);
        }
    }

    /**
     * Native graphics give the bitmaps real pixels, so the cover colours can be read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mapShowsSharesNearTheFixWithTheirCoversAndOpensOne() throws Exception {
        Store.User amy = user("阿美");
        // One solid ARGB colour per near share, used to tell their cover images apart on the map.
        int[] covers = {0xFFCC3333, 0xFF3333CC};
        String[] titles = {"市民中心聚餐", "莲花山野餐"};
        int[] near = {share(amy, titles[0], "1", 6, 2, System.currentTimeMillis() + HOUR, 114.058, 22.543, "深圳市"),
                share(amy, titles[1], "2", 6, 2, System.currentTimeMillis() + HOUR, 114.059, 22.552, "深圳市")};
        // Far from the fix, so this share never appears on the map.
        share(amy, "北京烤鸭", "1", 6, 2, System.currentTimeMillis() + HOUR, 116.40, 39.90, "北京市");
        for (int i = 0; i < near.length; i++) {
            // A 60×60 image in the share's colour, with a unique file name.
            String cover = upload("cover" + near[i] + "_" + System.nanoTime() + ".png", 60, 60, covers[i]);
            // Writes to SHARES are made under ShareApi.LOCK, the lock the backend's share map is
            // guarded with.
            synchronized (ShareApi.LOCK) {
                ShareApi.SHARES.get(near[i]).spare1 = cover;
            }
        }
        as(user("我"));
        ShareMapActivity map = Robolectric.buildActivity(ShareMapActivity.class).setup().get();
        BaiduMap baiduMap = map.<MapView>findViewById(R.id.share_mapView).getMap();
        // the own marker at the fix, then each share's marker and title
        waitFor(() -> baiduMap.getOverlays().size() == 5);
        // The own marker comes first and has no extra info.
        assertEquals(null, baiduMap.getOverlays().get(0).getExtraInfo());
        Marker marker = (Marker) baiduMap.getOverlays().get(1);
        assertEquals(22.543, marker.getPosition().latitude, 0.001);
        assertEquals("市民中心聚餐", ((EatOrDrink) marker.getExtraInfo().getSerializable("eatOrDrink")).getTitle());

        baiduMap.performMarkerClick(marker);
        Intent detail = next(map);
        assertEquals(Share_Detail_Activity.class.getName(), detail.getComponent().getClassName());
        // The type extra is 1, matching the share's class "1".
        assertEquals(1, detail.getIntExtra("type", 0));
        assertEquals("市民中心聚餐", ((EatOrDrink) detail.getSerializableExtra("item")).getTitle());

        // locating again draws the own marker and the shares once, not over the old markers
        click(map, R.id.iv_location);
        waitFor(() -> baiduMap.getOverlays().size() == 5 && !idleSoon());
        idleSoon();
        // Still 5 once the late work has drained, so the old markers were replaced rather than
        // added to.
        assertEquals(5, baiduMap.getOverlays().size());

        // dragged about 1 km, the map draws every share again (the own marker first), covers read back from disk
        waitFor(() -> !ReflectionHelpers.<Boolean>getField(map, "isLoading"));
        baiduMap.performDrag(new LatLng(22.552, 114.058));
        waitFor(() -> baiduMap.getOverlays().size() == 5 && !idleSoon());
        Map<String, Integer> found = markers(baiduMap);
        assertEquals(2, found.size());
        // Each share's marker icon shows its own cover colour, within the channel tolerance.
        for (int i = 0; i < titles.length; i++) assertColour(covers[i], found.get(titles[i]));
    }

    @Test
    public void aDragBeforeTheFirstFixMarksNoOwnPosition() throws Exception {
        as(user("我"));
        // Not visible yet, so no fix has arrived.
        ActivityController<ShareMapActivity> c = Robolectric.buildActivity(ShareMapActivity.class).create().start().resume();
        BaiduMap baiduMap = c.get().<MapView>findViewById(R.id.share_mapView).getMap();
        baiduMap.performDrag(new LatLng(22.552, 114.058));
        // A drag before the fix draws nothing.
        assertEquals(0, baiduMap.getOverlays().size());
        c.visible();
        // After the fix only the own marker is drawn, since the reset left no shares.
        waitFor(() -> baiduMap.getOverlays().size() == 1 && !ReflectionHelpers.<Boolean>getField(c.get(), "isLoading"));
    }
}
