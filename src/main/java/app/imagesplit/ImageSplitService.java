/*
 * Model contract; implementations read the second argument as the tile count and the third as the
 * column count.
 */
package app.imagesplit;

import app.mvp.Model;

import io.reactivex.Observable;

import java.util.List;

public interface ImageSplitService extends Model {
    Observable<List<String>> splitImage(String filePath,int w, int h);
}
