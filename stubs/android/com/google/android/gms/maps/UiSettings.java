// Stand-in for the Google Maps SDK (see README): the stand-in has no built-in buttons.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
