// Stand-in for Google Play services' UiSettings, not the real library.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMapToolbarEnabled(boolean enabled) {
    }
}
