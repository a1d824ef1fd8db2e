/*
 * List entry for GameGridAdapter: either a data row wrapping an EmptyStub or a header row carrying
 * its title text.
 */
package com.cyrovia.md5.app.hxad;

import app.placeholder.EmptyStub;

import com.chad.library.adapter.base.entity.SectionEntity;

public class HxGameSection extends SectionEntity<EmptyStub> {

    public HxGameSection(EmptyStub emptyStub) {
        super(emptyStub);
    }

    public HxGameSection(boolean isHeader, String header) {
        super(isHeader, header);
    }
}
