package com.dralatix.host;

import com.dralatix.conference.start.AppStartupFlowActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the stand-in event server, then the app from its
 * launcher activity under Robolectric, then runs the steps given in -Dsteps, separated by ';'
 * ("tap:TEXT", "type:HINT=TEXT", "menu:TITLE", "back", "web", "longtap:TEXT", "scan:TEXT",
 * "gallery", "camera", "pick:TEXT", "tapat:X,Y", "push:TEXT", "server:PATH[=JSON]", "offline",
 * "online") and prints what the visible screen shows after each, with the toasts, notifications
 * and intents to other apps that came with it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        String steps = System.getProperty("steps", "");
        if (steps.trim().startsWith("offline")) {
            // a first "offline": the app starts with the server out of reach
            server.get().stop();
            steps = steps.trim().substring("offline".length());
        }
        host.launch(AppStartupFlowActivity.class);
        print("SCREEN: " + host.describe(), host);
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            String arg = step.substring(step.indexOf(':') + 1);
            if (step.equals("back")) {
                host.back();
            } else if (step.equals("web")) {
                host.followWebRedirect();
            } else if (step.equals("gallery")) {
                StandInGallery.install(320, 240);
            } else if (step.equals("camera")) {
                StandInCamera.install(640, 480);
            } else if (step.equals("offline")) {
                server.get().stop();
            } else if (step.equals("online")) {
                server.get().restart();
            } else if (step.startsWith("type:") && step.contains("=")) {
                host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else if (step.startsWith("server:")) {
                System.out.println("  SERVER: " + AppHost.admin(arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg,
                        arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : null));
            } else if (step.startsWith("menu:")) {
                host.menu(arg);
            } else if (step.startsWith("tap:")) {
                host.tap(arg);
            } else if (step.startsWith("longtap:")) {
                host.longTap(arg);
            } else if (step.startsWith("scan:")) {
                StandInScanner.install(arg.replace("{server}", server.get().getBaseUrl()));
            } else if (step.startsWith("pick:")) {
                host.pick(arg);
            } else if (step.startsWith("tapat:") && step.contains(",")) {
                host.tapAt(Float.parseFloat(arg.substring(0, arg.indexOf(','))), Float.parseFloat(arg.substring(arg.indexOf(',') + 1)));
            } else if (step.startsWith("push:")) {
                host.push(arg);
            } else {
                throw new IllegalArgumentException("Unknown step " + step);
            }
            print("AFTER " + step + ": " + host.describe(), host);
        }
    }

    private static void print(String screen, AppHost host) {
        System.out.println(screen);
        for (String line : host.news()) {
            System.out.println("  " + line);
        }
    }
}
