/*
 * Holds the state shared by the picture library screens in one ViewModel, with public fields that
 * the screens and tasks read and write directly. The LiveData fields are declared without values
 * here and stay null unless assigned elsewhere. SaveEditedBitmapTask calls setValue on
 * sendSelected and loadingCover, and it edits editedInfoMap and targetEditEntity.
 */
package com.netease.ntunisdk.piclib.dataholder;

import android.content.res.Configuration;

import androidx.collection.ArrayMap;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.netease.ntunisdk.piclib.utils.FragmentControl;
import com.netease.ntunisdk.piclib.utils.SysStatusController;

import java.util.ArrayList;
import java.util.List;

public class ViewModelPicLib extends ViewModel {
    public FragmentControl fragmentControl = new FragmentControl();
    public List<MediaBucketEntity> localMediaDataList = new ArrayList<>();

    public SelectedHolder selectedHolder = new SelectedHolder();
    public MediaRequestOptions mediaRequestOptions = new MediaRequestOptions();
    public PreviewData previewMediaData = new PreviewData();

    public MutableLiveData<MediaInfoEntity> notifyShowingDataUpdate;
    public MutableLiveData<String> newFragment;
    public MutableLiveData<Boolean> processing;
    public MutableLiveData<Boolean> sendSelected;
    public MutableLiveData<Boolean> loadingCover;
    public MutableLiveData<Boolean> showBucket;
    public MutableLiveData<Integer> editState;
    public MutableLiveData<Configuration> configuration;

    public float density;
    public int scaleX;
    public int scaleY;
    public boolean arabFlag = false;
    public boolean singleJumpClip;
    public MediaInfoEntity targetEditEntity;

    public int currentActivity;
    public boolean supportImageEdit;
    public boolean isEditImage;
    public String toEditImagePath;
    public String toEditImageName;
    /**
     * An empty value or "png" makes SaveEditedBitmapTask write PNG. Any other value, such as
     * "jpg", selects JPEG and is used as the file extension.
     */
    public String imageFormat;

    /**
     * Keyed by the original entity. When an edit is discarded, SaveEditedBitmapTask removes the
     * entry for targetEditEntity.
     */
    public ArrayMap<MediaInfoEntity, EditedInfo> editedInfoMap = new ArrayMap<>();

    public boolean onlyClip;
    public SysStatusController sysStatusController;
}
