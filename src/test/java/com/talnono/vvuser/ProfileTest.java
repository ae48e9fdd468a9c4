/*
 * Exercises the profile and settings screens against the test backend held in backend.State and
 * backend.Backend. Tests sign in, build a screen and act on its views and popups. They follow each
 * started intent into the next screen with open(), then check both the screen and the stored
 * record through State. Avatar tests trace a picture from the camera, crop or gallery through
 * upload to the file the image loader decoded, by comparing bytes. Static state such as
 * Gallery.path, Backend.down and MyApplication.user is set directly and read by the screens the
 * tests build.
 */
package com.talnono.vvuser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;
import backend.State;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.talnono.vvuser.login.Activity_Login;
import com.talnono.vvuser.my.Activity_ChangeName;
import com.talnono.vvuser.my.Activity_Coupon;
import com.talnono.vvuser.my.Activity_MyInfo;
import com.talnono.vvuser.my.Activity_MyInfo_TelInput;
import com.talnono.vvuser.my.Activity_MyInfo_TelNew;
import com.talnono.vvuser.my.Activity_MyPhone;
import com.talnono.vvuser.my.Activity_MySetting;
import com.talnono.vvuser.my.Activity_Safe;
import com.talnono.vvuser.my.Activity_SafeSetting;
import com.talnono.vvuser.my.Activity_SettingAbout;
import com.talnono.vvuser.tools.DataCleanManager;
import com.talnono.vvuser.views.MyView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Profile and settings (jobs J46 to J49, J51 to J55, J7 and J8). */
public class ProfileTest extends AppTestBase {
    /**
     * Every test here that signs in uses this number, and the phone test expects
     * State.userById("1") to be this member.
     */
    private static final String PHONE = "13800000001";

    private ActivityController<Activity_MyInfo> myInfo() {
        ActivityController<Activity_MyInfo> c = Robolectric.buildActivity(Activity_MyInfo.class).setup();
        // The main content view being shown marks a finished load. The retry test shows that the
        // error view hides once it appears.
        waitFor(() -> c.get().findViewById(R.id.mains).isShown());
        return c;
    }

    /** The screen that from starts next (after a reply, if it takes one), started with its intent. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // peek does not consume the intent, so the poll leaves it for getNextStartedActivity
        // below. A start of the wrong class fails the assertion instead of being built.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The screen is built with the very intent that was started, so its extras reach it.
        return Robolectric.buildActivity(type, next).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Bitmap avatar(Activity a) {
        // The cast throws unless a BitmapDrawable is shown, so callers wait for that type first.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.storeinfo_logoImg)).getDrawable()).getBitmap();
    }

    /** The bytes of the file the avatar was decoded from (xUtils keeps a downloaded picture in a file), or null. */
    private static byte[] avatarFile(Activity a) {
        Drawable d = ((ImageView) a.findViewById(R.id.storeinfo_logoImg)).getDrawable();
        // Nothing is shown yet, or the drawable is not a bitmap.
        if (!(d instanceof BitmapDrawable)) return null;
        // A Robolectric bitmap decoded from a file has "Bitmap for file:" and the path in its
        // description. The group takes the path up to the first whitespace.
        Matcher m = Pattern.compile("Bitmap for file:(\\S+)").matcher(shadowOf(avatar(a)).getDescription());
        try {
            // A bitmap from a resource has no file path, so the result is null.
            return m.find() ? Files.readAllBytes(Paths.get(m.group(1))) : null;
        } catch (IOException e) {
            // An unreadable file fails the test as an assertion instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    private static void jpeg(OutputStream out, int width, int height) throws Exception {
        // try-with-resources on the passed stream closes it even if compress throws.
        try (out) {
            // The pixels are blank. Only the width and height matter to the tests that decode it.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Picks a source in the photo popup. */
    private void choosePhoto(Activity_MyInfo a, int item) {
        click(a.findViewById(R.id.myinfo_photo));
        // The popup is found as the app's latest popup window, so the click above must have opened
        // one.
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item));
    }

    /** The path of the avatar uploaded in this test, or null before the reply. */
    private static String uploaded() {
        String url = MyApplication.user.getWheadurl();
        // Only an address under /upload/head/ counts. The State.url("") prefix is cut off, which
        // leaves the path that State.file accepts.
        return url.startsWith(State.url("/upload/head/")) ? url.substring(State.url("").length()) : null;
    }

    /** The picture the backend keeps for the upload, once the profile shows it from its address. */
    private static Bitmap shownUpload(Activity a) {
        // Both must hold: the member points at an upload, and the view shows a bitmap decoded from
        // a file.
        waitFor(() -> uploaded() != null && avatarFile(a) != null);
        byte[] served = State.file(uploaded());
        // The bytes the backend keeps must equal the file the view decoded, which proves the
        // screen shows the picture fetched from the uploaded address.
        assertArrayEquals(served, avatarFile(a));
        return BitmapFactory.decodeByteArray(served, 0, served.length);
    }

    // Without native graphics the preset pictures look alike: each is given its own size here.
    @Test
    public void profileShowsTheMemberAndIsReadAgainOnResume() {
        // The member that signIn creates uses preset 2, as the home test shows, so a width of 102
        // identifies it.
        ShadowBitmapFactory.provideWidthAndHeightHints(R.mipmap.profile_2_140, 102, 102);
        signIn(PHONE);
        ActivityController<Activity_MyInfo> c = myInfo();
        Activity_MyInfo a = c.get();
        assertEquals("王小明", text(a, R.id.storeinfo_nameTv));
        assertEquals(PHONE, text(a, R.id.telTv));
        assertEquals("小明", text(a, R.id.wx));
        assertEquals(102, avatar(a).getWidth());
        // The stored nickname is changed behind the screen's back, so only a fresh read on resume
        // can show it.
        State.userByPhone(PHONE).addProperty("nickname", "王大明");
        c.pause().resume();
        waitFor(() -> text(a, R.id.storeinfo_nameTv).equals("王大明"));
    }

    @Test
    public void aFirstLoadThatFailsOffersARetryThatShowsTheProfile() {
        signIn(PHONE);
        // Backend.down is set before the screen is built, so the screen's first load meets it.
        Backend.down = true;
        Activity_MyInfo a = Robolectric.buildActivity(Activity_MyInfo.class).setup().get();
        View retry = a.findViewById(R.id.item_netwrong);
        waitFor(retry::isShown);
        // It is reset before the retry click, so the retried request can succeed.
        Backend.down = false;
        click(a.findViewById(R.id.item_netWrong_sure));
        waitFor(() -> a.findViewById(R.id.mains).isShown());
        assertFalse(retry.isShown());
        assertEquals("王小明", text(a, R.id.storeinfo_nameTv));
    }

    @Test
    public void avatarIsAPresetForAShortValueAndTheServedPictureForAnAddress() throws Exception {
        ShadowBitmapFactory.provideWidthAndHeightHints(R.mipmap.profile_1_140, 101, 101);
        ShadowBitmapFactory.provideWidthAndHeightHints(R.mipmap.profile_5_140, 105, 105);
        signIn(PHONE);
        ActivityController<Activity_MyInfo> c = myInfo();
        Activity_MyInfo a = c.get();
        JsonObject u = State.userByPhone(PHONE);
        // Each case holds a stored wheadurl and the expected width. "5" gives preset 5 (105). "9",
        // the empty string and "null" all give preset 1 (101). An http address gives the served
        // picture, which is 120 wide.
        String[][] cases = {{"5", "105"}, {"9", "101"}, {"", "101"}, {"null", "101"}, {"http://api.example/img/avatar-2.png", "120"}};
        for (String[] k : cases) {
            u.addProperty("wheadurl", k[0]);
            ((ImageView) a.findViewById(R.id.storeinfo_logoImg)).setImageDrawable(null);
            c.pause().resume();
            waitFor(() -> ((ImageView) a.findViewById(R.id.storeinfo_logoImg)).getDrawable() instanceof BitmapDrawable);
            // The first argument is the failure message, so a failure names the wheadurl value.
            assertEquals(k[0], Integer.parseInt(k[1]), avatar(a).getWidth());
        }
        // The last case, the address, is still showing. Its file must match img/avatar-2.png under
        // the backend's files directory, the path that the address names.
        assertArrayEquals(Files.readAllBytes(State.filesDir().resolve("img/avatar-2.png")), avatarFile(a));
    }

    @Test
    public void cameraPictureIsCroppedUploadedAndShownFromItsAddress() throws Exception {
        signIn(PHONE);
        // The camera permission is granted up front, so no request dialog comes between the popup
        // and the camera intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity_MyInfo a = myInfo().get();
        choosePhoto(a, R.id.pop_manager_takephoto);
        // the camera writes its picture to the address it is given
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera by writing a 640×480 JPEG through the content resolver to the
        // EXTRA_OUTPUT address.
        jpeg(app.getContentResolver().openOutputStream(shot), 640, 480);
        // The reply carries no data, so the screen has to find the picture at the address it gave.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // the crop app reads it there and hands back a 200×200 bitmap in "data"
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop's input address must hold the camera shot, which is confirmed by its width of
        // 640.
        Bitmap picture = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(crop.intent.getData()));
        assertEquals(640, picture.getWidth());
        // a crop app that keeps its result at an address hands back no bitmap
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, crop.intent.getData()));
        // Only that the screen did not finish is checked. The reply with a usable bitmap follows
        // on the same request.
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createScaledBitmap(picture, 200, 200, true)));

        // The 200×200 crop is what gets uploaded and shown from its address.
        assertEquals(200, shownUpload(a).getWidth());
        // The local member's address must equal the one the backend stored.
        assertEquals(MyApplication.user.getWheadurl(), State.str(State.userByPhone(PHONE), "wheadurl"));
    }

    /** The gallery's content addresses: each names a picture file, as MediaStore does (none while path is null). */
    public static class Gallery extends ContentProvider {
        /**
         * path is static and shared with the test. While it is null, every query returns an empty
         * cursor.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The cursor has a single DATA column, the column that names a picture's file path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            // With path unset there is no row, so a picked address resolves to no file.
            if (path != null) cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The uri is ignored, and every address is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserting returns null, and delete and update below change nothing. Only query and
            // getType have behavior.
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryPictureIsUploadedWholeWhenStorageIsMounted() throws Exception {
        // A real 320×240 JPEG under external storage is what the gallery row points at.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/p.jpg");
        file.getParentFile().mkdirs();
        jpeg(new FileOutputStream(file), 320, 240);
        Gallery.path = file.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        signIn(PHONE);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity_MyInfo a = myInfo().get();
        // The same picked address is used three times. Gallery ignores the uri, so only path and
        // the storage state differ between rounds.
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        choosePhoto(a, R.id.pop_manager_photo);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // With storage not mounted, the screen shows this toast instead of uploading.
        assertEquals("设备没有SD卡！", toastText());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted but the address names no file, and only that the screen stays open is
        // checked.
        Gallery.path = null;
        choosePhoto(a, R.id.pop_manager_photo);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        assertFalse(a.isFinishing());

        Gallery.path = file.getPath();
        choosePhoto(a, R.id.pop_manager_photo);
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // The gallery picture is uploaded whole at 320 wide, with no crop step.
        assertEquals(320, shownUpload(a).getWidth());
    }

    /** The threads that a scheduled pool keeps waiting for work. */
    private static long poolThreads() {
        // This counts every thread in the JVM whose stack shows it waiting on a
        // ScheduledThreadPoolExecutor's queue, so pools made elsewhere count too.
        return Thread.getAllStackTraces().values().stream().filter(t -> Arrays.stream(t)
                .anyMatch(e -> e.getClassName().endsWith("ScheduledThreadPoolExecutor$DelayedWorkQueue"))).count();
    }

    @Test
    public void nicknameIsSavedAndShownOnReturnAndAnEmptyOneCannotBeSaved() {
        signIn(PHONE);
        ActivityController<Activity_MyInfo> c = myInfo();
        // The baseline is taken before the name screen opens, so only pools added by that screen
        // can raise the count.
        long pools = poolThreads();
        click(c.get().findViewById(R.id.myinfo_name));
        Activity_ChangeName n = open(c.get(), Activity_ChangeName.class).get();
        EditText name = n.findViewById(R.id.changeName_et);
        assertEquals("王小明", name.getText().toString());
        click(n.findViewById(R.id.changeName_delete));
        // Clearing the field disables the confirm button, so an empty nickname cannot be sent.
        assertFalse(n.findViewById(R.id.item_buttom_sure).isEnabled());
        name.setText("小王");
        assertTrue(n.findViewById(R.id.item_buttom_sure).isEnabled());
        click(n.findViewById(R.id.item_buttom_sure));
        waitFor(n::isFinishing);
        assertEquals("姓名修改成功", toastText());
        assertEquals("小王", State.str(State.userByPhone(PHONE), "nickname"));
        c.pause().resume();
        waitFor(() -> text(c.get(), R.id.storeinfo_nameTv).equals("小王"));
        // The count is polled until it is at most the baseline.
        waitFor(() -> poolThreads() <= pools);   // the screen's keyboard timer is gone with it
    }

    private static String wrong(String code) {
        // The result is a six-digit code that differs from the real one: "000000", or "000001"
        // when the real code is "000000".
        return code.equals("000000") ? "000001" : "000000";
    }

    private static void enterCode(Activity a, String code) {
        ((EditText) a.findViewById(R.id.message_et)).setText(code);
        click(a.findViewById(R.id.item_buttom_sure));
    }

    @Test
    public void phoneIsChangedWithCodesTextedToTheOldAndTheNewPhone() {
        String newPhone = "13900000009";
        signIn(PHONE);
        Activity_MyInfo info = myInfo().get();
        click(info.findViewById(R.id.myinfo_tel));
        ActivityController<Activity_MyPhone> phone = open(info, Activity_MyPhone.class);
        // The current number is shown grouped 3-4-4.
        assertEquals("138 0000 0001", text(phone.get(), R.id.tel));
        click(phone.get().findViewById(R.id.item_buttom_sure));

        Activity_MyInfo_TelInput old = open(phone.get(), Activity_MyInfo_TelInput.class).get();
        assertEquals(PHONE, text(old, R.id.message_tel));
        // Part of a code gates the 验证 button, not the one that sends the code.
        ((EditText) old.findViewById(R.id.message_et)).setText("12");
        assertTrue(old.findViewById(R.id.message_get).isEnabled());
        assertFalse(old.findViewById(R.id.item_buttom_sure).isEnabled());
        click(old.findViewById(R.id.message_get));
        // The code sent to the old phone is read back with lastCode once the send toast appears.
        waitFor(() -> "发送成功".equals(toastText()));
        enterCode(old, wrong(lastCode(PHONE)));
        waitFor(() -> "验证码错误".equals(toastText()));
        enterCode(old, lastCode(PHONE));

        Activity_MyInfo_TelNew fresh = open(old, Activity_MyInfo_TelNew.class).get();
        ((EditText) fresh.findViewById(R.id.message_tel)).setText(newPhone);
        click(fresh.findViewById(R.id.message_get));
        waitFor(() -> "发送成功".equals(toastText()));
        enterCode(fresh, wrong(lastCode(newPhone)));
        waitFor(() -> "验证码错误".equals(toastText()));
        // After a wrong code for the new phone, the stored number is still the old one.
        assertEquals(PHONE, State.str(State.userById("1"), "phone"));
        enterCode(fresh, lastCode(newPhone));
        waitFor(fresh::isFinishing);
        assertEquals("修改成功", toastText());
        // Success also finishes the old-phone screen and the profile, which leaves
        // Activity_MyPhone. On resume it shows the new number grouped 3-4-4.
        assertTrue(old.isFinishing());
        assertTrue(info.isFinishing());
        assertEquals(newPhone, MyApplication.user.getPhone());
        assertEquals(newPhone, State.str(State.userById("1"), "phone"));
        assertEquals(newPhone, AllShareP.getPhone(app));   // the next login offers it
        phone.pause().resume();
        assertEquals("139 0000 0009", text(phone.get(), R.id.tel));
    }

    @Test
    public void unbindingWeChatShowsNotBound() {
        signIn(PHONE);
        Activity_MyInfo a = myInfo().get();
        assertEquals("小明", text(a, R.id.wx));
        click(a.findViewById(R.id.myinfo_weixin));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.unBind_sure));
        waitFor(() -> text(a, R.id.wx).equals("未绑定"));
        // The backend keeps the unbound openid as an empty string.
        assertEquals("", State.str(State.userByPhone(PHONE), "openid"));
    }

    @Test
    public void gestureLockIsSetChangedAskedForAtStartAndTurnedOff() {
        signIn(PHONE);
        Activity_MySetting setting = Robolectric.buildActivity(Activity_MySetting.class).setup().get();
        click(setting.findViewById(R.id.setting_safe));
        Activity_Safe safe = open(setting, Activity_Safe.class).get();
        click(safe.findViewById(R.id.mToggle));
        ActivityController<Activity_SafeSetting> first = open(safe, Activity_SafeSetting.class);
        MyView pad = first.get().findViewById(R.id.mMyView);
        // SessionTest.draw traces a pattern through the pad's points by digit. Three points are
        // rejected, four ask for a second drawing, and a mismatch starts over with nothing saved.
        SessionTest.draw(pad, "123");
        assertEquals("至少连接4个点，请重新设置", text(first.get(), R.id.safeSetting_tip));
        SessionTest.draw(pad, "1235");
        assertEquals("请再次绘制解锁图案", text(first.get(), R.id.safeSetting_tip));
        SessionTest.draw(pad, "1236");
        assertEquals("与上次输入不一致，请重新设置", text(first.get(), R.id.safeSetting_tip));
        assertEquals("", AllShareP.getGesturePwd(app, PHONE));
        SessionTest.draw(pad, "1478");
        SessionTest.draw(pad, "1478");
        assertTrue(first.get().isFinishing());
        // The settings screen's reply is delivered as RESULT_CANCELED, yet the lock counts as on,
        // so the switch's state does not come from the result code.
        shadowOf(safe).receiveResult(first.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(AllShareP.isGestureOpen(app, PHONE));
        assertTrue(safe.findViewById(R.id.safe_hiddeView).isShown());

        click(safe.findViewById(R.id.safe_setting));
        MyView pad2 = open(safe, Activity_SafeSetting.class).get().findViewById(R.id.mMyView);
        SessionTest.draw(pad2, "3698");
        SessionTest.draw(pad2, "3698");
        // Changing the pattern takes two matching drawings and replaces the stored one for this
        // phone.
        assertEquals("3698", AllShareP.getGesturePwd(app, PHONE));

        // Clearing the member mimics a cold start. The home then restores the session and, with
        // the lock on, starts the gesture login.
        MyApplication.user = null;
        Activity_Main start = Robolectric.buildActivity(Activity_Main.class).setup().get();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(Activity_GesturesLogin.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // Turning the switch off clears the flag for this phone. The next cold start restores the
        // member and, after settle(), has started nothing.
        click(safe.findViewById(R.id.mToggle));
        assertFalse(AllShareP.isGestureOpen(app, PHONE));
        MyApplication.user = null;
        Activity_Main again = Robolectric.buildActivity(Activity_Main.class).setup().get();
        waitFor(() -> MyApplication.user != null);
        settle();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void clearingTheCacheShowsItsSizeThenZero() throws Exception {
        // The cache is cleared first, so the 1536-byte file is all it holds: 1536 / 1024 = 1.50KB.
        DataCleanManager.clearAllCache(app);
        Files.write(new File(app.getExternalCacheDir(), "head.jpg").toPath(), new byte[1536]);
        Activity_MySetting s = Robolectric.buildActivity(Activity_MySetting.class).setup().get();
        assertEquals("1.50KB", text(s, R.id.setting_cache));
        click(s.findViewById(R.id.setting_clear));
        assertEquals("0B", text(s, R.id.setting_cache));
        assertEquals("清除缓存成功", toastText());
    }

    @Test
    public void aboutOpensTheAppMarketOrSaysThereIsNoneAndCouponsShowTheirPage() {
        Activity_MySetting s = Robolectric.buildActivity(Activity_MySetting.class).setup().get();
        click(s.findViewById(R.id.setting_about));
        Activity_SettingAbout about = open(s, Activity_SettingAbout.class).get();
        assertEquals("关于", text(about, R.id.headView_title));
        click(about.findViewById(R.id.about_score));
        Intent market = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The rating intent opens this app's market page and is bound to one store's package.
        assertEquals("market://details?id=com.talnono.vvuser", market.getDataString());
        assertEquals("com.tencent.android.qqdownloader", market.getPackage());
        // With checkActivities on, starting an intent that no activity resolves fails, and the
        // screen shows the no-market toast.
        shadowOf(app).checkActivities(true);
        click(about.findViewById(R.id.about_score));
        assertEquals("还没有安装应用市场", toastText());

        Activity_Coupon coupon = Robolectric.buildActivity(Activity_Coupon.class).setup().get();
        // Only the back label, the title and the empty-list text are visible on the coupon page,
        // in that order.
        assertEquals(Arrays.asList("返回", "代金券", "暂无代金券"), visibleTexts(coupon.getWindow().getDecorView()));
    }

    @Test
    public void logoutDropsTheSessionAndPushTagsButKeepsTheGestureLock() {
        signIn(PHONE);
        // A push tag is set first, so the test can check that logout removes it.
        JPushInterface.setTags(app, MyApplication.JPUSH, Collections.singleton("device"));
        AllShareP.saveGestureOpen(app, PHONE, true);
        AllShareP.saveGesturePwd(app, PHONE, "1235");
        Activity_MyInfo info = myInfo().get();
        click(info.findViewById(R.id.headView_setting));
        Activity_MySetting setting = open(info, Activity_MySetting.class).get();
        click(setting.findViewById(R.id.item_buttom_sure));
        // The popup's pop_stop item confirms the logout.
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_stop));
        assertNull(MyApplication.user);
        assertEquals("", AllShareP.getToken(app));
        assertTrue(JPushInterface.getTags(app).isEmpty());
        assertTrue(info.isFinishing());
        assertTrue(setting.isFinishing());
        // The first broadcast after logout is mainRefresh, which the home listens for to redraw.
        assertEquals("mainRefresh", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(Activity_Login.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // The gesture settings are stored per phone and survive logout.
        assertTrue(AllShareP.isGestureOpen(app, PHONE));
        assertEquals("1235", AllShareP.getGesturePwd(app, PHONE));
    }

    @Test
    public void expiredSessionDialogLogsOutAndKeepsOnlyTheHome() {
        signIn(PHONE);
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        Activity_MyInfo info = myInfo().get();
        click(info.findViewById(R.id.myinfo_name));
        Activity_ChangeName name = open(info, Activity_ChangeName.class).get();
        // A new server token for the member makes the app's token stale, so the next request is
        // answered as a login from another device.
        State.newToken(State.userByPhone(PHONE));
        click(name.findViewById(R.id.item_buttom_sure));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("账号已在其他设备登录，请重新登录", ((TextView) dialog.findViewById(R.id.dialog_tv)).getText().toString());
        // Confirming logs out, finishes the screens above the home, and starts the login screen
        // from the name screen.
        click(dialog.findViewById(R.id.dialog_sure));
        assertNull(MyApplication.user);
        assertEquals("", AllShareP.getToken(app));
        assertTrue(name.isFinishing());
        assertTrue(info.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals(Activity_Login.class.getName(), shadowOf(name).getNextStartedActivity().getComponent().getClassName());
        // Once pending work has run, the home shows its login entry again.
        settle();
        assertTrue(main.findViewById(R.id.main_login).isShown());
    }
}
