package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/** Play Games stand-in: the players API. */
public interface Players
{
    Player getCurrentPlayer(GoogleApiClient client);
}
