/*
 * Checks whether an HTTP GET to a URL completes within a time limit and reports the result as a
 * Handler message. The constructor starts one check with a 2000 ms limit and the instance handler,
 * which only logs the outcome. isNetworkAvailable starts a watcher thread that launches a request
 * thread and then polls a shared volatile flag every 100 ms. On success or timeout, whichever
 * comes first, the watcher sends what 1 or 0.
 */
package net.jalsavo.jitt.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TestDomainConnection {
	
	private static final String TAG = "TestConnection";
	Context context;
	/**
	 * Built without a Looper argument, so it binds to the constructing thread's Looper, and that
	 * thread must have one.
	 */
	Handler h = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
			  if (msg.what == 1)
				  Log.i(TAG,"DEU  ");
			  else
				  Log.i(TAG, "DEU  NOT");
		  }
	};
	
	public TestDomainConnection(Context ctx) {
		ArrayList<String> domains = new ArrayList<String>();
		String testUrl = "http://cwn.kii.com/rrdownload/main.10.+net.jalsavo.jitt.rome.zh.obb";
		this.context = ctx;
		isNetworkAvailable(h, 2000, testUrl);
	}
	
	public static void isNetworkAvailable(final Handler handler, final int timeout, final String domain) {
	    // ask fo message '0' (not connected) or '1' (connected) on 'handler'
	    // the answer must be send before within the 'timeout' (in milliseconds)

	    new Thread() {
	        // Volatile so the watcher sees the request thread's write.
	        private volatile boolean responded = false;
	        @Override
	        public void run() {
	            // set 'responded' to TRUE if is able to connect with the given domain
	            new Thread() {
	                @Override
	                public void run() {
	                	HttpGet requestForTest = new HttpGet(domain);
	                	DefaultHttpClient client = new DefaultHttpClient();
	                    try {
	                        client.execute(requestForTest); // can last...
	                        // Any completed response counts, whatever its status code; an
	                        // exception leaves the flag false.
	                        responded = true;
	                    }
	                    catch (Exception e) {
	                    }
	                    finally {
	                        client.getConnectionManager().shutdown();
	                    }
	                }
	            }.start();

	            try {
	                int waited = 0;
	                // With 2000 ms this loop runs at most 20 sleeps, and it can report up to 100
	                // ms after the response arrives.
	                while(!responded && (waited < timeout)) {
	                    sleep(100);
	                    if(!responded ) {
	                        waited += 100;
	                    }
	                }
	            }
	            catch(InterruptedException e) {} // do nothing
	            finally {
	                // Runs even after an interrupt. The request thread is not stopped, so a late
	                // response goes unreported.
	                if (!responded) { handler.sendEmptyMessage(0); }
	                else { handler.sendEmptyMessage(1); }
	            }
	        }
	    }.start();
	}
		
	private void checkSpeed() {
    }
}
