package app.factory;

import com.google.android.gms.internal.measurement.zzcu;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzr;

/**
 * Kind 0 queues an app info request answered through the callback; every other kind reports the
 * data collection flag.
 */
public final class ServiceRunnable implements Runnable {
   public final int kind;
   public final zzcu callback;
   public final AppMeasurementDynamiteService service;

   public ServiceRunnable(AppMeasurementDynamiteService service, zzcu callback, int kind) {
      this.kind = kind;
      this.callback = callback;
      this.service = service;
   }

   @Override
   public final void run() {
      switch (this.kind) {
      case 0: {
         ServiceClient client = this.service.a.getServiceClient();
         client.checkOnWorkerThread();
         client.checkInitialized();
         zzr appInfo = client.buildAppInfo(false);
         client.queue(new app.visibility.ClientTask(client, appInfo, this.callback, 19));
         return;
      }
      default: {
         AppMeasurementDynamiteService service = this.service;
         MeasurementUtils utils = service.a.utils;
         MeasurementRuntime.ensureComponent(utils);
         MeasurementRuntime runtime = service.a;
         // An unset data collection flag is reported as false.
         boolean enabled = runtime.dataCollectionEnabled != null && runtime.dataCollectionEnabled;
         utils.sendBoolean(this.callback, enabled);
         return;
      }
      }
   }
}
