/*
 * Empty final class whose only instances come from the package-private byte constructor.
 */
package com.syravia.ajmal.adan;

public final class AccessMarker
{

    private AccessMarker()
    {
    }

    AccessMarker(byte byte0)
    {
        this();
    }
}
