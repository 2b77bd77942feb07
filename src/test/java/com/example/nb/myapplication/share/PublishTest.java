/*
 * Fills in the share form, the join-plan form and the quick-plan dialog, and checks the field
 * rules one by one: each refusal toast fixes the order of the checks. The helpers answer the
 * pickers the screens open. The date and time dialogs are set in place, and the place and picture
 * results are handed back through Robolectric's shadow activity. After each publish the test reads
 * the record in the ShareApi maps and compares it with what was entered.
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
import static com.example.nb.myapplication.share.ShareSupport.text;
import static com.example.nb.myapplication.share.ShareSupport.toast;
import static com.example.nb.myapplication.share.ShareSupport.user;
import static com.example.nb.myapplication.share.ShareSupport.waitToast;
import static com.example.nb.myapplication.share.ShareSupport.withItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import backend.ShareApi;
import backend.Store;

import com.example.nb.myapplication.Activity.ApplyShareActivity;
import com.example.nb.myapplication.Activity.Issue_JoinShare;
import com.example.nb.myapplication.Activity.Issue_Share;
import com.example.nb.myapplication.Activity.Issue_share_Activity;
import com.example.nb.myapplication.Activity.ShareLocationActivity;
import com.example.nb.myapplication.Fragments.Issue_ShareFragment;
import com.example.nb.myapplication.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.easeui.utils.BitmapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** J5 publish a share, J6 publish a join plan, J4's quick plan from a share; each with its validations. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Before
    public void setUp() throws Exception {
        ShareSupport.reset();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the publish button and checks the refusal shown. */
    private static void refused(Activity a, int button, String message) {
        // Reads the toast at once without waiting, so the check must post its message while
        // handling the click.
        click(a, button);
        assertEquals(message, toast());
    }

    /** Picks tomorrow in the date dialog that is showing, then 9:30 (or cancel) in the time dialog it opens. */
    private static void pickDateAndTime(boolean time) {
        // Tomorrow keeps the chosen date in the future whatever the current time is.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the time dialog that the date's positive button opens become the latest dialog.
        ShadowLooper.idleMainLooper();
        pickTime(time);
    }

    private static void pickTime(boolean set) {
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        // Cancelling leaves the time unset, which the share form then refuses.
        time.getButton(set ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Returns a place from ShareLocationActivity, as the user picking one there does. */
    private static void pickPlace(Activity a, int button, int code) {
        // Checks that the click opened ShareLocationActivity with this screen's request code, then
        // returns the place with that code as the result code.
        click(a, button);
        Intent pick = next(a);
        assertEquals(ShareLocationActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(code, pick.getIntExtra("code", 0));
        shadowOf(a).receiveResult(pick, code, new Intent().putExtra("latitude", 22.55).putExtra("longitude", 114.07)
                .putExtra("address", "福田区福华路").putExtra("name", "会展中心").putExtra("city", "深圳市"));
    }

    /** Returns a w x h picture from the album picker into the screen's crop file. */
    private static void pickPicture(Activity a, int button, int w, int h, Intent data) throws Exception {
        // Writes a w by h PNG to image.jpg in the external files dir, where the screen reads its
        // cropped picture, and then returns RESULT_OK with data, which may be null.
        click(a, button);
        Intent pick = next(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        try (FileOutputStream out = new FileOutputStream(new File(a.getExternalFilesDir(null), "image.jpg"))) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
    }

    @Test
    public void publishesAShareWithItsPicturesAfterEachCheck() throws Exception {
        Store.User amy = as(user("阿美"));
        ShareSupport.oss();
        Issue_Share form = Robolectric.buildActivity(Issue_Share.class).setup().get();
        refused(form, R.id.issue_share, "标题不能为空");
        type(form, R.id.et_title, "周末爬山");
        refused(form, R.id.issue_share, "日期不能为空");
        click(form, R.id.tv_date);
        // The date is set but the time dialog is cancelled, so the next refusal concerns the time.
        pickDateAndTime(false);
        refused(form, R.id.issue_share, "时间不能为空");
        click(form, R.id.tv_time);
        pickTime(true);
        type(form, R.id.et_all_count, "1");
        type(form, R.id.et_now_count, "");
        refused(form, R.id.issue_share, "现有人数不能为空");
        type(form, R.id.et_now_count, "2");
        refused(form, R.id.issue_share, "平均费用不能为空");
        type(form, R.id.et_mean, "30");
        refused(form, R.id.issue_share, "地址不能为空");
        pickPlace(form, R.id.ll_share_location, 1122);
        assertEquals("福田区福华路", text(form.getWindow().getDecorView(), R.id.tv_address));
        refused(form, R.id.issue_share, "展示图片为空");
        pickPicture(form, R.id.share_myavator, 200, 200, null);
        // Total 1 is below the now count 2 typed earlier.
        refused(form, R.id.issue_share, "总人数不能小于现有人数");
        type(form, R.id.et_all_count, "");
        refused(form, R.id.issue_share, "总人数不能为空");
        type(form, R.id.et_all_count, "6");
        // After this tap the stored category is "2".
        click(form, R.id.gif_play_happy);
        pickPicture(form, R.id.add_share_pic, 300, 200, new Intent());
        pickPicture(form, R.id.add_share_pic, 100, 100, new Intent());
        // Two pictures are added and one removed; the stored img[0] being 300 wide and img[1]
        // empty shows the later one was dropped.
        click(form, R.id.subtract_share_pic);

        click(form, R.id.issue_share);
        waitToast("发布成功");
        assertTrue(form.isFinishing());
        ShareApi.Share s;
        synchronized (ShareApi.LOCK) {
            s = ShareApi.SHARES.values().iterator().next();
        }
        assertEquals("周末爬山", s.title);
        assertEquals(amy.id, s.owner);
        assertEquals("2", s.category);
        assertEquals(6, s.all);
        assertEquals(2, s.now);
        assertEquals("会展中心", s.spare2);
        assertEquals("", s.img[1]);
        assertNotNull(BitmapUtils.getInstance().downloadImage(s.spare1));
        assertEquals(300, BitmapUtils.getInstance().downloadImage(s.img[0]).getWidth());
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(s.shareTime);
        // 9:30 chosen in the time dialog is stored as hour 9.
        assertEquals(9, when.get(Calendar.HOUR_OF_DAY));

        Issue_share_Activity mine = Robolectric.buildActivity(Issue_share_Activity.class).setup().get();
        Issue_ShareFragment issued = page(mine, Issue_ShareFragment.class);
        waitFor(() -> "周末爬山".equals(text(issued.getView(), R.id.tv_title)));
        // The issued tab shows the new share as its only one.
        assertEquals("(1/1)", text(mine.getWindow().getDecorView(), R.id.tv_count1));
    }

    @Test
    public void anAlbumThatDoesNotCropGivesThePickedPicture() throws Exception {
        as(user("阿美"));
        Issue_Share form = Robolectric.buildActivity(Issue_Share.class).setup().get();
        // Fills the crop file with a 200 by 200 picture first, so the 300-wide result below can
        // only come from the returned Uri.
        pickPicture(form, R.id.share_myavator, 200, 200, null);
        click(form, R.id.add_share_pic);
        Intent pick = next(form);
        File picture = new File(form.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the picked file's Uri in the result data, standing for an album that gives back
        // its own picture instead of the crop file.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ImageView shown = (ImageView) ((ViewGroup) form.findViewById(R.id.ll_issue_share_pic_container)).getChildAt(0);
        assertEquals(300, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void publishesAJoinPlanAfterEachCheck() throws Exception {
        Store.User bob = as(user("阿博"));
        Issue_JoinShare form = Robolectric.buildActivity(Issue_JoinShare.class).setup().get();
        refused(form, R.id.issue_join_share, "标题不能为空");
        type(form, R.id.et_title, "想吃火锅");
        refused(form, R.id.issue_join_share, "现有人数不能为空");
        type(form, R.id.et_now_count, "2");
        refused(form, R.id.issue_join_share, "地址不能为空");
        // The join-plan form asks for the place with request code 1123, while the share form uses
        // 1122.
        pickPlace(form, R.id.ll_join_share_location, 1123);
        refused(form, R.id.issue_join_share, "预计费用不能为空");
        type(form, R.id.et_predictperMoney, "80");
        refused(form, R.id.issue_join_share, "必须选择共享时间");
        click(form, R.id.tv_time);
        pickDateAndTime(true);

        click(form, R.id.issue_join_share);
        waitToast("发布成功");
        assertTrue(form.isFinishing());
        ShareApi.Plan p;
        synchronized (ShareApi.LOCK) {
            p = ShareApi.PLANS.values().iterator().next();
        }
        assertEquals("想吃火锅", p.title);
        assertEquals(bob.id, p.owner);
        assertEquals(1, p.ssid);
        assertEquals(2, p.now);
        assertEquals(80, p.money);
        assertEquals("福田区福华路", p.address);
        // Address and city come from the place result given by pickPlace.
        assertEquals("深圳市", p.city);
    }

    @Test
    public void quickPlanFromAShareNeedsAHeadCount() throws Exception {
        Store.User amy = user("阿美");
        // The share is in category "2", which the quick plan's ssid must copy.
        int shId = share(amy, "湖边烧烤", "2", 6, 2, System.currentTimeMillis() + HOUR, 114.06, 22.54, "深圳市");
        Store.User bob = as(user("阿博"));
        ApplyShareActivity apply = Robolectric.buildActivity(ApplyShareActivity.class,
                withItem(shId, "bundle").putExtra("code", 2132)).setup().get();
        PullToRefreshListView pull = apply.findViewById(R.id.join_share_listview);
        ListView plans = pull.getRefreshableView();
        // Reads the activity's private isloaded flag reflectively to know the first page has
        // loaded.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(apply, "isloaded")); // the first (empty) page is back

        click(apply, R.id.join_share);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with empty fields is refused.
        dialog.findViewById(R.id.fast_affirm).performClick();
        assertEquals("数据为空", toast());
        ((EditText) dialog.findViewById(R.id.et_now)).setText("3");
        ((EditText) dialog.findViewById(R.id.et_detail)).setText("带上饮料");
        dialog.findViewById(R.id.fast_affirm).performClick();
        waitToast("发布成功");
        waitFor(() -> items(plans) == 1);
        // the reload asks for the next page again, and a page that fails can be pulled again
        String token = bob.token;
        bob.token = "ended"; // the session ended on another phone
        assertTrue(pull.performPullUp());
        waitToast("加载异常");
        bob.token = token;
        // With the token restored, the same pull-up loads again.
        assertTrue(pull.performPullUp());
        waitToast("加载完成");
        ShareApi.Plan p;
        synchronized (ShareApi.LOCK) {
            p = ShareApi.PLANS.values().iterator().next();
        }
        assertEquals("湖边烧烤", p.title);
        assertEquals(2, p.ssid);
        // The now count comes from the dialog, and the remarks come from its detail field.
        assertEquals(3, p.now);
        assertEquals(50, p.money);
        assertEquals("带上饮料", p.remarks);
    }
}
