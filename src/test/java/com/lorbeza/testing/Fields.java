package com.lorbeza.testing;

import java.lang.reflect.Field;

/** Test helper: reads what an SDK replacement keeps, from its private fields. */
public final class Fields
{
    private Fields() {}

    @SuppressWarnings("unchecked")
    public static <T> T read(Object owner, String name)
    {
        try
        {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }
}
