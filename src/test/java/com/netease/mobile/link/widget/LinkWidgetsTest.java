/*
 * Exercises, under Robolectric, a click listener that drops a repeated click until the clock moves
 * on, a text view whose span draws and takes its own tap, a task executor, and a signature check
 * on an archive. The signature test builds a one-entry jar in a temporary folder, makes a key pair
 * with the JDK's keytool and signs with its jarsigner, so both tools must exist under java.home.
 */
package com.netease.mobile.link.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.netease.mobile.link.util.CommonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.*;
import java.security.KeyStore;
import java.time.Duration;
import java.util.concurrent.*;
import java.util.jar.*;

@RunWith(RobolectricTestRunner.class)
public class LinkWidgetsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aQuickSecondClickIsDropped() {
        // A one-element array lets the anonymous listener change the count, since captured locals
        // must be effectively final.
        int[] clicks = {0};
        CustomClickListener listener = new CustomClickListener() {
            @Override
            protected void onCustomClick(View view) {
                clicks[0]++;
            }
        }.enable();
        View view = new View(activity);
        listener.onClick(view);
        listener.onClick(view);
        // The first two clicks happen at the same simulated time, so the second is dropped; moving
        // Robolectric's clock one second lets the third through, giving 2.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        listener.onClick(view);
        assertEquals(2, clicks[0]);
    }

    @Test
    public void aLinkSpanIsColouredAndTakesItsTap() {
        LinkTextView view = new LinkTextView(activity, null);
        int[] taps = {0};
        view.setOnClickListener(v -> taps[0] += 10);
        // Indices 9 to 14 cover "terms" in "Read the terms" (R is 0, the space before terms is 8).
        LinkTextHelper.setLinkText(view, "Read the terms", new LinkTextHelper.LinkSpec(9, 14, Color.RED, v -> taps[0]++));
        ClickableSpan[] spans = ((Spanned) view.getText()).getSpans(0, 14, ClickableSpan.class);
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
        TextPaint paint = new TextPaint();
        spans[0].updateDrawState(paint);
        assertTrue(paint.getColor() == Color.RED && paint.isUnderlineText());
        spans[0].onClick(view);
        view.performClick();
        view.performClick();
        // 11 is 1 from the span plus 10 from one view click: only one of the two performClick
        // calls reaches the view's listener.
        assertEquals(11, taps[0]);
    }

    @Test
    public void theExecutorRunsTheJob() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        new TaskExecutor(Executors.newSingleThreadExecutor()).execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void onlyTheSigningCertificateMatches() throws Exception {
        File apk = folder.newFile("game.apk");
        // The archive holds one one-byte manifest entry and no signature, so the first check must
        // fail.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new JarEntry("AndroidManifest.xml"));
            out.write(1);
        }
        File store = new File(folder.getRoot(), "keys.p12");
        String bin = System.getProperty("java.home") + "/bin/";
        run(bin + "keytool", "-genkeypair", "-keystore", store.getPath(), "-storepass", "secret", "-alias", "k",
                "-dname", "CN=game", "-keyalg", "RSA", "-validity", "2");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "secret".toCharArray());
        // Expected value: the certificate's encoded bytes encoded to text, that text's bytes
        // hashed, and the hash encoded again.
        String key = CommonUtils.encodeBytes(CommonUtils.hashBytes(
                CommonUtils.encodeBytes(keys.getCertificate("k").getEncoded()).getBytes()));
        assertFalse(ArchiveInfo.verifySignature(apk, key));

        run(bin + "jarsigner", "-keystore", store.getPath(), "-storepass", "secret", apk.getPath(), "k");
        assertTrue(ArchiveInfo.verifySignature(apk, key));
        // Dropping the first character must make a correctly signed archive fail, so the key is
        // compared whole.
        assertFalse(ArchiveInfo.verifySignature(apk, key.substring(1)));
    }

    /**
     * Fails the test on a nonzero exit code; stderr is merged into stdout and discarded so the
     * child never blocks writing to an unread pipe.
     */
    private static void run(String... command) throws Exception {
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
    }
}
