/*
 * Writes the bitmap edited in a MatrixImageView to a file in the external cache and reports the
 * result through the shared ViewModelPicLib. doInBackground returns a copy of the original
 * MediaInfoEntity with the saved file's name, size, path and content URI. onSuccess or onFailure
 * then link the result to the original entity, reset the finish button text and post sendSelected,
 * and onDone clears loadingCover. Every collaborator is held weakly, so each step re-reads the
 * references and gives up when one has been cleared.
 */
package com.netease.ntunisdk.piclib.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;
import com.netease.ntunisdk.piclib.view.MatrixImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class SaveEditedBitmapTask extends PriorityTask<MediaInfoEntity> {
    private static final String TAG = "SaveEditedBitmapTask";

    WeakReference<MatrixImageView> mViewRef;
    WeakReference<ViewModelPicLib> viewModelPicLibRef;
    WeakReference<Context> contextRef;
    WeakReference<MediaInfoEntity> oriEntityRef;
    WeakReference<Button> btEditCompleteRef;

    public SaveEditedBitmapTask(MatrixImageView mView, ViewModelPicLib viewModelPicLib, Context ctx, MediaInfoEntity entity, Button btEditComplete) {
        mViewRef = new WeakReference<>(mView);
        viewModelPicLibRef = new WeakReference<>(viewModelPicLib);
        contextRef = new WeakReference<>(ctx);
        oriEntityRef = new WeakReference<>(entity);
        btEditCompleteRef = new WeakReference<>(btEditComplete);
    }

    @Override
    public MediaInfoEntity doInBackground() throws Throwable {
        if (isCanceled()) {
            return null;
        }
        if (contextRef.get() == null || mViewRef.get() == null) {
            return null;
        }
        Bitmap bitmap = mViewRef.get().getEditPic();
        // With no edited bitmap, no file is written. A copy of the original is returned, and
        // onSuccess picks its branch from isEditImage and that copy's uri.
        if (bitmap == null) {
            return new MediaInfoEntity(oriEntityRef.get());
        }
        // Checked again because the weak references can be cleared between reads.
        if (contextRef.get() == null || oriEntityRef.get() == null) {
            return null;
        }
        String name = oriEntityRef.get().name;
        UniSdkUtils.d(TAG, "doInBackground -> name: " + name);
        // For example, "photo.jpg" gives index 5 and becomes "photo". ".hidden" gives index 0 and
        // a name with no dot gives -1, and both keep the whole name.
        int index = name.lastIndexOf(".");
        String nameWithoutPostfix = name;
        if (index > 0){
            nameWithoutPostfix = name.substring(0, index);
        }

        boolean isPngOutput = false;
        String imageFormat = viewModelPicLibRef.get().imageFormat;
        if (TextUtils.isEmpty(imageFormat) || "png".equals(imageFormat)){
            imageFormat = "png";
            isPngOutput = true;
        }
        UniSdkUtils.d(TAG, "doInBackground -> isPngOutput: " + isPngOutput);
        String fileDir = "uni_sdk_pic_edit_cache";
        String postfixName = "_edited_";

        File cacheDir = contextRef.get().getExternalCacheDir();
        // The result looks like <cache>/uni_sdk_pic_edit_cache/photo_edited_<millis>.png. The
        // timestamp keeps repeated saves of the same picture from overwriting each other.
        File tempFile = new File(cacheDir, fileDir + File.separator  + nameWithoutPostfix + postfixName + System.currentTimeMillis() + "." + imageFormat);
        UniSdkUtils.d(TAG, "doInBackground -> tempFile: " + tempFile.getAbsolutePath());
        String authority = contextRef.get().getPackageName() + ".piclib.OtherWayFileProvider";
        // The authority must match a FileProvider declared under that name, and the path must fall
        // inside its configured paths; otherwise getUriForFile throws and the task ends in
        // onFailure. The URI maps only the path, so the file does not need to exist yet.
        Uri tempFileUri = FileProvider.getUriForFile(contextRef.get(), authority, tempFile);
        // The directories must exist before the stream opens, or FileOutputStream throws
        // FileNotFoundException.
        tempFile.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(tempFile);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        boolean bmpRet;
        try {
            if (isPngOutput) {
                bmpRet = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } else {
                bmpRet = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
        } finally {
            fos.close();
        }
        if(bmpRet){
            // Copies EXIF data from the original, read through its content URI when it has one and
            // from its file path otherwise.
            if (oriEntityRef.get().uri != null) {
                new ThreadUtils.ExifRelative().saveExif(contextRef.get(), oriEntityRef.get().uri, tempFile, width, height);
            } else {
                new ThreadUtils.ExifRelative().saveExif(oriEntityRef.get().absolutePath, tempFile.getAbsolutePath(), width, height);
            }
            MediaInfoEntity entity = new MediaInfoEntity(oriEntityRef.get());
            entity.name = tempFile.getName();
            entity.width = width;
            entity.height = height;
            entity.absolutePath = tempFile.getAbsolutePath();
            entity.uri = tempFileUri;
            return entity;
        } else {
            // A failed compress leads to a null result, and onSuccess shows the save-failed toast.
            return null;
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSuccess(MediaInfoEntity entity) {
        try {
            if (isCanceled()) {
                return;
            }
            ViewModelPicLib viewModelPicLib = viewModelPicLibRef.get();
            if (viewModelPicLib == null || contextRef.get() == null) {
                return;
            }
            if (entity != null) {
                // A result is attached to the original when in edit-image mode or when the result
                // has a URI.
                if(viewModelPicLib.isEditImage || entity.uri != null){
                    if(oriEntityRef.get() != null){
                        oriEntityRef.get().editedEntity = entity;
                        if (!viewModelPicLib.singleJumpClip && btEditCompleteRef.get() != null) {
                            btEditCompleteRef.get().setText(ResUtil.getString(contextRef.get(), "picedit_finish"));
                        }
                        // Posts true in edit-image mode or in the single-jump clip flow, and false
                        // otherwise.
                        viewModelPicLib.sendSelected.setValue(viewModelPicLib.isEditImage || viewModelPicLib.singleJumpClip);
                    }
                } else {
                    UniSdkUtils.d(TAG, "init -> getEditPic is null");
                    // In the single-jump clip flow the selection is still sent. Otherwise the
                    // pending edit on targetEditEntity is discarded, together with its map entry.
                    if (viewModelPicLib.singleJumpClip) {
                        viewModelPicLib.sendSelected.setValue(true);
                    } else {
                        viewModelPicLib.targetEditEntity.editedEntity = null;
                        viewModelPicLib.editedInfoMap.remove(viewModelPicLib.targetEditEntity);
                        viewModelPicLib.sendSelected.setValue(false);
                    }
                }
            } else {
                // A null result means references were cleared or compression failed.
                Toast.makeText(contextRef.get(), ResUtil.getString(contextRef.get(), "picedit_save_failed"), Toast.LENGTH_SHORT).show();
                if(btEditCompleteRef.get() != null){
                    btEditCompleteRef.get().setText(ResUtil.getString(contextRef.get(), "picedit_finish"));
                }
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onSuccess -> " + e.getMessage());
        }
    }

    @Override
    public void onFailure(Throwable t) {
        try {
            if (isCanceled()) {
                return;
            }
            ViewModelPicLib viewModelPicLib = viewModelPicLibRef.get();
            if (viewModelPicLib == null || contextRef.get() == null) {
                return;
            }
            Toast.makeText(contextRef.get(), ResUtil.getString(contextRef.get(), "picedit_save_failed"), Toast.LENGTH_SHORT).show();
            if(btEditCompleteRef.get() != null){
                btEditCompleteRef.get().setText(ResUtil.getString(contextRef.get(), "picedit_finish"));
            }
            // Only the single-jump clip flow posts false here.
            if (viewModelPicLib.singleJumpClip) {
                viewModelPicLib.sendSelected.setValue(false);
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onFailure -> " + e.getMessage());
        }
    }

    @Override
    protected void onDone() {
        super.onDone();
        // Runs after success or failure and clears the loading cover without checking isCanceled.
        ViewModelPicLib viewModelPicLib = viewModelPicLibRef.get();
        if(viewModelPicLib != null){
            viewModelPicLib.loadingCover.setValue(false);
        }
    }
}
