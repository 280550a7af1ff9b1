package com.melvorix.stubs;

import android.app.Activity;

import com.melvorix.guestapp.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start on its host, Robolectric: the hotel server stand-in starts on 127.0.0.1 and the
 * SDK is pointed at it, the phone boots, MainActivity is launched, and the screen it leads to is printed (class and visible texts) and drawn to target/start-screen.png.
 * Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        HotelServer server = HotelServer.start();
        System.out.println("Hotel server stand-in: " + server.url());
        Phone.boot();
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity screen = Phone.follow();
        Phone.idleUntil(() -> false, 500);

        File png = new File("target/start-screen.png");
        Phone.screenshot(screen, png);
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : Phone.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        server.stop();
    }
}
