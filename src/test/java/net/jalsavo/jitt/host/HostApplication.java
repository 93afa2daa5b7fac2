package net.jalsavo.jitt.host;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import pt.jalsavo.jitt.JittApplication;

/**
 * The app as installed with its expansion files present: a test with
 * @Config(application = HostApplication.class) starts with the sample files in the OBB folder before
 * JittApplication mounts them, on mounted external storage, and with the app's own services bindable.
 */
public class HostApplication extends JittApplication {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host.installExpansionFiles(this);
        super.onCreate();
        Host.registerAppServices(this);
    }
}
