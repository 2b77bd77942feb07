/*
 * Tests of the group map screen. When the screen locates, it places a marker for each visible
 * group near the position, and the group shown by a tapped marker can be applied to. Groups are
 * placed on the server with a position and a map state: "0" groups appear near the fix, while a
 * "1" group and a far one do not. Dragging the map loads the groups around the new centre.
 * groupsOnMap reads group names back from the markers' extra info. A marker with no extra info is
 * the user's own position. A second test checks a drag made before any fix and the failure toast
 * after a refused load.
 */
package com.example.nb.myapplication.groups;

import static com.example.nb.myapplication.TestBackend.waitFor;
import static com.example.nb.myapplication.groups.GroupTestSupport.group;
import static com.example.nb.myapplication.groups.GroupTestSupport.signIn;
import static com.example.nb.myapplication.groups.GroupTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import backend.GroupApi;
import backend.Store;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.example.nb.myapplication.Activity.MapGroupActivity;
import com.example.nb.myapplication.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.domain.ChatGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The group map: groups near the position, the group's panel and the application to join. */
@RunWith(RobolectricTestRunner.class)
public class MapGroupTest {

    /** Names of the groups whose markers are on the map. */
    private static List<String> groupsOnMap(BaiduMap map) {
        // Each group marker carries its ChatGroup under the "group" key of its extra info.
        List<String> names = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            // The own-position marker has no extra info, so it is skipped.
            if (o instanceof Marker && ((Marker) o).getExtraInfo() != null) {
                names.add(((ChatGroup) ((Marker) o).getExtraInfo().getSerializable("group")).getGroupName());
            }
        }
        return names;
    }

    /**
     * Sets the position and map state on the group object returned by the server right after
     * creating it, before any screen reads the groups.
     */
    private static GroupApi.Group placed(String name, double lat, double lng, String mapState) throws Exception {
        GroupApi.Group g = group(name, user("群主"));
        g.latitude = lat;
        g.longitude = lng;
        g.mapState = mapState;
        return g;
    }

    @Test
    public void showsNearbyGroupsAndAppliesToJoinOne() throws Exception {
        Store.User me = signIn();
        // My id, added to each name, keeps these groups apart from those made by other tests.
        String tag = String.valueOf(me.id);
        GroupApi.Group near = placed("附近的群" + tag, 22.5450, 114.0600, "0");
        // Close to the others but with map state "1", so it must stay off the map.
        placed("隐藏的群" + tag, 22.5440, 114.0590, "1");
        // Far from the fix, so it only appears after the drag below.
        placed("北京的群" + tag, 39.9150, 116.4040, "0");
        MapGroupActivity a = Robolectric.buildActivity(MapGroupActivity.class).setup().get();
        BaiduMap map = ((MapView) a.findViewById(R.id.mapview)).getMap();
        waitFor(() -> groupsOnMap(map).contains("附近的群" + tag));
        assertTrue(!groupsOnMap(map).contains("隐藏的群" + tag) && !groupsOnMap(map).contains("北京的群" + tag));
        // The map is centred at latitude 22.5431, not on any group.
        assertEquals(22.5431, map.getMapStatus().target.latitude, 1e-6);
        // locating again draws the own marker and each group once
        a.findViewById(R.id.iv_location).performClick();
        ShadowLooper.idleMainLooper();
        // isLoading is the screen's private flag, and waiting for it to clear ensures the reload
        // has finished before the markers are counted.
        waitFor(() -> !ReflectionHelpers.<Boolean>getField(a, "isLoading"));
        // Exactly one entry: locating again did not leave a second copy of the group's marker.
        assertEquals(Arrays.asList("附近的群" + tag), groupsOnMap(map));
        // Exactly one overlay with no extra info, the own-position marker.
        assertEquals(1, map.getOverlays().stream().filter(o -> o.getExtraInfo() == null).count());

        Marker marker = null;
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker && ((Marker) o).getExtraInfo() != null
                    && ((ChatGroup) ((Marker) o).getExtraInfo().getSerializable("group")).getGroupName().equals("附近的群" + tag)) {
                marker = (Marker) o;
            }
        }
        // A tap on the group's marker opens the info panel. The panel shows the name and the
        // introduction that group() builds as "介绍" plus the name.
        map.performMarkerClick(marker);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_group_info_view).getVisibility());
        assertEquals("附近的群" + tag, ((TextView) a.findViewById(R.id.map_tv_groupname)).getText().toString());
        assertEquals("介绍附近的群" + tag, ((TextView) a.findViewById(R.id.map_tv_detail)).getText().toString());
        // The join button sends the application to the chat server under my id.
        a.findViewById(R.id.map_btn_add_group).performClick();
        waitFor(() -> "已发送加入申请！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(EMClient.getInstance().groupManager().getGroup(near.hxGroupid).getJoinRequests()
                .containsKey(String.valueOf(me.id)));

        // A drag to the far coordinates loads the groups around the new centre, so the far group
        // appears and the near one leaves the map.
        map.performDrag(new LatLng(39.9160, 116.4050));
        waitFor(() -> groupsOnMap(map).contains("北京的群" + tag));
        assertTrue(!groupsOnMap(map).contains("附近的群" + tag));
    }

    @Test
    public void aRefusedRequestShowsTheFailure() throws Exception {
        signIn();
        // The app's token no longer matches the server's, so the load is refused.
        User.setToken("expired");
        // The activity is not made visible yet, so no fix has arrived when the drag happens.
        ActivityController<MapGroupActivity> c = Robolectric.buildActivity(MapGroupActivity.class).create().start().resume();
        // dragged before the first fix: there is no own position to mark yet
        BaiduMap map = ((MapView) c.get().findViewById(R.id.mapview)).getMap();
        map.performDrag(new LatLng(22.5440, 114.0590));
        // Without a fix the drag draws nothing, not even an own marker.
        assertTrue(map.getOverlays().isEmpty());
        c.visible();
        // Once visible, the screen loads, and the refused request shows 加载失败.
        waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
