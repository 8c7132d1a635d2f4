/*
 * The start (the host's part): runs MainActivity in Robolectric, the app's host, against the
 * office's server stand-in, and plays a calls file through AppHost, printing each line, its answer
 * and what the screen then shows.
 *
 *     mvn -B -q test -Dtest=Start -Dplay=stubs/example.calls
 *
 * A first line "refuse" or "refuseForGood" refuses the permissions the app asks for; otherwise they
 * are granted before it starts.
 */
package stubs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Card.ShadowMifareClassic.class)
public class Start {
    @Test
    public void play() throws Exception {
        List<String> lines = Files.readAllLines(Path.of(System.getProperty("play", "stubs/example.calls")));
        AppHost host = new AppHost();
        String permissions = lines.isEmpty() || !lines.get(0).startsWith("refuse") ? "grant" : lines.remove(0);
        System.out.println("== start (permissions: " + permissions + ")\n" + host.launch(permissions));
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String shown = host.play(line);
            if (!shown.isEmpty()) System.out.println("  " + shown.replace("\n", "\n  "));
        }
        host.stop();
    }
}
