package com.dormefen.example;

import static com.dormefen.sdk.lib.SdkTestSupport.chooseChannel;
import static com.dormefen.sdk.lib.SdkTestSupport.confirmDialog;
import static com.dormefen.sdk.lib.SdkTestSupport.dialogMessage;
import static com.dormefen.sdk.lib.SdkTestSupport.freshStart;
import static com.dormefen.sdk.lib.SdkTestSupport.idleUntil;
import static com.dormefen.sdk.lib.SdkTestSupport.openStarted;
import static com.dormefen.sdk.lib.SdkTestSupport.startGame;

import com.dormefen.sdk.lib.XianyuSDK;
import com.dormefen.sdk.lib.task.login.main.XianyuLoginMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example host under Robolectric against the stand-in backend: init, then login, which
 * opens the login screen; there the player takes the guest channel. Prints each SDK callback and
 * each screen reached. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() {
        freshStart(true);
        GameActivity game = startGame();
        XianyuLoginMainActivity login = openStarted(game, XianyuLoginMainActivity.class);
        System.out.println("[game] screen: " + login.getClass().getSimpleName());
        chooseChannel(login, 0);
        System.out.println("[game] dialog: " + dialogMessage());
        confirmDialog();
        idleUntil("guest login", () -> game.events.contains("login onSuccess") && login.isFinishing());
        System.out.println("[game] screen closed; logged in as uid " + XianyuSDK.getInstance().getUserInfo().getUid());
    }
}
