package com.google.android.gms.games;

/** Play Games stand-in: the result codes that the games screens return. */
public final class GamesActivityResultCodes
{
    public static final int RESULT_SIGN_OUT = 10001;
}
