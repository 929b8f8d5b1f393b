/*
 * Stand-in for the Qiniu upload SDK's upload options (see UploadManager); the app passes none.
 */
package com.qiniu.android.storage;

public final class UploadOptions {
}
