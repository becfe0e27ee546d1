// A stand-in, not the real SDK: see the class comment and the README.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' API client (a sign-in service, not rebuilt here). It connects
 * as the device's first Google account; with none, it fails with SIGN_IN_REQUIRED, whose
 * resolution is the system's "add account" screen. Callbacks come on the main thread.
 */
public class GoogleApiClient
{
    private final Context m_context;
    private final ConnectionCallbacks m_callbacks;
    private final OnConnectionFailedListener m_failedListener;
    private Account m_account;
    private boolean m_connecting;

    private GoogleApiClient(Builder builder)
    {
        m_context = builder.m_context;
        m_callbacks = builder.m_callbacks;
        m_failedListener = builder.m_failedListener;
    }

    public interface ConnectionCallbacks
    {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public void connect()
    {
        m_connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            m_connecting = false;
            Account[] accounts = AccountManager.get(m_context).getAccountsByType("com.google");
            if (accounts.length > 0)
            {
                m_account = accounts[0];
                m_callbacks.onConnected(null);
            }
            else
            {
                Intent addAccount = new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT);
                m_failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                        PendingIntent.getActivity(m_context, 0, addAccount, PendingIntent.FLAG_IMMUTABLE)));
            }
        });
    }

    public void disconnect() { m_account = null; }
    public boolean isConnected() { return m_account != null; }
    public boolean isConnecting() { return m_connecting; }

    /** The signed-in account; null while not connected. */
    public Account getAccount() { return m_account; }

    public static class Builder
    {
        private final Context m_context;
        private ConnectionCallbacks m_callbacks;
        private OnConnectionFailedListener m_failedListener;

        public Builder(Context context) { m_context = context; }

        public Builder addApi(Api api) { return this; }
        public Builder addScope(Scope scope) { return this; }
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) { m_callbacks = callbacks; return this; }
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { m_failedListener = listener; return this; }
        public GoogleApiClient build() { return new GoogleApiClient(this); }
    }
}
