/*
 * Empty final class whose only instances come from the package-private byte constructor.
 */
package com.syravia.ajmal.adan;

public final class PrivateCtorMarker
{

    private PrivateCtorMarker()
    {
    }

    PrivateCtorMarker(byte byte0)
    {
        this();
    }
}
