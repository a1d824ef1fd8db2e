package app.util2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.approval.file_choose.FileChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** FileUtils' file chooser (the .ts picker of Ts2Mp4) returns the tapped file's path. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserFlowTest {

    @Test
    public void tappedFileComesBackAsResultPath() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/clip.ts");
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        Activity host = Robolectric.setupActivity(Activity.class);

        FileUtils.openSimpleFileChooser(host, 166);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(166, started.requestCode);

        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, started.intent).setup().get();
        tap(chooser, "Movies");
        tap(chooser, "clip.ts");

        ShadowActivity result = shadowOf(chooser);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals(clip.getAbsolutePath(), FileChooserActivity.obtainResult(result.getResultIntent()).path);
    }

    private static void tap(Activity chooser, String name) {
        ListView list = findList(chooser.getWindow().getDecorView());
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((File) adapter.getItem(i)).getName().equals(name)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
