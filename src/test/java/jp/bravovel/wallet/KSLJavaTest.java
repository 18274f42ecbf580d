package jp.bravovel.wallet;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The KSL library, taken from the assets as WalletApplication.loadLibraryFromAssets takes it, keeps a
 * token file and an in-memory token the way core.util.KSLHelper calls it (through KSLJava directly:
 * KSLHelper needs LogUtil, which needs the whole application).
 */
@RunWith(RobolectricTestRunner.class)
public class KSLJavaTest {
    private static final String SO_NAME = "lib0x000013-KSL-0x01.so";

    @Test
    public void tokenFileAndMemoryRoundTrip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String abi = Build.SUPPORTED_64_BIT_ABIS.length > 0 ? "arm64-v8a" : "armeabi-v7a";
        File so = new File(app.getFilesDir(), SO_NAME);
        try (InputStream in = app.getAssets().open("jniLibs/" + abi + "/" + SO_NAME)) {
            Files.copy(in, so.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.load(so.getAbsolutePath());
        assertEquals(KSLJava.KSL_OK, KSLJava.KSLInit(app));

        String path = app.getFilesDir().getPath() + "/VTKT.ksf";
        String cookie = "VTKT=0123abcd; Expires=Tue Dec 15 10:00:00 UTC 2026";
        int[] handle = new int[1];
        assertEquals(KSLJava.KSL_OK, KSLJava.KSLOpenFile(path, 4, handle, 0));
        assertEquals(KSLJava.KSL_OK, KSLJava.KSLWrite(handle[0], cookie.getBytes(StandardCharsets.UTF_8), new int[1]));
        assertEquals(KSLJava.KSL_OK, KSLJava.KSLClose(handle[0]));

        assertEquals(KSLJava.KSL_OK, KSLJava.KSLOpenFile(path, 1, handle, 0));
        byte[] buffer = new byte[10000];
        int[] read = new int[1];
        assertEquals(KSLJava.KSL_OK, KSLJava.KSLRead(handle[0], buffer, read));
        assertEquals(KSLJava.KSL_OK, KSLJava.KSLClose(handle[0]));
        assertEquals(cookie, new String(buffer, 0, read[0], StandardCharsets.UTF_8));

        byte[] plain = "acst-token".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = new byte[plain.length * 2];
        assertEquals(KSLJava.KSL_OK, KSLJava.KSLMemoryEncrypt(encrypted, plain, new int[1], 0));
        byte[] decrypted = new byte[encrypted.length];
        int[] length = new int[1];
        assertEquals(KSLJava.KSL_OK, KSLJava.KSLMemoryDecrypt(decrypted, encrypted, length));
        assertEquals("acst-token", new String(decrypted, 0, length[0], StandardCharsets.UTF_8));
    }
}
