/*
 * Runs a signup request in the background: doSignup hands a task to a jdeferred manager backed by
 * a cached thread pool and returns its promise, whose done and fail callbacks only print. The task
 * sleeps two seconds, opens the connection from KiiRequestBuilder, reads the response code and
 * resolves with a fixed string. Any exception in the task rejects the promise.
 */
package net.jalsavo.kii;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;

public class SessionService {
	
	private ExecutorService executorService;
	private DeferredManager dm;
	
	public SessionService() {
	      this.executorService = Executors.newCachedThreadPool();
	      this.dm = new DefaultDeferredManager(this.executorService);
   }
	
	public Promise doSignup() {

	      Promise promise = dm.when(new Callable<String>() {
	         public String call() throws Exception {
	            Thread.sleep(2000);
	            HttpURLConnection con = null;
	            try {
					con = KiiRequestBuilder.doSignup();
				} catch (Exception e) {
					e.printStackTrace();
					// Rethrowing lets the manager reject the promise, so the fail callback runs
					// instead of a null connection being used.
					throw e;
				}

			int responseCode = con.getResponseCode();
	 
			System.out.println("Response Code : " + responseCode);
			
	            return "Hello World!";
	         }

	      }).then(new DoneCallback<String>() {
	         public void onDone(String result) {
	            System.out.println("onDone!!!: " + result);
	         }
	      }).fail(new FailCallback<Throwable>() {
	         public void onFail(Throwable result) {
	            System.out.println("onFail!!!");
	         }
	      });

	      return promise;
   }
	
	/**
	 * Prints the stream line by line and closes it afterwards, even when reading fails.
	 */
	private void readStream(InputStream in) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			String line = "";
			while ((line = reader.readLine()) != null) {
				System.out.println(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
