/*
 * Runs a single POST to the server on AsyncTask's background thread. The URL is the configured
 * server URL plus the request type, and the body is the payload wrapped by oAuth.prepareRequest.
 * Callers in Request block on get(). Any exception gives "false", and a cancellation flagged
 * before the task starts gives "". When it is created from LoginPageActivity, the activity's
 * cancel callback marks the task and cancels it. onCancelled then shuts down the client and aborts
 * the POST.
 */
package com.zenradex.phototrial.network;

import android.content.Context;
import android.os.AsyncTask;

import com.zenradex.phototrial.R;
import com.zenradex.phototrial.SoloApp;
import com.zenradex.phototrial.activities.LoginPageActivity;
import com.zenradex.phototrial.authentication.oAuth;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class RequestTask extends AsyncTask<String, String, String> {

    private HttpPost httpPost = null;
    private HttpClient httpClient = null;
    /**
     * Set only through the LoginPageActivity listener; it stops doInBackground before any network
     * call if it has not started yet.
     */
    private boolean isRequestCanceled;

    public RequestTask() {
    }

    /**
     * Registering the listener replaces any listener set by an earlier RequestTask, so only the
     * newest task can be cancelled from the login page.
     */
    public RequestTask(Context context) {
        if (context instanceof LoginPageActivity) {
            LoginPageActivity activity = (LoginPageActivity) context;
            activity.setRequestListener(new LoginPageActivity.CancelRequest() {
                @Override
                public void onRequestCanceled(boolean isCanceled) {
                    isRequestCanceled = isCanceled;

                    // Passing false does not interrupt the thread; a request already in flight is
                    // stopped by onCancelled aborting the connection.
                    RequestTask.this.cancel(false);
                }
            });
        }
    }

    @Override
    protected String doInBackground(String... params) {
        if (isRequestCanceled) {
            return "";
        }
        String data = params[0];
        String type = params[1];
        String response = "false";
        try {
            oAuth oAuth = new oAuth();
            this.httpClient = new DefaultHttpClient();
            this.httpPost = new HttpPost(SoloApp.getContext().getString(R.string.server_url) + type);
            // The path is signed with a leading slash, while the URL simply appends type to the
            // configured server URL.
            this.httpPost.setEntity(new StringEntity(oAuth.prepareRequest("/" + type, data).toString()));
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            response = httpClient.execute(this.httpPost, responseHandler);



        } catch (Exception e) {
        }
        return response;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Shutdown and abort run on a new thread because onCancelled runs on the main thread,
        // where Android disallows network work.
        new Thread() {
            @Override
            public void run() {
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
                if (httpPost != null) {
                    httpPost.abort();
                }
            }
        }.start();

    }

    @Override
    protected void onPostExecute(String o) {
        super.onPostExecute(o);
    }
}
