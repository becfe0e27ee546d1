package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Google auth stand-in: a token for an account on the device (a new random one each time); an
 * account that is not on the device gets none.
 */
public class GoogleAuthUtil
{
    public static String getToken(Context context, String accountName, String scope) throws IOException, UserRecoverableAuthException, GoogleAuthException
    {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google"))
            if (account.name.equals(accountName))
                return UUID.randomUUID().toString();
        throw new GoogleAuthException("BadUsername");
    }
}
