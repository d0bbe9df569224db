/*
 * Holds the single shared PrivateCtorMarker, created once when this class initializes.
 */
package com.syravia.ajmal.adan;

final class PrivateCtorMarkerHolder
{

    public static final PrivateCtorMarker INSTANCE = new PrivateCtorMarker((byte)0);

}
