/*
 * Builds one of several unrelated objects from a Context on each invoke, chosen by kind. The
 * choices are a ContextInfoService value, VAST components, a player tied to the main looper, the
 * results of UnityAdsModule.a or UnityAdsModule.d, or one of two data store files under
 * firebaseSessions. Each call creates a new object, so a caller that needs a single instance must
 * keep the result itself.
 */
package com.moloco.sdk.internal.error.crash.delivery;

import android.content.Context;
import android.os.Looper;

import checks.Checks;

import com.moloco.sdk.internal.services.ContextInfoService;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastComponents;
import com.unity3d.services.core.di.UnityAdsModule;

import files.FileChecks;

import functions.Function0;

import player.PlayerBuilder;
import player.PlayerImpl;

import java.io.File;

public final class ServiceProvider implements Function0 {
   public final int kind;
   public final Context context;

   public ServiceProvider(Context context, int kind) {
      this.kind = kind;
      this.context = context;
   }

   @Override
   public final Object invoke() {
      File file;
      PlayerBuilder exoPlayerBuilder;
      Looper mainLooper;
      switch (this.kind) {
         case 0:
            return (new ContextInfoService(this.context)).load().value;
         case 1:
            return VastComponents.create(this.context);
         case 2:
            exoPlayerBuilder = new PlayerBuilder(this.context);
            mainLooper = Looper.getMainLooper();
            // checkState throws if build already ran. The flag is set before PlayerImpl is
            // created, so a second build from the same builder fails the check.
            Checks.checkState(exoPlayerBuilder.buildCalled ^ true);
            // getClass on the looper fails fast with a NullPointerException if getMainLooper
            // returned null.
            mainLooper.getClass();
            exoPlayerBuilder.looper = mainLooper;
            Checks.checkState(exoPlayerBuilder.buildCalled ^ true);
            exoPlayerBuilder.buildCalled = true;
            return new PlayerImpl(exoPlayerBuilder);
         case 3:
            return UnityAdsModule.a(this.context);
         case 4:
            return UnityAdsModule.d(this.context);
         case 5:
            // The file for this relative path is resolved against the context and passed to
            // FileChecks.check before it is returned.
            file = com.facebook.appevents.i_2.g(this.context, "firebaseSessions/sessionConfigsDataStore.data");
            FileChecks.check(file);
            return file;
         // This branch covers kind 6 and every other value not listed above, and resolves the
         // session data store file in the same way as kind 5.
         default:
            file = com.facebook.appevents.i_2.g(this.context, "firebaseSessions/sessionDataStore.data");
            FileChecks.check(file);
            return file;
      }
   }
}
