/*
 * Stand-in for Google Analytics v2 (not served by any registry), written for this app.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {

    /** Everything sent, in order. */
    public final List<Transaction> sentTransactions = new CopyOnWriteArrayList<Transaction>();

    public void sendTransaction(Transaction transaction) {
        Log.i("GAStandIn", "transaction " + transaction.transactionId + " with " + transaction.items.size() + " items");
        sentTransactions.add(transaction);
    }
}
