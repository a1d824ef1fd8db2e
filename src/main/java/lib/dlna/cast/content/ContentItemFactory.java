/*
 * Builds one item per path, with a MIME type looked up from the file name's extension, or a
 * wildcard type when none is found.
 */
package lib.dlna.cast.content;

import android.content.Context;
import android.webkit.MimeTypeMap;

import org.fourthline.cling.support.model.item.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns picked local files into the items offered to a renderer.
 */
public class ContentItemFactory {
    private final Context context;

    public ContentItemFactory(Context context) {
        this.context = context;
    }

    public ArrayList<Item> buildImageItems(List<String> paths) {
        return buildItems(paths, "image/*");
    }

    public ArrayList<Item> buildVideoItems(List<String> paths) {
        return buildItems(paths, "video/*");
    }

    private ArrayList<Item> buildItems(List<String> paths, String fallbackType) {
        ArrayList<Item> items = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
            items.add(new Item(String.valueOf(path.hashCode()), file.getName(), file.toURI().toString(), type != null ? type : fallbackType));
        }
        return items;
    }
}
