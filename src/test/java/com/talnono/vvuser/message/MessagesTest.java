/*
 * Covers the messages overview, the system messages and the screens their links open, the app
 * update they offer, and the card-lending notices. Screens open through open(), which records each
 * controller so closeScreens destroys them after every test; next() waits for and checks the
 * intent a screen starts, and rows() binds every adapter item into its own holder so rows can be
 * read by title whether laid out or not. The update tests take packages from the directory named
 * by the system property backend.packages, register with Robolectric's package manager what
 * archive() reads of them, and answer the storage permission through the platform's request
 * intent.
 */
package com.talnono.vvuser.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.State;

import com.google.gson.JsonObject;
import com.talnono.vvuser.AppTestBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.business.Activity_CostDetails;
import com.talnono.vvuser.card.Activity_MyVipInfo;
import com.talnono.vvuser.card.Activity_ReNew;
import com.talnono.vvuser.card.Activity_RecordOutDetails;
import com.talnono.vvuser.entity.RecordEntity;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.entity.VipCard;
import com.talnono.vvuser.my.Activity_Profit;
import com.talnono.vvuser.my.Activity_WalletRecordDetails;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Messages: the overview, system messages and their links, the app update, card-lending notices (J41 to J44). */
public class MessagesTest extends AppTestBase {
    private static final String PHONE = "13800000001";
    /**
     * Every controller opened in a test, destroyed by closeScreens.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Destroys the screens, so that the overview's polling thread stops. */
    @After
    public void closeScreens() {
        // JUnit runs this after every test, failing ones too.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c;
    }

    /** The intent of the next screen a starts, checked to be of that class. */
    private static Intent next(Activity a, Class<?> screen) {
        // Screens start the next one after asynchronous replies, so this waits; peek leaves the
        // intent queued, and getNext removes it so a later call sees the following one.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The rows of a list screen, each bound as the list binds it, by their title. */
    private static Map<String, View> rows(Activity a, int titleId) {
        RecyclerView list = a.findViewById(R.id.mRecyclerView);
        // Waits on the adapter's item count, not on laid-out children, since rows are bound here
        // directly.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position gets a fresh holder of view type 0; rows with the same title replace
            // each other in the map, so the size checks also prove the titles differ.
            RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(h, i);
            rows.put(text(h.itemView, titleId), h.itemView);
        }
        return rows;
    }

    @Test
    public void overviewShowsTheLatestOfEachListWithItsBadgeUntilTheListIsRead() {
        signIn(PHONE);
        // A withdrawal makes a system message now.
        post("https://api.example/api.php?op=user_info&a=cashout", "token=" + MyApplication.user.getToken() + "&money=10");
        List<JsonObject> notices = State.rows("notices");
        // The newest row of notices is the one the withdrawal just made.
        JsonObject withdrawal = notices.get(notices.size() - 1);
        ActivityController<Activity_Message> c = open(Activity_Message.class, null);
        Activity_Message m = c.get();
        waitFor(() -> text(m, R.id.message_1_content).equals(State.str(withdrawal, "content")));
        // substring(11, 16) keeps the HH:mm of a "yyyy-MM-dd HH:mm:ss" time.
        assertEquals(State.str(withdrawal, "stime").substring(11, 16), text(m, R.id.message_1_time));
        assertEquals("6", text(m, R.id.message_1_news));   // five unread in the data file, and this one
        assertEquals("张三借用了您的悦享美发金卡，消费60.00元，您的收益2.50元", text(m, R.id.message_2_content));
        assertEquals("2", text(m, R.id.message_2_news));

        click(m.findViewById(R.id.message_1));
        // The overview only starts an intent; opening that screen here is what sends the list
        // request that marks the notices read.
        open(Activity_MessageSystem.class, next(m, Activity_MessageSystem.class));
        waitFor(() -> State.flag(withdrawal, "read"));
        // Pausing and resuming makes the overview load its counts again.
        c.pause().resume();
        waitFor(() -> m.findViewById(R.id.message_1_news).getVisibility() == View.GONE);

        click(m.findViewById(R.id.message_2));
        open(Activity_MeaageCard.class, next(m, Activity_MeaageCard.class));
        waitFor(() -> State.flag(State.find("lendings", "tid", "4002"), "read"));
        c.pause().resume();
        waitFor(() -> m.findViewById(R.id.message_2_news).getVisibility() == View.GONE);
        // The first badge stays hidden after the second list was read.
        assertEquals(View.GONE, m.findViewById(R.id.message_1_news).getVisibility());
    }

    private static String stime(LocalDateTime t) {
        return t.format(State.TIME);
    }

    @Test
    public void systemMessagesShowTheirTimeByDayAndOpenWhatTheyName() {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        LocalDateTime yesterday = now.minusDays(1);
        // A time two days away inside the current year: two days back if that is still this year,
        // else two days ahead.
        LocalDateTime thisYear = now.minusDays(2).getYear() == now.getYear() ? now.minusDays(2) : now.plusDays(2);
        State.find("notices", "nid", "6005").addProperty("stime", stime(now));
        State.find("notices", "nid", "6004").addProperty("stime", stime(yesterday));
        State.find("notices", "nid", "6006").addProperty("stime", stime(thisYear));
        State.find("notices", "nid", "6003").addProperty("stime", stime(now.minusYears(1)));
        signIn(PHONE);
        Activity_MessageSystem a = open(Activity_MessageSystem.class, null).get();
        Map<String, View> rows = rows(a, R.id.item_time_title);
        assertEquals(6, rows.size());

        // Today shows as "今天 HH:mm"; yesterday as "昨天 HH:mm" unless it fell in last year, then as
        // the full time; earlier this year as "MM-dd HH:mm" (substring 5 to 16); older as the full
        // time.
        String hm = stime(now).substring(11, 16);
        assertEquals("今天 " + hm, text(rows.get("收益统计"), R.id.item_time_time));
        assertEquals(yesterday.getYear() == now.getYear() ? "昨天 " + hm : stime(yesterday),
                text(rows.get("新版本"), R.id.item_time_time));
        assertEquals(stime(thisYear).substring(5, 16), text(rows.get("消费提醒"), R.id.item_time_time));
        assertEquals(stime(now.minusYears(1)), text(rows.get("续费提醒"), R.id.item_time_time));

        assertEquals("查看收益统计>>", text(rows.get("收益统计"), R.id.item_time_otherTv));
        click(rows.get("收益统计").findViewById(R.id.item_time_otherTv));
        next(a, Activity_Profit.class);

        assertEquals("查看账单>>", text(rows.get("消费提醒"), R.id.item_time_otherTv));
        click(rows.get("消费提醒").findViewById(R.id.item_time_otherTv));
        Intent bill = next(a, Activity_CostDetails.class);
        // The bill screen is asked for type 2 and tid 3002.
        assertEquals(2, bill.getIntExtra("type", 0));
        assertEquals("3002", bill.getStringExtra("tid"));

        assertEquals("去续费>>", text(rows.get("续费提醒"), R.id.item_time_otherTv));
        click(rows.get("续费提醒").findViewById(R.id.item_time_otherTv));
        assertEquals("102", ((ShopEntity) next(a, Activity_ReNew.class).getSerializableExtra("data")).getShopid());

        assertEquals("查看会员卡>>", text(rows.get("会员卡被借用"), R.id.item_time_otherTv));
        click(rows.get("会员卡被借用").findViewById(R.id.item_time_otherTv));
        assertEquals("1001", ((VipCard) next(a, Activity_MyVipInfo.class).getSerializableExtra("data")).getCardid());

        assertEquals("查看详情>>", text(rows.get("收益到账"), R.id.item_time_otherTv));
        click(rows.get("收益到账").findViewById(R.id.item_time_otherTv));
        Activity_WalletRecordDetails record = open(Activity_WalletRecordDetails.class,
                next(a, Activity_WalletRecordDetails.class)).get();
        waitFor(() -> text(record, R.id.details_money).equals("5.00"));
        assertEquals("结算收益", text(record, R.id.details_type));
    }

    @Test
    public void messagesThatCameAfterAnEmptyListAreShown() {
        signIn(PHONE);
        // Every notice of userid 1 is removed, so the list first comes back empty.
        List<JsonObject> mine = State.rows("notices", "userid", "1");
        mine.forEach(n -> State.remove("notices", n));
        ActivityController<Activity_MessageSystem> c = open(Activity_MessageSystem.class, null);
        Activity_MessageSystem a = c.get();
        waitFor(() -> a.findViewById(R.id.emp).getVisibility() == View.VISIBLE);
        mine.forEach(n -> State.add("notices", n));
        // After the notices return, resuming reloads the list, which must hide the empty view and
        // show all six rows.
        c.pause().resume();
        waitFor(() -> a.findViewById(R.id.emp).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.mRecyclerView).getVisibility());
        assertEquals(6, rows(a, R.id.item_time_title).size());
    }

    /**
     * The directory holding the packages the backend serves.
     */
    private static final File PACKAGES = new File(System.getProperty("backend.packages"));

    /**
     * What the platform's package manager reads of an archive: Robolectric can't read APK
     * signatures, so the package name comes from its parser and the signers from the archive's
     * JAR signature, read with plain Java.
     */
    private PackageInfo archive(File apk) throws Exception {
        // Flags 0 ask Robolectric's parser only for basic fields such as the package name.
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        try (JarFile jar = new JarFile(apk, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            // A verifying JarFile reports an entry's certificates only after the entry has been
            // read to its end.
            jar.getInputStream(manifest).readAllBytes();
            Certificate[] certs = manifest.getCertificates();
            info.signatures = new Signature[certs.length];
            // Each signer certificate is encoded into a platform Signature, in the jar's order.
            for (int i = 0; i < certs.length; i++) info.signatures[i] = new Signature(certs[i].getEncoded());
        }
        return info;
    }

    /** Offers version 2 with that package; taps the update link; says yes and answers the storage permission. */
    private File update(Activity_MessageSystem a, String apk, boolean grant) throws Exception {
        JsonObject version = State.data().getAsJsonObject("version");
        // Version 2 is above the installed version 1, so the app offers the update.
        version.addProperty("version", 2);
        version.addProperty("showversion", "1.1");
        version.addProperty("downloadurl", "/upload/app/" + apk);
        // The app saves the download as APP_NAME under files/download; registering the package's
        // info for that path lets the app's check read the downloaded archive.
        File saved = new File(new File(a.getFilesDir(), "download"), Activity_MessageSystem.APP_NAME);
        shadowOf(a.getPackageManager()).setPackageArchiveInfo(saved.getPath(), archive(new File(PACKAGES, apk)));
        click(rows(a, R.id.item_time_title).get("新版本").findViewById(R.id.item_time_otherTv));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("V1.1", ((TextView) dialog.findViewById(R.id.update_tv)).getText().toString());
        click(dialog.findViewById(R.id.update_yes));
        // The app asks for both storage permissions; Robolectric records the request as a started
        // intent and receiveResult answers both alike.
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // The platform's permission dialog answers.
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertArrayEquals(storage, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                storage).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {answer, answer}));
        return saved;
    }

    /** The app as installed: the build's package signed with the app's key. */
    private void installed(Activity a) throws Exception {
        // Gives the installed package the signers of vvuser.apk, so a download with the same
        // signers matches it.
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).signatures =
                archive(new File(PACKAGES, "vvuser.apk")).signatures;
    }

    @Test
    public void updateInstallsTheNewVersionOnceDownloadedAndChecked() throws Exception {
        signIn(PHONE);
        Activity_MessageSystem a = open(Activity_MessageSystem.class, null).get();
        // The data file offers version 1, the one installed.
        click(rows(a, R.id.item_time_title).get("新版本").findViewById(R.id.item_time_otherTv));
        waitFor(() -> "当前已是最新版".equals(toastText()));

        installed(a);
        File saved = update(a, "vvuser.apk", true);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the saved file through the app's file provider, under
        // files/download.
        assertEquals("content://com.talnono.vvuser.fileprovider/files/download/vvuser.apk", install.getData().toString());
        // The saved file holds exactly the bytes the backend served.
        assertArrayEquals(Files.readAllBytes(new File(PACKAGES, "vvuser.apk").toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void noPackageIsFetchedWithoutStorageNorInstalledWhenSignedByAnotherKey() throws Exception {
        signIn(PHONE);
        Activity_MessageSystem a = open(Activity_MessageSystem.class, null).get();
        installed(a);
        // With storage denied, a toast asks for the permission and nothing is saved.
        File saved = update(a, "vvuser.apk", false);
        assertEquals("请在设置中允许读写手机存储", toastText());
        assertFalse(saved.exists());
        // A package signed by another key downloads, fails the signature check with "安装包校验失败" and
        // starts no install.
        update(a, "vvuser-other.apk", true);
        waitFor(() -> "安装包校验失败".equals(toastText()));
        assertArrayEquals(Files.readAllBytes(new File(PACKAGES, "vvuser-other.apk").toPath()), Files.readAllBytes(saved.toPath()));
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void cardNoticesShowIncomeOrPendingIncomeAndOpenTheLending() {
        signIn(PHONE);
        Activity_MeaageCard a = open(Activity_MeaageCard.class, null).get();
        Map<String, View> rows = rows(a, R.id.item_card_title);
        // Two notices: one settled ("收益") and one still pending ("待收益").
        assertEquals(2, rows.size());
        assertEquals("收益", text(rows.get("李华"), R.id.item_title_tip));
        View pending = rows.get("张三");
        assertEquals("待收益", text(pending, R.id.item_title_tip));
        assertEquals("2026-11-28 19:10:00", text(pending, R.id.item_card_time));
        assertEquals("借用了您的悦享美发金卡，消费60.00元，您的收益2.50元", text(pending, R.id.item_card_content));
        click(pending.findViewById(R.id.view));
        Intent i = next(a, Activity_RecordOutDetails.class);
        // The notice opens its lending, 4002, passed as a Record.
        assertEquals("4002", ((RecordEntity.Record) i.getSerializableExtra("data")).getTid());
    }
}
