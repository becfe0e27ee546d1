package com.google.android.gms.games;

/** Play Games stand-in: the signed-in player. */
public class Player
{
    private final String m_displayName;

    Player(String displayName) { m_displayName = displayName; }

    public String getDisplayName() { return m_displayName; }
}
