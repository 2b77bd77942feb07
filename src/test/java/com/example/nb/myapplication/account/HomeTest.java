/*
 * Checks the home screen, ChattingRecordsActivity: tab switching among the three fragments and the
 * label colours, the own avatar loaded from OSS, the two new-request badges, and the no-network
 * banner. Badges and banner are driven by broadcasts sent through the application context; the
 * main looper is idled before each check so the receivers have run. Connectivity is faked through
 * Robolectric's ConnectivityManager shadow. Each test starts from Accounts.freshApp with a
 * signed-in user and a loaded friend list.
 */
package com.example.nb.myapplication.account;

import static com.example.nb.myapplication.TestBackend.waitFor;
import static com.example.nb.myapplication.account.Accounts.idle;
import static com.example.nb.myapplication.account.Accounts.shownWidth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Oss;
import backend.Store;

import com.example.nb.myapplication.Activity.ChattingRecordsActivity;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Fragments.AddressBookFragment;
import com.example.nb.myapplication.Fragments.DiscoverFragment;
import com.example.nb.myapplication.Fragments.TalkMessageFragment;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The home screen: its tabs, the own avatar, the new-request badges and the no-network banner. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Idles the main looper so that pending fragment transactions run. It then returns the one
     * fragment in the tab container that is not hidden, or null if there is none. The assertion
     * fails if two are visible at once.
     */
    private static Fragment shown(ChattingRecordsActivity home) {
        idle();
        Fragment visible = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.ll_container && !f.isHidden()) {
                assertEquals(null, visible);
                visible = f;
            }
        }
        return visible;
    }

    /**
     * Returns the tab label's current text colour, which marks the selected tab.
     */
    private static int colour(ChattingRecordsActivity home, int id) {
        return ((TextView) home.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void tabsSwitchAndTheOwnAvatarLoadsFromOss() throws Exception {
        Accounts.freshApp();
        Store.User me = Accounts.user("阿强", "secret1");
        // The own avatar is stored under "/szss/" with no "_big" suffix. A width of 32 tells it
        // apart from other pictures once it is shown.
        me.icon = "home" + me.id + ".png";
        Oss.OBJECTS.put("/szss/" + me.icon, Accounts.png(32, 16));
        Accounts.signInAs(me);
        Accounts.ossReady();
        Accounts.loadFriends();
        ChattingRecordsActivity home = Robolectric.buildActivity(ChattingRecordsActivity.class).setup().get();
        ImageView avatar = home.findViewById(R.id.ib_touxiang);
        waitFor(() -> shownWidth(avatar) == 32);

        // The home screen starts on the chat tab. Each tab tap must show its fragment, colour its
        // own label #228b22 and turn the others to #666666.
        assertTrue(shown(home) instanceof TalkMessageFragment);
        home.findViewById(R.id.ll_tab_shopping).performClick();
        assertTrue(shown(home) instanceof AddressBookFragment);
        assertEquals(Color.parseColor("#228b22"), colour(home, R.id.tv_tab_shopping));
        assertEquals(Color.parseColor("#666666"), colour(home, R.id.tv_tag_chat));
        home.findViewById(R.id.ll_tab_service).performClick();
        assertTrue(shown(home) instanceof DiscoverFragment);
        assertEquals(Color.parseColor("#228b22"), colour(home, R.id.tv_tab_service));
        home.findViewById(R.id.ll_tab_chat).performClick();
        assertTrue(shown(home) instanceof TalkMessageFragment);
        assertEquals(Color.parseColor("#228b22"), colour(home, R.id.tv_tag_chat));

        // Tapping the own avatar opens the user's own profile; the class is compared by name.
        home.findViewById(R.id.ib_touxiang).performClick();
        assertEquals("com.example.nb.myapplication.Activity.UserInfoActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newRequestBadgesAndTheNoNetworkBannerFollowTheirBroadcasts() throws Exception {
        Accounts.freshApp();
        Accounts.signInAs(Accounts.user("阿强", "secret1"));
        Accounts.loadFriends();
        ChattingRecordsActivity home = Robolectric.buildActivity(ChattingRecordsActivity.class).setup().get();
        View contactsBadge = home.findViewById(R.id.tv_newfriend_request);
        View chatBadge = home.findViewById(R.id.tv_new_request);
        Context app = MyApplication.getContext();

        // One new-friend broadcast shows both the contacts badge and the chat badge.
        app.sendBroadcast(new Intent(Constant.NEWFRIEND_REQUEST));
        idle();
        assertEquals(View.VISIBLE, contactsBadge.getVisibility());
        assertEquals(View.VISIBLE, chatBadge.getVisibility());
        // The hide broadcast clears only the contacts badge. Opening the chat tab then clears the
        // chat badge.
        app.sendBroadcast(new Intent("EASEUI_UPDATE_NEWFRIEND_REQUEST_FLAG_INVISIBLE"));
        idle();
        assertEquals(View.INVISIBLE, contactsBadge.getVisibility());
        home.findViewById(R.id.ll_tab_chat).performClick();
        assertEquals(View.INVISIBLE, chatBadge.getVisibility());
        // After a fresh request, opening the contacts tab also clears the contacts badge.
        app.sendBroadcast(new Intent(Constant.NEWFRIEND_REQUEST));
        idle();
        home.findViewById(R.id.ll_tab_shopping).performClick();
        assertEquals(View.INVISIBLE, contactsBadge.getVisibility());

        View banner = home.findViewById(R.id.ll_internet_listener);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity broadcast shows the banner. Tapping it opens
        // the system settings.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        // A connected Wi-Fi network plus the same broadcast hides the banner entirely (GONE, not
        // just invisible).
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
