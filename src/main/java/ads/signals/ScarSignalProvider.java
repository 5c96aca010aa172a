/*
 * Gathers query-info signals for lists of interstitial and rewarded format names, and reports them
 * to a SignalCallback as one JSON string. collectSignals starts one asynchronous
 * QueryInfo.generate request per name. Each request fills a SignalEntry that is stored in the
 * shared repository. The tracker is then handed a SignalRunnable that reads every repository entry
 * back into a map. The repository and the last signal map are static, so all instances share them.
 */
package ads.signals;

import android.content.Context;

import b6.SignalCallback;
import b6.SignalProvider;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.a_2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ScarSignalProvider implements SignalProvider {

    /**
     * Static, so constructing another provider replaces the repository used by every existing
     * instance.
     */
    private static SignalRepository repository;
    private static Map<String, String> cachedSignals;

    public ScarSignalProvider(SignalRepository repository) {
        ScarSignalProvider.repository = repository;
    }

    @Override
    public void collectSignals(Context context, String[] formats, String[] rewarded,
                               SignalCallback callback) {
        a_2 signalTaskTracker = new a_2();

        for (String format : formats) {
            // Called once per request, just before that request starts, on the same tracker that
            // later receives the runnable.
            signalTaskTracker.a();
            loadQueryInfo(context, format, AdFormat.INTERSTITIAL, signalTaskTracker);
        }

        for (String format : rewarded) {
            signalTaskTracker.a();
            loadQueryInfo(context, format, AdFormat.REWARDED, signalTaskTracker);
        }

        signalTaskTracker.c(new SignalRunnable(callback));
    }

    private void loadQueryInfo(Context context, String format, AdFormat adFormat, a_2 signalTaskTracker) {
        AdRequest adRequest = new AdRequest.Builder().build();
        SignalEntry entry = new SignalEntry(format);

        QueryInfoCallback callback = new QueryInfoCallback(entry, signalTaskTracker);
        // The entry is registered before generate starts, so the callback has a stored entry to
        // fill whenever the query info arrives.
        repository.put(format, entry);

        QueryInfo.generate(context, adFormat, adRequest, callback);
    }

    private class SignalRunnable implements Runnable {
        private SignalCallback callback;

        public SignalRunnable(SignalCallback callback) {
            this.callback = callback;
        }
        @Override
        public void run() {
            cachedSignals = new HashMap<>();
            String errorMessage = null;

            for (Map.Entry<String, SignalEntry> entry : repository.getEntries().entrySet()) {
                SignalEntry signalEntry = entry.getValue();
                cachedSignals.put(signalEntry.getKey(), signalEntry.getSignal());

                if (signalEntry.getErrorMessage() != null) {
                    errorMessage = signalEntry.getErrorMessage();
                }
            }

            // Any stored entry produces a JSON object keyed by SignalEntry.getKey(). With no
            // entries at all, the callback receives an empty string.
            if (cachedSignals.size() > 0) {
                JSONObject signalsJson = new JSONObject(cachedSignals);
                callback.onSignalsCollected(signalsJson.toString());
            } else if (errorMessage == null) {
                callback.onSignalsCollected("");
            } else {
                callback.onSignalsCollectionFailed(errorMessage);
            }
        }
    }
}
