// Stand-in for Matisse's PicassoEngine (com.zhihu.matisse.engine.impl, not served by Maven Central):
// a thumbnail engine the callers pass to imageEngine(); the stand-in picker shows no thumbnails.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class PicassoEngine implements ImageEngine {
}
