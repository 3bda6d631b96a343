/*
 * One static check decides how a download may start: the listener is called at once on Wi-Fi, only
 * from the dialog on a mobile network, and never without a network.
 */
package com.qihoo.video.playertool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.qihoo.video.R;
import com.qihoo.video.utils.NetWorkState;

/**
 * Lets a download start: at once on Wi-Fi, after the user agrees on a mobile network, and not at
 * all without a network.
 */
public class NetWorkChecker {

    public interface NetWorkCheckListener {
        void onNetWorkOk(boolean is3G);
    }

    public static void checkNetWorkDownload(Context context, final NetWorkCheckListener listener) {
        if (!NetWorkState.isNetworkAvailable(context)) {
            Toast.makeText(context, com.qihoo.video.user.R.string.network_invaild, Toast.LENGTH_SHORT).show();
        } else if (NetWorkState.isWifi(context)) {
            listener.onNetWorkOk(false);
        } else {
            // The context must be able to show a dialog, such as an activity. The cancel label
            // sits on the positive button with no listener, so it just dismisses; agreeing goes
            // through the negative button, which passes true as is3G.
            new AlertDialog.Builder(context)
                    .setMessage(R.string.download_3g_confirm)
                    .setPositiveButton(com.qihoo.video.user.R.string.cancel, null)
                    .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onNetWorkOk(true);
                        }
                    }).show();
        }
    }
}
