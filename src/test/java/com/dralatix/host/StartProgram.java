package com.dralatix.host;

import com.dralatix.conference.start.AppStartupFlowActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the stand-in event server, then the app from its
 * launcher activity under Robolectric, then runs the steps given in -Dsteps ("tap:TEXT", "type:HINT=TEXT", "menu:TITLE", "back" or "web" (follow the redirect of the web page shown), separated by ';') and prints
 * what the visible screen shows after each.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        host.launch(AppStartupFlowActivity.class);
        System.out.println("SCREEN: " + host.describe());
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            if (step.equals("back")) {
                host.back();
            } else if (step.equals("web")) {
                host.followWebRedirect();
            } else if (step.startsWith("type:") && step.contains("=")) {
                host.type(step.substring(5, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
            } else if (step.startsWith("menu:")) {
                host.menu(step.substring(5));
            } else if (step.startsWith("tap:")) {
                host.tap(step.substring(4));
            } else {
                throw new IllegalArgumentException("Unknown step " + step);
            }
            System.out.println("AFTER " + step + ": " + host.describe());
        }
    }
}
