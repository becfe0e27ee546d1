package com.adcolony.sdk;

/** AdColony stand-in: the app's options, set by the engine. */
public class AdColonyAppOptions
{
}
