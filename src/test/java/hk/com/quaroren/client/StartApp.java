package hk.com.quaroren.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (the README's command): the server replacement on 127.0.0.1, the app launched as a phone launches it,
 * then one command a line from standard input, the screen printed after each. Not a test (no *Test name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        Phone phone = new Phone().launch();
        System.out.println("server replacement on " + TestServer.get().address());
        System.out.print(phone.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "click":
                        if (w.length > 2) {
                            phone.click(w[1], Integer.parseInt(w[2]));
                        } else {
                            phone.click(w[1]);
                        }
                        break;
                    case "type": phone.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "item": phone.item(w[1], Integer.parseInt(w[2])); break;
                    case "back": phone.back(); break;
                    case "scroll": phone.scroll(w[1]); break;
                    case "start": phone.start(w[1]); break;
                    case "screen": case "": break;
                    default: System.out.println("commands: click <id>, type <id> <text>, item <id> <position>, back, screen, start <Screen>");
                }
            } catch (RuntimeException e) {
                System.out.println("!! " + e);
            }
            System.out.println("> " + line);
            System.out.print(phone.screen());
        }
    }
}
