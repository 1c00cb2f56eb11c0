/*
 * Runs the game once under Robolectric and prints what changed after init and after each command
 * in the calls system property: new listener callbacks, new Unity messages, the screen on top and
 * any page opened. The fields hold the counts and the screen already printed, so show prints only
 * what is new. Each step waits until something changes or ten seconds pass, then half a second
 * more.
 */
package com.baoz.gptw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The example: the game under Robolectric against the stand-in game server. It launches the game,
 * grants the SDK's permission request, lets init run, then makes the host calls given in
 * -Dcalls="..." (separated by spaces, see GameActivity.call and GameHost.call) and prints what
 * came back to the game after each. Not one of the suite's tests: run it with
 * mvn -B -q test -Dtest=GameHostExample -Dcalls="login".
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {

    private GameHost host;
    private int messages;
    private int callbacks;
    private String screen;
    private String opened;

    @Test
    public void run() throws Exception {
        host = new GameHost();
        if (System.getProperty("adType") != null) { // the game's ad network, e.g. -DadType=DodIronSourceType
            host.metaData.putString("DodAdType", System.getProperty("adType"));
        }
        try {
            System.out.println("== init");
            host.start(true);
            show(() -> !host.callbacks().isEmpty());
            String calls = System.getProperty("calls", "").trim();
            // An empty or missing property runs no steps; any run of whitespace separates the
            // commands.
            for (String call : calls.isEmpty() ? new String[0] : calls.split("\\s+")) {
                System.out.println("== " + call);
                host.call(call);
                show(() -> host.messages().size() > messages || host.callbacks().size() > callbacks
                        || !java.util.Objects.equals(host.topScreen(), screen) || opened != host.opened);
            }
        } finally {
            host.stop();
        }
    }

    /** Prints what came back to the game after a step, once something came or a while passed. */
    private void show(java.util.function.BooleanSupplier somethingCame) {
        host.waitFor(somethingCame, 10_000);
        // A condition that never holds turns this into a plain 500 ms of looper running, so
        // messages that arrive just after the first change are printed with it.
        host.waitFor(() -> false, 500);
        List<String> m = host.messages();
        List<String> c = host.callbacks();
        screen = host.topScreen();
        if (opened != host.opened) {
            opened = host.opened;
            System.out.println("   opened:   " + opened);
        }
        System.out.println("   listener: " + (c.size() > callbacks ? c.subList(callbacks, c.size()) : "-"));
        System.out.println("   unity:    " + (m.size() > messages ? m.subList(messages, m.size()) : "-"));
        System.out.println("   screen:   " + (screen == null ? "the game" : screen));
        messages = m.size();
        callbacks = c.size();
    }
}
