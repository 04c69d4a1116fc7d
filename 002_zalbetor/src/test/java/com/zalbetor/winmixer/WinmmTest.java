/*
 * Tests Winmm in two ways. First it compiles a C library with gcc, runs Winmm's main in a child
 * JVM that can load that library, and checks the device lists it prints. Then it calls Winmm.Init
 * in this JVM, where Main.linkedLib must stay false and the volume check must not fail.
 */
package com.zalbetor.winmixer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalbetor.backsound.BehindTheLicence;
import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.utils.Tools;
import java.io.File;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The Windows mixer library "backsound": its console check on the stand-in (stubs/native), and the player without it. */
class WinmmTest {

    /**
     * stderr is merged into stdout, and all output is read before waitFor, so the child cannot
     * block on a full pipe. A nonzero exit code fails with the output as the message.
     */
    private static String run(File dir, String... command) throws Exception {
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @Test
    void mainPrintsTheStandInsDevices() throws Exception {
        // The library folder lies under the stubs.work property's folder, or target/stubs when
        // that property is not set.
        File lib = new File(System.getProperty("stubs.work", "target/stubs"), "native");
        lib.mkdirs();
        String jdk = System.getProperty("java.home");
        // The JNI headers are taken from java.home's include and include/linux folders, so this
        // build needs gcc and a Linux JDK.
        run(new File("."), "gcc", "-shared", "-fPIC", "-I" + jdk + "/include", "-I" + jdk + "/include/linux",
                "stubs/native/backsound.c", "-o", new File(lib, "libbacksound.so").getPath());

        // The child JVM gets the same class path and a library path pointing at the new .so, and
        // Winmm is its main class.
        List<String> out = run(new File("."), jdk + "/bin/java", "-Djava.library.path=" + lib, "-cp",
                System.getProperty("java.class.path"), Winmm.class.getName()).lines().toList();
        assertTrue(out.contains("WV:0")); // not Windows
        // it makes device 1 the preferred one both ways, lists both kinds, then finds no "audiobox" output (-2)
        int in = out.indexOf("INPUT:");
        int outs = out.indexOf("OUTPUT:");
        // The input section is every line strictly between "INPUT:" and "OUTPUT:".
        assertEquals(List.of("PREFFERED:1", "0: Microphone (Stand-in input 1)", "1: Line In (Stand-in input 2)"), out.subList(in + 1, outs));
        // Exactly five lines after "OUTPUT:" are compared, the preference line and four devices.
        // The last line is checked on its own below.
        assertEquals(List.of("PREFFERED:1", "0: Speakers (Stand-in output 1)", "1: Speakers (Stand-in output 2)",
                "2: Speakers (Stand-in output 3)", "3: Speakers (Stand-in output 4)"), out.subList(outs + 1, outs + 6));
        assertEquals("-2", out.get(out.size() - 1));
    }

    @Test
    void withoutTheLibraryThePlayerGoesOnUnlinked() throws Exception {
        BehindTheLicence.home();
        // With no library path set for this JVM, Init is expected to leave linkedLib false.
        Winmm.Init();
        assertFalse(Main.linkedLib);
        Tools.checkOriginalWinmmVolume(0, null); // leaves the Windows mixer alone instead of failing
    }
}
