/*
 * Lists the Wi-Fi networks in the system's current scan results, marks the connected one and the
 * ones with a saved configuration, and lets the user connect or forget. networks holds the
 * ScanResults in the same order as the list rows, so a row position maps straight to its network.
 * refresh rebuilds both together on every resume and after each connect or forget. Saved networks
 * are matched by quoted SSID against the configured networks. The WifiManager configuration calls
 * are deprecated, hence the annotation.
 */
package com.dravovo.yunvd;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.dialog.CustomDialog;

/**
 * Network settings: the Wi-Fi networks the device reports; choosing a saved one offers to forget
 * it, any other asks for its password (none for an open network) and connects.
 */
@SuppressWarnings("deprecation")
public class SettingInvActivity extends BaseActivity {
    /**
     * One cancel action shared by the connect and forget dialogs.
     */
    private static final DialogInterface.OnClickListener DISMISS = (dialog, which) -> dialog.dismiss();

    private WifiManager wifiManager;
    private ListView wifiList;
    private TextView statusText;
    /**
     * Kept parallel to the adapter rows. A result is added here only when a row is added for it,
     * so indices line up.
     */
    private final List<ScanResult> networks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_inv);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiList = (ListView) findViewById(R.id.inv_wifi_list);
        statusText = (TextView) findViewById(R.id.inv_status);
        wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ScanResult network = networks.get(position);
                WifiConfiguration saved = savedConfig(network.SSID);
                if (saved != null) {
                    showForgetDialog(saved);
                } else {
                    showConnectDialog(network);
                }
            }
        });
        // Only requests a scan. No scan-finished broadcast is watched, so refresh shows whatever
        // results the system holds at that moment, and newer ones appear on a later refresh.
        wifiManager.startScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        networks.clear();
        List<String> rows = new ArrayList<>();
        // With Wi-Fi off there are no results, the loop runs on an empty list, and the status
        // shows inv_wifi_off.
        List<ScanResult> results = wifiManager.isWifiEnabled() ? wifiManager.getScanResults() : null;
        // WifiInfo.getSSID returns the SSID in double quotes, so comparisons wrap the scan SSID
        // the same way. For example, Home becomes "Home".
        String current = wifiManager.getConnectionInfo() == null ? "" : wifiManager.getConnectionInfo().getSSID();
        for (ScanResult result : results == null ? new ArrayList<ScanResult>() : results) {
            // Results with an empty SSID, such as hidden networks, are skipped in both lists.
            if (TextUtils.isEmpty(result.SSID)) {
                continue;
            }
            networks.add(result);
            // Connected takes precedence over saved. A network that is neither gets an empty
            // state.
            String state = ("\"" + result.SSID + "\"").equals(current) ? getString(R.string.inv_connected)
                    : savedConfig(result.SSID) != null ? getString(R.string.inv_saved) : "";
            rows.add(result.SSID + "    " + state);
        }
        wifiList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // Wi-Fi off wins over an empty list. The status is blank when rows exist.
        statusText.setText(!wifiManager.isWifiEnabled() ? getString(R.string.inv_wifi_off)
                : rows.isEmpty() ? getString(R.string.inv_no_network) : "");
        wifiList.requestFocus();
    }

    /**
     * Configured SSIDs are stored quoted, so Home matches a config whose SSID is "Home" and the
     * first match wins. A null configured list is treated as no saved networks.
     */
    private WifiConfiguration savedConfig(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    private void showConnectDialog(final ScanResult network) {
        // A network counts as open when its capabilities name none of WEP, PSK or EAP. For
        // example, "[ESS]" is open and "[WPA2-PSK-CCMP][ESS]" is not.
        final boolean open = !network.capabilities.contains("WEP") && !network.capabilities.contains("PSK")
                && !network.capabilities.contains("EAP");
        final EditText password = new EditText(this);
        password.setHint(R.string.inv_password_hint);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setMinEms(12);
        // Open networks get no password field, and focus is requested for it only on secured ones.
        if (open) {
            password.setVisibility(View.GONE);
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCustomContent(password);
        builder.setFirstButton(R.string.inv_connect, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WifiConfiguration config = new WifiConfiguration();
                // WifiConfiguration expects the SSID in double quotes, and a passphrase PSK
                // likewise.
                config.SSID = "\"" + network.SSID + "\"";
                if (open) {
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                } else {
                    config.preSharedKey = "\"" + password.getText().toString() + "\"";
                }
                // addNetwork returns -1 when the system rejects the config, and then nothing is
                // enabled. The dialog closes and the list refreshes either way.
                int netId = wifiManager.addNetwork(config);
                if (netId != -1) {
                    // The second argument asks the system to connect to this network now.
                    wifiManager.enableNetwork(netId, true);
                }
                dialog.dismiss();
                refresh();
            }
        });
        builder.setSecondButton(R.string.inv_cancel, DISMISS);
        builder.createWifiDialog().show();
        if (!open) {
            password.requestFocus();
        }
    }

    private void showForgetDialog(final WifiConfiguration saved) {
        TextView message = new TextView(this);
        // The quotes kept in the configured SSID are stripped for display.
        message.setText(getString(R.string.inv_forget_message, saved.SSID.replace("\"", "")));
        message.setTextColor(0xFFFFFFFF);
        message.setTextSize(22);
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCustomContent(message);
        builder.setFirstButton(R.string.inv_forget, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the saved configuration by its id. The following refresh drops the saved
                // marker from that row.
                wifiManager.removeNetwork(saved.networkId);
                dialog.dismiss();
                refresh();
            }
        });
        builder.setSecondButton(R.string.inv_cancel, DISMISS);
        builder.createForgetDialog().show();
    }
}
