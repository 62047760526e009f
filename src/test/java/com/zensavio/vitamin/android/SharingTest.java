/*
 * Covers the small bridges the game calls for outside actions: saving a photo to Pictures, sharing
 * through the chat app and the tweet activity, opening store and web pages, the clipboard, runtime
 * permissions, the push token and the backup agent. Each test calls a static bridge method, then
 * inspects what Robolectric recorded: started intents, copied files, the clipboard, permission
 * requests or NativeSide.calls.
 */
package com.zensavio.vitamin.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import nativeside.NativeSide;

import org.cocos2dx.cpp.LaunchedApp;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class SharingTest extends LaunchedApp {
    /**
     * The app's package, which appears as the content uri authority and as the store id in
     * expected uris.
     */
    private static final String PACKAGE = "com.zensavio.yume100prince.android";

    @Before
    public void deviceStorage() {
        // On a device Pictures lies in external storage, and each test here has new folders that
        // FileProvider, which keeps its roots for the process, has not seen.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Next started activity as "action data"; it fails with a null pointer if nothing was started.
     */
    private String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    /**
     * Makes the package manager report the package as installed, which moves the share paths from
     * the store page to the app.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Writes a three-byte photo1.jpg into getFilesDir for the bridges to copy.
     */
    private File photo() throws Exception {
        File photo = new File(activity.getFilesDir(), "photo1.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        return photo;
    }

    @Test
    public void imageIsCopiedIntoPictures() throws Exception {
        // An empty path gives an empty result. A real file is copied byte for byte into Pictures
        // under the same name and reported as a content uri under /external/Pictures/.
        assertEquals("", ImageUtilInterface.saveToExternalStorage(""));
        String uri = ImageUtilInterface.saveToExternalStorage(photo().getPath());
        assertEquals("content://" + PACKAGE + "/external/Pictures/photo1.jpg", uri);
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo1.jpg");
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy.toPath()));

        // A folder of that name in Pictures stops the copy, so nothing is reported saved.
        File other = new File(activity.getFilesDir(), "photo2.jpg");
        Files.copy(copy.toPath(), other.toPath());
        new File(copy.getParentFile(), "photo2.jpg").mkdir();
        assertEquals("", ImageUtilInterface.saveToExternalStorage(other.getPath()));
    }

    @Test
    public void lineOpensTheAppOrItsStorePage() throws Exception {
        LineInterface.postMsg("hello world");
        assertEquals("android.intent.action.VIEW https://play.google.com/store/apps/details?id=jp.naver.line.android", started());
        install("jp.naver.line.android");
        LineInterface.postMsg("hello world");
        assertEquals("line://msg/text/hello%20world", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void tweetSharesThroughTwitterActivityAndReportsTheOutcome() throws Exception {
        // openTweetDialog copies the photo into Pictures and passes the copy's content uri as
        // exPath to TwitterActivity.
        TwitterInterface.openTweetDialog("My score", photo().getPath());
        assertEquals("android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.twitter.android", started());

        install("com.twitter.android");
        TwitterInterface.openTweetDialog("My score", photo().getPath());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TwitterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("content://" + PACKAGE + "/external/Pictures/photo1.jpg", intent.getStringExtra("exPath"));

        NativeSide.calls.clear();
        // Each TwitterActivity starts an ACTION_SEND with the tweet text for result, aimed at the
        // app's package, and finishes after either result. Cancel and success become
        // CANCEL_TWITTER_SHARE and COMP_TWITTER_SHARE, in that order.
        for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            TwitterActivity twitter = Robolectric.buildActivity(TwitterActivity.class, intent).setup().get();
            ShadowActivity.IntentForResult share = shadowOf(twitter).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_SEND, share.intent.getAction());
            assertEquals("com.twitter.android", share.intent.getPackage());
            assertEquals("My score", share.intent.getStringExtra(Intent.EXTRA_TEXT));
            shadowOf(twitter).receiveResult(share.intent, result, null);
            assertTrue(twitter.isFinishing());
        }
        assertEquals(Arrays.asList("nativeDispatchEvent(CANCEL_TWITTER_SHARE)", "nativeDispatchEvent(COMP_TWITTER_SHARE)"), NativeSide.calls);
        // requestCodeUtil gives 100004 for the tweet package and 0 for the chat app's package.
        assertEquals(100004, requestCodeUtil.getRequestCode("com.twitter.android"));
        assertEquals(0, requestCodeUtil.getRequestCode("jp.naver.line.android"));
    }

    @Test
    public void pagesOpenOutsideAndTextIsCopied() {
        ReviewInterface.openReviewPage();
        assertEquals("android.intent.action.VIEW market://details?id=" + PACKAGE, started());
        ReviewInterface.openWebView("https://game.example/help");
        assertEquals("android.intent.action.VIEW https://game.example/help", started());
        LobiInterface.showOfficialChat("https://chat.example/group");
        assertEquals("android.intent.action.VIEW https://chat.example/group", started());

        // copyToClipBorad puts the text as the first item of the primary clip.
        ReviewInterface.copyToClipBorad("invite-code");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-code", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void permissionsAreCheckedAndRequested() {
        // The write-storage permission is reported obsolete. CAMERA starts ungranted, and
        // requestPermission hands the permission and code 7 to the activity. Once granted,
        // verifyPermission turns true.
        assertTrue(PermissionUtilInterface.isObsoletedWriteExternalStoragePermission());
        assertFalse(PermissionUtilInterface.verifyPermission(Manifest.permission.CAMERA));
        PermissionUtilInterface.requestPermission(Manifest.permission.CAMERA, 7);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionUtilInterface.verifyPermission(Manifest.permission.CAMERA));
    }

    @Test
    public void pushTokenIsKeptFromFirebase() {
        // onNewToken stores the token that getToken returns, and setToken replaces it.
        Robolectric.setupService(VitaminReceiverService.class).onNewToken("token-1");
        assertEquals("token-1", VitaminReceiverService.getToken());
        VitaminReceiverService.setToken("token-2");
        assertEquals("token-2", VitaminReceiverService.getToken());
    }

    @Test
    public void backupAgentBacksUpTheUserFile() {
        FileBackupAgent agent = new FileBackupAgent();
        // The agent is attached to the application context by reflection before onCreate. After
        // that it holds exactly one helper, keyed "files", which backs up PRODUCTION001.bin.
        ReflectionHelpers.callInstanceMethod(agent, "attach", ClassParameter.from(Context.class, activity.getApplicationContext()));
        agent.onCreate();
        Object dispatcher = ReflectionHelpers.callInstanceMethod(agent, "getDispatcher");
        Map<String, Object> helpers = ReflectionHelpers.getField(dispatcher, "mHelpers");
        assertEquals("[files]", helpers.keySet().toString());
        assertArrayEquals(new String[] {"PRODUCTION001.bin"}, ReflectionHelpers.getField(helpers.get("files"), "mFiles"));
    }
}
