/*
 * Base for background readers that keeps the context and progress message, and lets callers detach
 * the context so that a finished task no longer dismisses its progress dialog.
 */
package eu.calsato.vetmapa.readers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class BaseReader<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    Context context;
    String progressMessage;
    ProgressDialog dialog;

    public BaseReader(Context context, String progressBarMessage) {
        this.context = context;
        progressMessage = progressBarMessage;        
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Does nothing after detach() or when no dialog is showing.
     */
    protected void dismissProgressDialog() {
        if (context != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public void detach() {
        context = null;
    }
}
