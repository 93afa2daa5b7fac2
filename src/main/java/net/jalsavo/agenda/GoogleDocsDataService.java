package net.jalsavo.agenda;

import au.com.bytecode.opencsv.CSV;
import au.com.bytecode.opencsv.CSVReadProc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;

/**
 * Singleton Storage Class
 *
 */
public class GoogleDocsDataService {
	
	/*
	 * Google Docs URL and FILE ID for data retriever 
	 * */
	private static String url = "https://docs.google.com/a/agenda.example/spreadsheets/d/SPREADSHEET_ID/export?format=csv&id=SPREADSHEET_ID";
	
	// Private Declarations
	private static GoogleDocsDataService instance = null;
	
	private String docPath;
	
    private ExecutorService executorService = Executors.newCachedThreadPool();
    private DeferredManager dm = new DefaultDeferredManager(executorService);
    
    // Data that holds all parsed data on RAM
    private ArrayList<Event> values;
    
	
	// Constructor
	protected GoogleDocsDataService() {
		this.values = new ArrayList<Event>();
	}
	
	// Initialize the singleton instance
	public static GoogleDocsDataService getInstance() {
		if (instance == null) {
			instance = new GoogleDocsDataService();
		}
		return instance;
	}
	
	// Return Data from RAM
	public ArrayList<Event> getData() {
		return this.values;
	}
	
	// Set data storage path
	public void setDocPath(String path) {
		File f = new File(path);
		// mkdirs also creates missing parent directories. Its result is not checked.
		if (!f.exists()) {
			f.mkdirs();
		}
		this.docPath = path;
	}
	
	// Stores the CSV data in the device
	public void saveCSV (String csvData) {
		try {
			// setDocPath must be called first. createNewFile returns false if the file exists, and
			// the FileWriter below overwrites it either way.
			new File(this.docPath + "/data.csv").createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(this.docPath + "/data.csv"))) {
		  writer.write(csvData);
		} catch (IOException e) {
		  e.printStackTrace();
		}
	}
	
	// Reads the CSV file and parses the data
	// Synchronized: the local load and the download may parse at the same time on pool threads.
	public synchronized ArrayList<Event> processCSV() {
			
		// A new list replaces the field instead of clearing it, so a list handed out earlier by
		// getData keeps its old contents.
		this.values = new ArrayList<Event>();
		
		// Row 0 is treated as a header and skipped. Every later row needs at least six columns
		// (title, description, screen, date, start time, end time), or row.get throws
		// IndexOutOfBoundsException.
		CSV.create().read(docPath + "/data.csv", new CSVReadProc() {
     	    
     	    /**
     	     * One line of data is received
     	     * 
     	     * @param rowIndex  line number in text file
     	     * @param values  value array
     	     */
     	    @Override
     	    public void procRow(int rowIndex, String... values) {
     	    	
     	    	// Skip Header Row
     	    	if (rowIndex == 0) {
     	    		return;
     	    	}
     	    	
     	        List<String> row = Arrays.asList(values);
     	        System.out.println(rowIndex + ":::: "+row.get(0));
     	        
     	        Event e = new Event();
     	        e.setTitle(row.get(0));
     	        e.setDescription(row.get(1));
     	        e.setScreen(row.get(2));
     	        e.setDate(row.get(3));
     	        e.setStartTime(row.get(4));
     	        e.setEndTime(row.get(5));
     	        
     	       // Adds to the outer field. The parameter named values shadows it inside procRow.
     	       GoogleDocsDataService.this.values.add(e);
     	    }
		});
		
		return this.values;
	}
	
	// Async method that reads the CSV file and parses the data
	// and returns when the process is done 
	public Promise<ArrayList<Event>, Throwable, ?> loadData() {
        // Runs on the cached thread pool, so the promise resolves off the caller's thread.
        Promise<ArrayList<Event>, Throwable, ?> p = dm.when(new Callable<ArrayList<Event>>() {
            
            @Override
            public ArrayList<Event> call() throws Exception {
                return processCSV();
            }});
        return p;
	}
	
	// Download the data from the Google Docs URL and store it in the device
	public Promise<String, Throwable, ?> downloadData() {
        Promise<String, Throwable, ?> p = dm.when(new Callable<String>() {
            
            @Override
            public String call() throws Exception {
            	HttpURLConnection con = httpURLConnection();
        		try (BufferedReader in = new BufferedReader(
        		        new InputStreamReader(con.getInputStream()))) {
        		String inputLine;
        		StringBuffer response = new StringBuffer();
        		
        		while ((inputLine = in.readLine()) != null) {
        			// readLine drops line terminators, so one "\n" is added per line. CRLF input
        			// becomes LF, and the result always ends with a newline.
        			response.append(inputLine+"\n");
        		}
        		
        		// Print the response
        		System.out.println(response.toString());
        		
                return response.toString();
        		} finally {
        			con.disconnect();
        		}
            }})
            .then(new DoneCallback<String>() {
                @Override
                public void onDone(String result) {
                	GoogleDocsDataService.this.saveCSV(result);
                	// These callbacks are registered before the caller gets the promise. The file
                	// is saved and reparsed before a caller's done handler reads getData.
                	processCSV();
                    System.out.println("onDone!!!: " + result);
                }})
            .fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(Throwable exception) {
                System.out.println("onFail!!!");
                exception.printStackTrace();
            }});
        return p;
	}
	
	// Initialize a HTTP Connection using
	// the URL specified
	// (the setting jitt.schedule.url replaces it, e.g. by a local server)
	public HttpURLConnection httpURLConnection() throws Exception{
		URL obj = new URL(System.getProperty("jitt.schedule.url", url));
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
 
		// optional default is GET
		con.setRequestMethod("GET");
 
		//add request header
		con.setRequestProperty("User-Agent", "");
 
		// getResponseCode sends the request. A 4xx or 5xx status does not throw here, but
		// getInputStream throws later, which rejects the download promise.
		int responseCode = con.getResponseCode();
		System.out.println("\nSending 'GET' request to URL : " + url);
		System.out.println("Response Code : " + responseCode);
		
		return con;
	}
}
