/*
 * Tries out the jdeferred promise library with a web page fetch. test hands a Callable to a
 * DeferredManager backed by a cached thread pool; the Callable sleeps two seconds, fetches and
 * prints a page, and resolves with a fixed greeting that the done callback prints. test2 builds a
 * bare DeferredObject and attaches done, fail, progress and always callbacks to its promise, of
 * which only the done callback does work: the same fetch. readStream prints a response body line
 * by line for both.
 */
package net.jalsavo.jitt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Deferred;
import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.ProgressCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;

public class Test {
	
	private final static Logger log = Logger.getLogger(Test.class.getName());
	private ExecutorService executorService = Executors.newCachedThreadPool();
    private DeferredManager dm = new DefaultDeferredManager(executorService);
 
	/**
	 * Construction only logs; the pool and the manager are built as field initialisers with each
	 * instance.
	 */
	public Test() {
		log.info("Test");
	}
	
	public void test() {
		
        dm.when(new Callable<String>() {
            
            @Override
            public String call() throws Exception {
                // An interrupt during this sleep throws out of call and rejects the promise,
                // reaching the fail callback; network errors in the block below never do.
                Thread.sleep(2000);
                
                try
                {
                    URL url = new URL("http://www.vogella.com");
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    InputStream in = con.getInputStream();
                    readStream(in);
                }
                catch (Exception e)
                {
                    // Fetch errors are printed and swallowed here, so call still resolves with the
                    // fixed string.
                    e.printStackTrace();
                }
                
                return "Hello World!";
            }})
            .then(new DoneCallback<String>() {
                @Override
                public void onDone(String result) {
                    System.out.println("onDone!!!: " + result);
                }})
            .fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(Throwable exception) {
                // Reached only on rejection, which in this Callable means an exception thrown
                // before or after the guarded fetch.
                System.out.println("onFail!!!");
                
            }});
	}
	
	public void test2() {
		System.out.println("TESTE!!!a");
		// Raw types make every callback receive Object; done runs on resolve, fail on reject,
		// progress on notify, and always after either resolve or reject.
		Deferred deferred = new DeferredObject();
		Promise promise = deferred.promise();		
		promise
		.done(new DoneCallback() {
			public void onDone(Object result) {
				System.out.println("TESTE!!!");
				try
                {
                    URL url = new URL("http://www.vogella.com");
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    InputStream in = con.getInputStream();
                    readStream(in);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
			}
		})
		.fail(new FailCallback() {
			public void onFail(Object rejection) {
				
			}
		})
		.progress(new ProgressCallback() {
			public void onProgress(Object progress) {
				
			}
		})
		.always(new AlwaysCallback() {
			@Override
			public void onAlways(org.jdeferred.Promise.State state, Object resolved, Object rejected) {
				
			}
		});
		
		
	}
	
	/**
	 * Closing the BufferedReader also closes the wrapped InputStreamReader and its stream; a read
	 * error ends the loop and is printed, never thrown to the caller.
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
