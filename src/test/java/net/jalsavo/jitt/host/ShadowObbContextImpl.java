package net.jalsavo.jitt.host;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's OBB folder, which Robolectric lacks: <external storage>/Android/obb/<package>, made on
 * first use as on a device.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowObbContextImpl extends ShadowContextImpl {
    @RealObject
    private Context context;

    @Implementation
    protected File getObbDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
        dir.mkdirs();
        return dir;
    }
}
