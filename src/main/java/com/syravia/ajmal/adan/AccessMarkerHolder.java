/*
 * Holds the single shared AccessMarker, created once when this class initializes.
 */
package com.syravia.ajmal.adan;

final class AccessMarkerHolder
{

    public static final AccessMarker INSTANCE = new AccessMarker((byte)0);

}
