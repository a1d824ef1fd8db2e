/*
 * Entry for a section list. The File constructor makes a content row holding one video; the other
 * makes a header row with its label and pkg.
 */
package com.cyrovia.md5.model.dao.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.io.File;

/**
 * A row of the cached-video lists: a header naming the app (or folder) whose videos follow, with that app's
 * package (or folder path) in pkg, or one video file.
 */
public class MySection extends SectionEntity<File> {
    public String pkg;

    public MySection(File file) {
        super(file);
    }

    public MySection(boolean isHeader, String header, String pkg) {
        super(isHeader, header);
        this.pkg = pkg;
    }
}
