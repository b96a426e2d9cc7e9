/*
 * Runs the game side of the SDK inside one activity. onCreate starts init with the fixed client id
 * and secret, and init's success callback starts login at most once. Each lifecycle and result
 * callback goes to the platform first and then to the SDK. Every SDK callback passes through a
 * Printer, which appends a line to the shared events list that a test can poll.
 */
package com.dormefen.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dormefen.sdk.lib.XianyuSDK;
import com.dormefen.sdk.lib.task.XianyuCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part, and no more: init, the float menu, the lifecycle forwards, and login once init
 * has reported success. Every SDK callback is printed and kept in {@link #events}.
 */
public class GameActivity extends Activity {
    /**
     * Passed to init together with CLIENT_SECRET.
     */
    public static final String CLIENT_ID = "1001";
    public static final String CLIENT_SECRET = "stub-secret-1001";

    /**
     * Entries read like "login onSuccess" or "init onFail msg"; ExampleHost waits for the exact
     * string "login onSuccess", so changing Printer's format breaks that wait.
     */
    public final List<String> events = new ArrayList<>();
    /**
     * Set before login is called, so a second init success does not start a second login.
     */
    private boolean loginStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XianyuSDK.getInstance().init(this, CLIENT_ID, CLIENT_SECRET, new Printer("init") {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (!loginStarted) {
                    loginStarted = true;
                    XianyuSDK.getInstance().login(GameActivity.this, new Printer("login"));
                }
            }
        });
        // Forwarded after init has been started, so init is the first SDK call this activity
        // makes.
        XianyuSDK.getInstance().onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XianyuSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        XianyuSDK.getInstance().onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XianyuSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        XianyuSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** Prints and keeps each callback as "name onSuccess", "name onFail msg" or "name onCancel". */
    public class Printer implements XianyuCallback {
        private final String name;

        public Printer(String name) {
            this.name = name;
        }

        private void print(String event) {
            events.add(name + " " + event);
            System.out.println("[game] " + name + " " + event);
        }

        @Override
        public void onSuccess() {
            print("onSuccess");
        }

        @Override
        public void onFail(String msg) {
            print("onFail " + msg);
        }

        @Override
        public void onCancel() {
            print("onCancel");
        }
    }
}
