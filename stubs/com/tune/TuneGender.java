package com.tune;

/** Tune replacement: the user's gender. */
public enum TuneGender
{
    MALE,
    FEMALE,
    UNKNOWN
}
