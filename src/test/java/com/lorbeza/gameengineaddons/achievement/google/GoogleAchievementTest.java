/*
 * Tests GoogleAchievement, created on a launched GameActivity, against a Play Games service seeded
 * with three achievements: a plain one, a ten-step incremental one and a hidden one. Two
 * Robolectric shadows capture the outputs. AchievementEngine records each LudAchievement callback
 * as a string in the static heard list, and GamesManagementServer records each request the Apache
 * client executes and answers it 204. Sign-in succeeds only when a Google account exists in the
 * shadow AccountManager. Activity results are handed to GameActivity's protected onActivityResult
 * by reflection, so sign-in resolution and sign-out from the achievements screen can be driven in
 * the test.
 */
package com.lorbeza.gameengineaddons.achievement.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.PlayGamesServer;
import com.lorbeza.engine.application.EngineShadow;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.GameEngineApplication;
import com.lorbeza.engine.application.StartTest;
import com.lorbeza.gameengineaddons.achievement.LudAchievement;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** GoogleAchievement as the engine creates it, on the Play Games stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineShadow.class, GoogleAchievementTest.AchievementEngine.class, GoogleAchievementTest.GamesManagementServer.class},
        instrumentedPackages = "org.apache.http.impl.client")
public class GoogleAchievementTest
{
    /** Stands for the native engine behind LudAchievement's callbacks: keeps what it hears. */
    @Implements(LudAchievement.class)
    public static class AchievementEngine
    {
        /**
         * Static so the shadow and the test share it; setUp clears it before each test, so indices
         * such as heard.get(0) refer to the current test's calls.
         */
        static final List<String> heard = new ArrayList<String>();

        /**
         * Each callback becomes one space-separated line, so tests compare whole strings such as
         * the auth line or parse the JSON after the "loaded true " prefix.
         */
        @Implementation protected void onAchievementLoaded(boolean success, String jsonAchievements) { heard.add("loaded " + success + " " + jsonAchievements); }
        @Implementation protected void onAchievementUpdated(String achievementKey, boolean success) { heard.add("updated " + achievementKey + " " + success); }
        @Implementation protected void onAuthentificationComplete(boolean success, String playerName) { heard.add("auth " + success + " " + playerName); }
    }

    /**
     * The reset posts to Google's games management API, which can't be reached here: the request
     * the code builds is kept and answered 204.
     */
    @Implements(CloseableHttpClient.class)
    public static class GamesManagementServer
    {
        /**
         * Each request is kept as its method and full URI, access_token query parameter included.
         */
        static final List<String> requests = new ArrayList<String>();

        @Implementation
        protected CloseableHttpResponse execute(HttpUriRequest request) throws Exception
        {
            requests.add(request.getMethod() + " " + request.getURI());
            // An empty entity gives the caller a body it can read alongside the 204 status.
            final BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 204, "No Content");
            response.setEntity(new StringEntity(""));
            // BasicHttpResponse doesn't implement CloseableHttpResponse, so a dynamic proxy
            // forwards each call to it. close is answered with null because BasicHttpResponse has
            // no close method to invoke.
            return (CloseableHttpResponse) Proxy.newProxyInstance(CloseableHttpResponse.class.getClassLoader(),
                    new Class<?>[] {CloseableHttpResponse.class},
                    (proxy, method, args) -> method.getName().equals("close") ? null : method.invoke(response, args));
        }
    }

    private GameActivity activity;
    private GoogleAchievement achievements;

    @Before
    public void setUp()
    {
        AchievementEngine.heard.clear();
        activity = StartTest.launch(null).get();
        // The fourth argument is the step total (10 for the incremental achievement) and the fifth
        // marks it hidden, as the loaded JSON later shows. The test reads the loaded array by
        // index in this same publish order.
        PlayGamesServer.publish("ach-first", "First egg", "Hatch an egg", 0, false);
        PlayGamesServer.publish("ach-ten", "Ten eggs", "Hatch ten eggs", 10, false);
        PlayGamesServer.publish("ach-secret", "Secret", "Find the nest", 0, true);
        achievements = new GoogleAchievement(activity);
    }

    private static void signInOnDevice(String name)
    {
        // Adding a com.google account to the shadow AccountManager lets authenticatePlayer
        // succeed; without one, sign-in needs a resolution, as
        // signInIsResolvedThroughAnActivityResult shows.
        shadowOf(AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A result comes back to GameActivity, as Android hands it. */
    private void result(int requestCode, int resultCode) throws Exception
    {
        // onActivityResult isn't public on GameActivity, so it is invoked by reflection with a
        // null data intent, then the looper is idled so callbacks it posts reach the engine.
        Method onActivityResult = GameActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onActivityResult.setAccessible(true);
        onActivityResult.invoke(activity, requestCode, resultCode, null);
        idle();
    }

    @Test
    public void authenticateUpdateAndLoad() throws Exception
    {
        // Availability depends on the Play Games implementation loading from
        // GameEngineApplication.SECONDARY_DEX; withoutItsImplementationTheApiIsUnavailable swaps
        // that loader out.
        assertTrue(achievements.isAPIAvailable());
        achievements.updateAchievement("ach-first", 0, 1, 1); // not signed in: dropped
        achievements.loadAchievements(); // not signed in: the service answers with a failure
        idle();
        // remove(0) drops the failed load so later indices start at the auth callback; the earlier
        // update produced no callback at all.
        assertTrue(AchievementEngine.heard.remove(0).startsWith("loaded false "));
        signInOnDevice("dino.fan@gmail.com");
        achievements.authenticatePlayer();
        idle();
        assertTrue(achievements.isConnectedToSystem());
        achievements.updateAchievement("ach-first", 0, 1, 1);
        achievements.updateAchievement("ach-ten", 3, 5, 10);
        // The loaded JSON still shows 5 current steps out of 10, the figure from the previous
        // call.
        achievements.updateAchievement("ach-ten", 5, 2, 10); // lower: nothing sent
        idle();
        achievements.loadAchievements();
        idle();
        assertEquals("auth true dino.fan@gmail.com", AchievementEngine.heard.get(0));
        String loaded = AchievementEngine.heard.get(1);
        assertTrue(loaded.startsWith("loaded true "));
        JSONArray json = new JSONArray(loaded.substring("loaded true ".length()));
        // Indices 0, 1 and 2 follow the publish order from setUp.
        JSONObject first = json.getJSONObject(0), ten = json.getJSONObject(1), secret = json.getJSONObject(2);
        assertEquals("First egg", first.getString("title"));
        assertTrue(first.getBoolean("isUnlocked"));
        assertFalse(first.getBoolean("isIncremental"));
        assertEquals(5, ten.getInt("currentSteps"));
        assertEquals(10, ten.getInt("totalSteps"));
        assertFalse(ten.getBoolean("isUnlocked"));
        assertTrue(secret.getBoolean("isHidden"));
        // Exactly two entries, auth and load, means none of the three updates produced a callback.
        assertEquals(2, AchievementEngine.heard.size());
    }

    @Test
    public void withoutItsImplementationTheApiIsUnavailable()
    {
        // The old loader is saved and restored in finally so this static change doesn't leak into
        // other tests. The replacement has a null parent, so it finds only bootstrap classes and
        // none of the Play Games implementation.
        ClassLoader dex = GameEngineApplication.SECONDARY_DEX;
        GameEngineApplication.SECONDARY_DEX = new ClassLoader(null) {};
        try
        {
            assertFalse(new GoogleAchievement(activity).isAPIAvailable());
        }
        finally
        {
            GameEngineApplication.SECONDARY_DEX = dex;
        }
    }

    @Test
    public void signInIsResolvedThroughAnActivityResult() throws Exception
    {
        // With no account on the device, sign-in can't complete, and nothing is heard until a
        // result comes back.
        achievements.authenticatePlayer();
        idle();
        assertFalse(achievements.isConnectedToSystem());
        // The user adds an account on the screen the resolution opened, and comes back.
        signInOnDevice("new.player@gmail.com");
        // Request code 9009 with RESULT_OK retries sign-in, which now finds the new account.
        // RESULT_CANCELED on the same code is reported to the engine as a failed sign-in.
        result(9009, Activity.RESULT_OK);
        result(9009, Activity.RESULT_CANCELED);
        // Exactly these two entries: the first authenticatePlayer call produced no callback of its
        // own.
        assertEquals(Arrays.asList("auth true new.player@gmail.com",
                "auth false GoogleAchievement Google Play Service sign in failed."), AchievementEngine.heard);
    }

    @Test
    public void showThenSignOutFromTheAchievementsScreen() throws Exception
    {
        signInOnDevice("dino.fan@gmail.com");
        achievements.authenticatePlayer();
        idle();
        achievements.showAchievements();
        // The achievements screen is started for a result, and its answer comes back on request
        // code 9010.
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Result code 10001 on that request disconnects the player and is reported as an auth
        // failure; heard.get(1) follows the successful auth at index 0.
        result(9010, 10001);
        assertFalse(achievements.isConnectedToSystem());
        assertEquals("auth false GoogleAchievement User most likely signed out from the leaderboard or achievement view",
                AchievementEngine.heard.get(1));
    }

    @Test
    public void resetPostsToTheManagementApi() throws Exception
    {
        // Without sign-in this reset neither calls the engine nor sends a request, so index 0 is
        // the auth below.
        achievements.resetAchievements("reset-0"); // not signed in: dropped
        signInOnDevice("dino.fan@gmail.com");
        achievements.authenticatePlayer();
        idle();
        achievements.resetAchievements("reset-1");
        // The reset runs off the main thread, so the test polls until both the auth and the reset
        // callback are heard.
        awaitHeard(2);
        assertEquals("updated reset-1 true", AchievementEngine.heard.get(1));
        assertEquals(1, GamesManagementServer.requests.size());
        // Only the URL up to the token is compared; the token's value comes from the account
        // lookup.
        assertTrue(GamesManagementServer.requests.get(0).startsWith("POST https://www.googleapis.com/games/v1management/achievements/reset?access_token="));

        // With the account gone from the device no token can be had: one answer, false.
        shadowOf(AccountManager.get(activity)).removeAllAccounts();
        achievements.resetAchievements("reset-8");
        // Four entries are never reached, so this waits its full time, about one second. The check
        // below then proves that only one answer, false, came for reset-8.
        awaitHeard(4);
        assertEquals(Arrays.asList("updated reset-1 true", "updated reset-8 false"), AchievementEngine.heard.subList(1, AchievementEngine.heard.size()));
        // Still one request: without a token no POST is made.
        assertEquals(1, GamesManagementServer.requests.size());
    }

    /** Waits for the reset's background task until the engine heard that many calls, or a while. */
    private static void awaitHeard(int count) throws InterruptedException
    {
        // At most 100 rounds of 10 ms, about one second; idling each round lets any callback
        // posted to the main looper run.
        for (int i = 0; i < 100 && AchievementEngine.heard.size() < count; i++)
        {
            Thread.sleep(10);
            idle();
        }
    }
}
