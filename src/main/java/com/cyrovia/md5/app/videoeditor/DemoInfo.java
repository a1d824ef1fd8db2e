/*
 * Serializable, immutable description of an editor entry: a hint and a title resource ID, plus
 * flags for whether the output is video and/or audio.
 */
package com.cyrovia.md5.app.videoeditor;

import java.io.Serializable;

/**
 * demo信息类，包含具体的title显示信息和输出类型
 */
public class DemoInfo implements Serializable {
    public final int mHintId;
    public final int mTextId;
    public final boolean isOutVideo;
    public final boolean isOutAudio;

    public DemoInfo(int hint, int title, boolean isOutVideo, boolean isOutAudio) {
        mHintId = hint;
        mTextId = title;
        this.isOutVideo = isOutVideo;
        this.isOutAudio = isOutAudio;
    }
}
