package com.lorbeza.engine.application;

/** The advertising id and whether the user limits ad tracking. */
public class AdInformations
{
    public String id;
    public boolean adTracking;
}
