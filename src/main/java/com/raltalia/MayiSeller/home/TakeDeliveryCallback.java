/*
 * Receives the outcome of the take-delivery request started by HomeWebViewClient. On success it
 * opens DialogActivity with the returned list under the extra ReceiveBean, and a failed result
 * does nothing.
 */
package com.raltalia.MayiSeller.home;

import android.content.Intent;

import com.raltalia.MayiSeller.View.DialogActivity;
import com.raltalia.MayiSeller.request.ReceiveListener;

import java.util.ArrayList;

class TakeDeliveryCallback implements ReceiveListener {
    final HomeWebViewClient client;

    TakeDeliveryCallback(HomeWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onResult(boolean success, ArrayList mList) {
        if (success) {
            //启动收货Activity
            Intent intent = new Intent(client.fragment.getActivity(), DialogActivity.class);
            // The list goes into the intent as a Serializable ArrayList, so its elements must be
            // serializable for the launch to succeed.
            intent.putExtra("ReceiveBean", mList);
            client.fragment.getActivity().startActivity(intent);
        }
    }
}
