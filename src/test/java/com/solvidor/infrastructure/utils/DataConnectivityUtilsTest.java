/*
 * Sets the shadow ConnectivityManager's active network and reads DataConnectivityUtils' three
 * checks as one string of the form "internet wifi 3g", so each network case takes one assertion.
 */
package com.solvidor.infrastructure.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The network checks the calling screens route calls on: VoIP off 3G, dial-through or a warning on
 * 3G, the no-network dialog without a connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataConnectivityUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Replaces the active NetworkInfo; connected sets both the detailed and the plain state, with
     * subtype 0 and the network marked available.
     */
    private void setNetwork(int type, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * For example, a connected Wi-Fi network yields "true true false".
     */
    private String state() {
        return DataConnectivityUtils.isInternetConnectionAvailable(context) + " "
                + DataConnectivityUtils.isOnWifi(context) + " " + DataConnectivityUtils.isOn3G(context);
    }

    @Test
    public void wifiAndEthernetAreNot3gAndADisconnectedNetworkIsNone() {
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        assertEquals("true true false", state());
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        assertEquals("true false true", state());
        setNetwork(ConnectivityManager.TYPE_ETHERNET, true);
        assertEquals("true false false", state());
        // A mobile network that is not connected also reports false for 3G, so isOn3G depends on
        // the connection and not only on the type.
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        assertEquals("false false false", state());
    }
}
