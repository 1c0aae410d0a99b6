package com.dravovo.yunvd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.dravovo.yunvd.utils.ApkInstaller;
import com.dravovo.yunvd.utils.InstallServer;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Remote install: runs InstallServer while the screen is open and shows the address a phone
 * opens to upload an APK. The system's package-added broadcast (or the installer's failure)
 * gives the install result that the server reports to the uploader.
 */
public class SettingRemoteActivity extends BaseActivity {
    public static final int PORT = 9898;
    private InstallServer installServer;

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The package name is the scheme-specific part of the data URI, so package:com.example
            // gives com.example. It is empty when the intent has no data.
            String pkg = intent.getData() == null ? "" : intent.getData().getSchemeSpecificPart();
            // A failure is posted as 0 whatever the package. An added package is posted as 1 only
            // when it matches the uploaded APK's package, so unrelated installs are ignored.
            if (ApkInstaller.ACTION_INSTALL_FAILED.equals(intent.getAction())) {
                installServer.postInstallResult(0, pkg);
            } else if (pkg.equals(installServer.apkPackageName)) {
                installServer.postInstallResult(1, pkg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_remote);
        // Without an address the screen shows remote_no_network, but the server still starts.
        String ip = localAddress();
        ((TextView) findViewById(R.id.remote_address)).setText(ip == null
                ? getString(R.string.remote_no_network) : "http://" + ip + ":" + PORT);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(ApkInstaller.ACTION_INSTALL_FAILED);
        // With a data scheme in the filter, only intents carrying a package: URI match. This holds
        // for the failure action as well as PACKAGE_ADDED.
        filter.addDataScheme("package");
        // From API 33 a runtime receiver must declare whether it is exported. It is registered as
        // exported here.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(packageReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(packageReceiver, filter);
        }
        installServer = new InstallServer(this);
        installServer.startServer(PORT);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(packageReceiver);
        installServer.stopServer();
        super.onDestroy();
    }

    /** First IPv4 address of an interface that is up, other than loopback; null when none. */
    private static String localAddress() {
        try {
            // Interfaces are taken in enumeration order, so with both Ethernet and Wi-Fi up, the
            // first one listed wins. Any exception ends the search with null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped, so an interface with only IPv6 is passed over.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
