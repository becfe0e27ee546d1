package com.lorbeza.engine.application;

/** The advertising id and whether ad tracking is allowed. */
public class AdInformations
{
    public String id;
    public boolean adTracking;
}
