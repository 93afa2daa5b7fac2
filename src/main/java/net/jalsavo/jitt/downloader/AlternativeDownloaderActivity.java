/*
 * Downloads the app's main and patch expansion files from a store-specific server when the main
 * file is not already on external storage with its expected size, checks the main file's length,
 * then opens the splash screen. onCreate builds the target paths, then either starts
 * SplashActivity at once or builds the progress UI and runs DownloadFiles. That task checks both
 * URLs with HEAD requests, streams each file in turn and reports progress through
 * onDownloadProgress. It leaves its outcome in downloadStatus, which onPostExecute or, after
 * cancel(true), onCancelled turns into a status text and a retry layout; on success
 * validateXAPKZipFiles runs and, on a size mismatch, rebuilds the UI and downloads again.
 */
package net.jalsavo.jitt.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.activities.SplashActivity;

import org.apache.http.client.ClientProtocolException;

import pt.jalsavo.jitt.JittApplication;
import pt.jalsavo.jitt.utils.BitmapUtils;
import pt.jalsavo.jitt.utils.MyLog;

public class AlternativeDownloaderActivity extends Activity {

    private static final float SMOOTHING_FACTOR = 0.005f;

    /**
     * Values of DownloadFiles.downloadStatus; a task whose status was never set keeps 0, which
     * matches none of these and falls to the default branch of onPostExecute.
     */
    private static final int DOWNLOAD_SUCCESS = 1;
    private static final int DOWNLOAD_FAILED = 2;
    private static final int DOWNLOAD_FAILED_SD_SPACE = 3;
    private static final int DOWNLOAD_FAILED_PARTIAL = 4;
    private static final int DOWNLOAD_FAILED_NETWORK = 5;
    private static final String LOG_TAG = "AlternativeDownloader";

    /**
     * Components of the Main UI
     */
    private ProgressBar mPB;
    private TextView mStatusText;
    private TextView mStatusTextTip;
    /**
     * Last state passed to setState, kept so the status text is only reloaded when the state
     * actually changes.
     */
    private int mState;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;
    private View mDashboard;
    private View mCellMessage;
    private Button mPauseButton;
    private Button mWiFiSettingsButton;

    private boolean mStatePaused;
    private boolean mCancelDownload;
    private boolean mCancelValidation;
    private boolean calledMainActivity;

    /**
     * Makes sure mountObb is called at most once per activity instance, on the first progress
     * update of the second file.
     */
    private Boolean checkMount = false;

    private String dirpath;
    private String filename;
    private String filename_patch;
    private File file;

    private Bitmap mBitmap = null;

    /**
     * Number of files already finished by the running task; 0 while the main file downloads, so
     * onDownloadProgress shows the first message and counter.
     */
    private int nrOfFiles;


    /**
     * Expected name parts and byte size of one expansion file, used by expansionFilesDelivered to
     * decide whether a download is needed.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * The new state is not shown directly; it is turned into a string resource by the expansion
     * library's lookup.
     */
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    /**
     * Reuses the speed and time-remaining views to show a phase message and a counter, e.g. "1/2"
     * while the first of the two files downloads.
     */
    private void setStateMessages(String msg, String downloadNumber) {
        mAverageSpeed.setText(msg);
        mTimeRemaining.setText(downloadNumber + "/2");
    }

    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
        int stringResourceID = paused ? R.string.text_button_resume :
                R.string.text_button_pause;
        mPauseButton.setText(stringResourceID);
    }

    /**
     * Returns true only if every entry in xAPKS has a file with the expected name and size; with
     * the single main entry, the patch file is not checked here.
     */
    public boolean expansionFilesDelivered() {
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
                return false;
        }
        return true;
    }

    /**
     * Confirms the download by comparing the main file's length with the size held in the obb_size
     * string resource. On a match it opens the splash screen; otherwise it rebuilds the download
     * UI and starts a fresh DownloadFiles task.
     */
    private void validateXAPKZipFiles() {
        AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

			@Override
            protected void onPreExecute() {
                mDashboard.setVisibility(View.VISIBLE);
                mCellMessage.setVisibility(View.GONE);
                mStatusText.setText(R.string.text_verifying_download);
                mPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCancelValidation = true;
                    }
                });
                mPauseButton.setText(R.string.text_button_cancel_verify);

                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Object... params) {

                System.out.println(" Start Validation");

                File file_main = new File(dirpath+filename);
                Integer.parseInt(String.valueOf(file_main.length()));
                File file_patch = new File(dirpath+filename_patch);
                Integer.parseInt(String.valueOf(file_patch.length()));

                System.out.println(file_main.length()+" --a-- "+file_patch.length()+" -- "+ getString(R.string.obb_size)+" - "+getString(R.string.obb_size_patch));

                // The size is compared as text, so the resource must hold the plain decimal byte
                // count, e.g. "123456789" for a file of that length.
                if(getString(R.string.obb_size).equals(Long.toString(file_main.length()))){
                    return true;
                }else{
                    return false;
                }

			}

            @Override
            protected void onProgressUpdate(DownloadProgressInfo... values) {
                onDownloadProgress(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    mDashboard.setVisibility(View.VISIBLE);
                    mCellMessage.setVisibility(View.GONE);
                    mStatusText.setText(R.string.text_validation_complete);
                    mPauseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                    mPauseButton.setText(android.R.string.ok);
                    file = null;
                    // The OK handler set above finishes this activity, while SplashActivity is
                    // started here without waiting for the tap.
                    startMainActivity();
                } else {
                    mDashboard.setVisibility(View.VISIBLE);
                    mCellMessage.setVisibility(View.GONE);
                    mStatusText.setText(R.string.text_validation_failed);
                    mPauseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                    mPauseButton.setText(android.R.string.cancel);
                    // Rebuilding the UI replaces the layout and rebinds every view field before
                    // the new download task touches them.
                    initializeDownloadUI();
                    new DownloadFiles().execute();
                }
                super.onPostExecute(result);
            }
        };
        validationTask.execute(new Object());
    }

    /**
     * Only the main file is listed, so the check in onCreate ignores the patch file.
     */
    private static final XAPKFile[] xAPKS = {
                new XAPKFile(
                        true, // true signifies a main file
                        JittApplication.APK_EXPANSION_VERSION, // the version of the APK that the file
                        // was uploaded against
                        JittApplication.APK_EXPANSION_SIZE // the length of the file in bytes
                )};



    /**
     * Inflates the downloader layout and rebinds all view fields, so it must run before any code
     * touches mPB, mStatusText or the buttons. It is called again on retry and after a failed
     * validation.
     */
    private void initializeDownloadUI() {

        MyLog.e(LOG_TAG,"### initializeDownloadUI!!!");
        setContentView(R.layout.main_downloader);

        // The background is decoded once per activity, sized to the view, and kept in mBitmap so
        // onDestroy can recycle it.
        if (mBitmap==null) {
            final ImageView iv = (ImageView) findViewById(R.id.welcomeImageBackground);

            ViewTreeObserver vto = iv.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Measured sizes are zero until the first layout pass, so decoding waits for
                    // it; removing the listener makes the decode run only once.
                    iv.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    mBitmap = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.splash, iv.getMeasuredWidth(), iv.getMeasuredHeight());

                    iv.setImageBitmap(mBitmap);
                }
            });
        }
        ((RelativeLayout) findViewById(R.id.progress_layout)).setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.retry_button_layout)).setVisibility(View.GONE);

        mPB = (ProgressBar) findViewById(R.id.progressBar);
        mStatusText = (TextView) findViewById(R.id.statusText);
        mStatusTextTip = (TextView) findViewById(R.id.statusTextTip);
        mProgressFraction = (TextView) findViewById(R.id.progressAsFraction);
        mProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
        mAverageSpeed = (TextView) findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = (TextView) findViewById(R.id.progressTimeRemaining);
        mDashboard = findViewById(R.id.downloaderDashboard);
        mCellMessage = findViewById(R.id.approveCellular);
        mPauseButton = ((Button) findViewById(R.id.pauseButton));
        mWiFiSettingsButton = (Button) findViewById(R.id.wifiSettingsButton);
        mPauseButton.setVisibility(View.GONE);
        // Toggle: when paused it clears the cancel flag and starts a new task; otherwise it sets
        // mCancelDownload, which the copy loop in download checks after each chunk and then ends
        // with DOWNLOAD_FAILED.
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mStatePaused) {
                    mCancelDownload = false;
                    mStatePaused = false;
                    new DownloadFiles().execute();
                } else {
                    mCancelDownload = true;
                    mStatePaused = true;
                }
                setButtonPausedState(!mStatePaused);
            }
        });

        mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        Button resumeOnCell = (Button) findViewById(R.id.resumeOverCellular);
        resumeOnCell.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCellMessage.setVisibility(View.GONE);
                    }
                });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyLog.i("TAG", "#### Creating Sample Donmwload activity");

        // The paths must be set before expansionFilesDelivered and before any task runs, since
        // validation, download and deletion all build File objects from these fields.
        dirpath = dirPath();
        filename = mainFile();
        filename_patch = patchFile();

        if (!expansionFilesDelivered()) {

            initializeDownloadUI();
            new DownloadFiles().execute();

        }else {
            MyLog.e(LOG_TAG,"### HAS EXPANSION FILES!!!");

            startMainActivity();
        }

	}

    /**
     * Builds the standard expansion folder on external storage, ending in a slash so file names
     * can be appended directly.
     */
    private String dirPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/obb/" +getApplicationInfo().packageName+"/";
    }

    private String mainFile() {
       // Builds the "main.<version>.<package>.obb" name that the download and validation code use
       // under dirpath.
       return "main." + getString(R.string.obb_version)+"."+getApplicationInfo().packageName+".obb";
    }

    private String patchFile() {
        return "patch."+getString(R.string.obb_patch_version)+"."+getApplicationInfo().packageName+".obb";
    }

    public void onOtherGuidesClick(View view) {

    }

    public void onAboutClick(View view) {

    }

    /**
     * Cleans assets no longer in use.
     */

    private void cleanOldAssets() {

        // Deletes the direct children first because File.delete removes a directory only when it
        // is empty.
        File oldAudioFiles = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/" +getApplicationInfo().packageName+"/audio/");
        if(oldAudioFiles.exists()) {
            for(File c : oldAudioFiles.listFiles())
                c.delete();
            oldAudioFiles.delete();
        }

        File oldImageFiles = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/" +getApplicationInfo().packageName+"/images/");
        if(oldImageFiles.exists()) {
            for(File c : oldImageFiles.listFiles())
                c.delete();
            oldImageFiles.delete();
        }

        // Removed only if it is a plain file or an empty directory, since no children are deleted
        // here.
        File oldMapFiles = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/osmdroid/"+getString(R.string.app_tiles_source));
        if(oldMapFiles.exists()) {
            oldMapFiles.delete();
        }
    }


    // Launch the splash screen of the application.
	private void startMainActivity() {
        MyLog.i("TAG", "#### startMainActivity!!!");

        // This activity is not finished here, so it stays on the back stack under the splash
        // screen.
        Intent intent = new Intent(this, SplashActivity.class );
        startActivity(intent);
	}

    /**
     * Runs a new task after rebuilding the layout; any partial files were already deleted by the
     * failed task's handler.
     */
    public void onRetryClick(View view) {
        initializeDownloadUI();
        ((RelativeLayout) findViewById(R.id.progress_layout)).setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.retry_button_layout)).setVisibility(View.GONE);
        new DownloadFiles().execute();
    }

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Both values are shifted right by 8 (divided by 256) so byte counts fit the int range of
        // ProgressBar; e.g. 200,000,000 bytes gives a max of 781,250 and 50,000,000 bytes a
        // progress of 195,312.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // The percentage is taken from the unshifted longs: 50,000,000 * 100 / 200,000,000 gives
        // "25%".
        mProgressPercent.setText(Long.toString(progress.mOverallProgress
                * 100 / progress.mOverallTotal) + "%");
        if (nrOfFiles == 0) setStateMessages(getString(R.string.china_download_maps),"1");
        else {
            setStateMessages(getString(R.string.china_download_contents),"2");
            // Mounting starts once the second file begins, after the main file has finished.
            if (!checkMount) {
                checkMount = true;

                ((JittApplication)getApplication()).mountObb();
            }
        }

        mProgressFraction.setText(Helpers.getDownloadProgressString(
                progress.mOverallProgress,
                progress.mOverallTotal));

    }


    @Override
    protected void onDestroy() {
        // Setting both flags makes a running copy loop stop at its next chunk.
        mCancelValidation = true;
        mCancelDownload = true;
        super.onDestroy();
        // super.onDestroy runs first; the bitmap is recycled afterwards, once no view should draw
        // it again.
        if (mBitmap!=null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    // Shows an alert
    void showAlert (final boolean dissmissActivity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if(dissmissActivity)
                    finish();
            }
        });
        builder.setMessage(message).setTitle(getString(R.string.app_name));
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Picks the fastest pair of sources from a list laid out as main, patch, main, patch. Each
     * main URL is read for about one second into a temporary file, and the pair whose read stored
     * the most bytes wins, if its content length exceeds 1,000,000. If none qualifies, the first
     * pair is returned. E.g. 300 KB read from index 0 and 500 KB from index 2 returns items 2 and
     * 3.
     */
    ArrayList<String> testUrlDownload (ArrayList<String> downloadURLs) {

        String fileName = "teste.obb";
        long size_final = 0;
        long size;
        int posArray = 0;

        for(int i = 0; i<downloadURLs.size(); i=i+2){
            URL url = null;
            try {
                url = new URL(downloadURLs.get(i));
            }catch(Exception e) {
                e.printStackTrace();
            }

            File dir = new File(dirPath()+ "/temp/");
            if (!dir.exists()) dir.mkdirs();

            File file = new File(dirPath()+ "/temp/"+fileName);

            // setup the url
            URLConnection ucon = null;
            try {
                ucon = url.openConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // open the input stream
            InputStream is = null;
            try {
                is = ucon.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }

            BufferedInputStream bis = new BufferedInputStream(is);

            // open the output stream
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // read for about one second to measure the speed of this source
            int read;
            size = 0;
            long start = System.currentTimeMillis();
            byte[] buf=new byte[1024];
            try
            {
                while ((read = bis.read(buf)) != -1) {
                    fos.write(buf, 0, read);
                    size += read;
                    // The time check runs after each 1024-byte chunk, so a source is sampled for
                    // just over one second or until its stream ends.
                    if(System.currentTimeMillis() - start > 1000) break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(size > size_final && ucon.getContentLength()>1000000) {
                size_final = size;
                posArray = i;
            }

            // The sample file is deleted after each source, so each test starts with an empty temp
            // file.
            file.delete();
        }

        ArrayList<String> fasterSources = new ArrayList<String>();
        fasterSources.add(downloadURLs.get(posArray));
        fasterSources.add(downloadURLs.get(posArray+1));

        return fasterSources;
    }


    /**
     * Background download of both expansion files, one after the other. Its downloadStatus decides
     * which completion handler message and layout appear.
     */
    private class DownloadFiles extends AsyncTask<String, Integer, Void> {
        private int downloadStatus;

        @Override
        protected void onPreExecute() {
            setState(3);
            ((ImageView)findViewById(R.id.welcomeImageBackground)).setKeepScreenOn(true);
        }

        protected boolean isFileExists(String file_path){

            boolean exists = false;

            try {
                // setFollowRedirects is static, so this turns off redirect following for every
                // HttpURLConnection in the process. A redirecting URL then reports a 3xx code and
                // counts as missing.
                HttpURLConnection.setFollowRedirects(false);

                HttpURLConnection con =
                        (HttpURLConnection) new URL(file_path).openConnection();
                // A HEAD request asks only for the status line and headers, so existence is
                // checked without downloading the body.
                con.setRequestMethod("HEAD");

                if(con.getResponseCode() == HttpURLConnection.HTTP_OK) exists = true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return  exists;
        }

        @Override
        protected Void doInBackground(String... params) {

            // The store manifest value picks the server; any other store, or a null value, returns
            // early with status 0, which onPostExecute shows as the update message.
            ArrayList<String> downloadURLs = new ArrayList<String>();
            String store = ((JittApplication)getApplication()).getStoreManifest();
            if(store != null && (store.equalsIgnoreCase("AMAZON") || store.equalsIgnoreCase("APTOIDE"))){
                downloadURLs.add("https://files.example/obb/main."+getString(R.string.obb_version)+"."+getPackageName()+".obb");
                downloadURLs.add("https://files.example/obb/patch."+getString(R.string.obb_patch_version)+"."+getPackageName()+".obb");

                if(downloadURLs.size()>2) downloadURLs = testUrlDownload(downloadURLs);
            }else if(store != null && store.equalsIgnoreCase("CHINA")){
                downloadURLs.add("http://cn.files.example/download/main."+getString(R.string.obb_version)+"."+getPackageName()+".obb");
                downloadURLs.add("http://cn.files.example/download/patch."+getString(R.string.obb_patch_version)+"."+getPackageName()+".obb");

                if(downloadURLs.size()>2) downloadURLs = testUrlDownload(downloadURLs);
            }else{
                return null;
            }

            // Both files must answer 200 before either is fetched; otherwise the task ends with
            // DOWNLOAD_FAILED_NETWORK and no file is touched.
            if(isFileExists(downloadURLs.get(0)) && isFileExists(downloadURLs.get(1))) {
                try{

                    nrOfFiles = 0;
                    for(String spec : downloadURLs) {

                        URL url = new URL(spec);

                        URLConnection urlConnection = url.openConnection();

                        if (urlConnection.getContentLength() > 0) {
                            MyLog.i(LOG_TAG, " Downloading from " + url);
                        }

                        // A negative content length means the server gave no length; cancelling
                        // makes AsyncTask call onCancelled instead of onPostExecute.
                        if (urlConnection == null || urlConnection.getContentLength() < 0) {
                            downloadStatus = DOWNLOAD_FAILED_NETWORK;
                            cancel(true);
                            MyLog.i(LOG_TAG, " Download failed... no data");
                            return null;
                        }else {
                            download(urlConnection, nrOfFiles);
                            // Stops after the first file that did not finish; a file skipped
                            // because it was already complete leaves DOWNLOAD_SUCCESS and the loop
                            // goes on.
                            if (downloadStatus != 0 && downloadStatus != DOWNLOAD_SUCCESS) return null;

                            nrOfFiles++;
                        }
                    }
                    System.out.println(" DownLoadSuccess ");
                    downloadStatus = DOWNLOAD_SUCCESS;
                }catch (ClientProtocolException e) {
                    downloadStatus = DOWNLOAD_FAILED;
                    cancel(true);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    downloadStatus = DOWNLOAD_FAILED;
                    cancel(true);
                }
            } else downloadStatus = DOWNLOAD_FAILED_NETWORK;
            return null;
        }

        /**
         * Streams one file to disk; nr 0 writes the main file and any other value the patch file,
         * through the shared file field. The outcome is written to downloadStatus rather than
         * returned.
         */
        private void download(URLConnection urlConnection, int nr) {
            InputStream inputStream = null;
            BufferedOutputStream bos = null;
            try {
                inputStream = urlConnection.getInputStream();
                int totalSize = urlConnection.getContentLength();

                // Requires twice the file size to be free before writing anything.
                if(!hasFreeSpace(totalSize)){
                    downloadStatus = DOWNLOAD_FAILED_SD_SPACE;
                    return;
                }

                double downloadedSize = 0;

                // create a File object for the output file
                if(nr==0)
                    file = new File(dirpath+filename);
                else
                    file = new File(dirpath+filename_patch);

                File dir = new File(dirpath);
                if (!dir.exists()) dir.mkdirs();

                // A file already present with the server's exact length is kept and counted as
                // done, so a retry does not fetch the main file again.
                if(file.exists() && urlConnection.getContentLength() == file.length()) {
                    downloadStatus = DOWNLOAD_SUCCESS;
                    return;
                }
                bos = new BufferedOutputStream(new FileOutputStream(file));

                byte[] buffer = new byte[4096];
                int bufferLength = 0;

                while (!isCancelled() && (bufferLength = inputStream.read(buffer)) > 0) {
                    bos.write(buffer, 0, bufferLength);
                    downloadedSize = downloadedSize + bufferLength;

                    // downloadedSize restarts at 0 for each file, so the bar shows the current
                    // file's progress, not the total of both.
                    publishProgress((int)downloadedSize,totalSize);

                    if(mCancelDownload){
                        downloadStatus = DOWNLOAD_FAILED;
                        return;
                    }
                }


                MyLog.d(LOG_TAG, "Downloaded size: " + downloadedSize);
                if (isCancelled()) {
                    MyLog.i(LOG_TAG, "task was cancelled");
                    downloadStatus = DOWNLOAD_FAILED;
                    return;
                }
                // A stream that ends early, e.g. after 80,000,000 of 100,000,000 bytes, is
                // reported as partial; onPostExecute then deletes the files and shows retry.
                if (downloadedSize < totalSize) {
                    downloadStatus = DOWNLOAD_FAILED_PARTIAL;
                    return;
                }

                bos.close();

            }catch (IOException e) {
                e.printStackTrace();
                downloadStatus = DOWNLOAD_FAILED;
            } finally {
                try {
                    // The finally block closes both streams on every path, including the early
                    // returns for cancel and partial download.
                    if (bos != null) bos.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            setState(4);
            // progress[1] is the file's total size and progress[0] the bytes written so far, in
            // the order passed to publishProgress.
            onDownloadProgress(new DownloadProgressInfo(progress[1], progress[0], 1L, 1.0f));
        }

        @Override
        protected void onCancelled() {

            MyLog.i(LOG_TAG, "### Download onCancelled...");
            ((ImageView)findViewById(R.id.welcomeImageBackground)).setKeepScreenOn(false);
            // Any cancelled run deletes both files; the SD-space and success codes have no case
            // here because those paths do not call cancel.
            deleteDownloadedFile();
            switch (downloadStatus) {
                case DOWNLOAD_FAILED:
                case DOWNLOAD_FAILED_PARTIAL:{
                    deleteDownloadedFile();
                    showRetryButton();
                    setState(16);
                    mStatePaused = true;
                    break;
                }case DOWNLOAD_FAILED_NETWORK: {
                    showRetryButton();
                    setState(6);
                    mStatePaused = true;
                    break;
                }
            }
        }

        @Override
        protected void onPostExecute(Void unused) {
            MyLog.i(LOG_TAG, "### Download onPostExecute...");
            ((ImageView)findViewById(R.id.welcomeImageBackground)).setKeepScreenOn(false);
            // Reached only when the task was not cancelled, which covers success, lack of space
            // and the unmatched-store case with status 0.
            switch (downloadStatus) {
                case DOWNLOAD_SUCCESS:
                    // success, now validate the downloaded files
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("filesDownloadedPref", true);
                    // commit writes the flag synchronously before validation starts.
                    prefsEditor.commit();

                    setState(5);
                    System.out.println(" Validation Init");
                    validateXAPKZipFiles();
                    break;
                case DOWNLOAD_FAILED:
                case DOWNLOAD_FAILED_PARTIAL: {
                    deleteDownloadedFile();
                    showRetryButton();
                    setState(16);
                    mStatePaused = true;
                    break;
                }case DOWNLOAD_FAILED_SD_SPACE: {
                    deleteDownloadedFile();
                    showRetryButton();
                    setState(15);
                    mStatePaused = true;
                    break;
                }
                case DOWNLOAD_FAILED_NETWORK: {
                    showRetryButton();
                    setState(6);
                    mStatePaused = true;
                    break;
                }
                default : {
                    mStatusText.setText(getString(R.string.please_update_new_version));
                    showAlert(false, getString(R.string.please_update_new_version));
                    break;
                }

            }

        }


        private void showRetryButton() {
            ((RelativeLayout) findViewById(R.id.progress_layout)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.retry_button_layout)).setVisibility(View.VISIBLE);
        }

        @SuppressWarnings("deprecation")
        private boolean hasFreeSpace(int totalSize){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                if(Environment.getExternalStorageDirectory().getFreeSpace() < totalSize*2L)
                    return false;
            } else {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                long sdAvailableSize = (long) stat.getAvailableBlocks() * stat.getBlockSize();

                MyLog.d(LOG_TAG, "Needed space: " + totalSize*2L + " available: " + sdAvailableSize);

                if(sdAvailableSize < totalSize*2L)
                    return false;
            }
            return true;
        }

        /**
         * Removes both the main and the patch file under dirpath, whether or not each was fully
         * written.
         */
        private void deleteDownloadedFile(){
            File file = new File(dirpath+filename);
            File file_patch = new File(dirpath+filename_patch);

            if(file.exists())file.delete();
            if(file_patch.exists())file_patch.delete();
        }
    }
}
