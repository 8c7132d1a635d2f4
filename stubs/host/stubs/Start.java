/*
 * The start (the host's part): runs MainActivity in Robolectric, the app's host, against the
 * office's server stand-in, and plays a calls file through AppHost, printing each line, its answer
 * and what the screen then shows.
 *
 *     mvn -B -q test -Dtest=Start -Dplay=stubs/example.calls
 *
 * MainActivity starts at the line "Launch" (with "Launch|allow" the permissions it asks for are
 * granted at its request, with "Launch|refuse" or "Launch|refuseForGood" refused), or before the
 * first line where there is none; {base} in a line stands for the server stand-in's address, and
 * {sms:PHONE} for the last code the stand-in's SMS gateway sent to PHONE.
 */
package stubs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void play() throws Exception {
        List<String> lines = Files.readAllLines(Path.of(System.getProperty("play", "stubs/example.calls")));
        AppHost host = new AppHost();
        if (lines.stream().noneMatch(line -> line.startsWith("Launch"))) lines.add(0, "Launch");
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            line = Pattern.compile("\\{sms:([^}]*)}").matcher(line).replaceAll(sms -> host.server.smsSent.getOrDefault(sms.group(1), ""));
            String shown = host.play(line.replace("{base}", host.server.baseUrl()));
            if (!shown.isEmpty()) System.out.println("  " + shown.replace("\n", "\n  "));
        }
        host.stop();
    }
}
