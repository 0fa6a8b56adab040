/*
 * Shows one image slot for an upload form, switching among an add prompt, a progress bar and a
 * loaded picture with a delete button. The owner drives it through updateState: UPLOADING shows
 * progress, SUCCEED loads the file's URL into the image view and FAILED returns to the add prompt.
 * Tapping the add area only notifies the add listener, while the delete button resets the slot
 * itself. The view's selected state becomes true only after a successful image load and is cleared
 * on delete.
 */
package com.meituan.epassport.libcore.modules.customerplatform.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.libcore.modules.customerplatform.model.UploadFileInfo;
import com.meituan.epassport.libcore.modules.customerplatform.utils.imageloader.ImageLoader;
import com.meituan.epassport.base.util.DimensionUtils;
import com.meituan.epassport.manage.utils.imageloader.callback.LoadCallback;

/**
 * 上传图片View
 */
public class ImageUploadView extends FrameLayout {

    private LinearLayout addImageLayout;
    private ImageView mainImageView;
    private ImageView deleteButton;
    private ProgressBar loadingProgressBar;
    private TextView uploadTextView;

    private OnAddClickListener addClickListener;
    //图片加载成功回调
    private OnLoadSuccessListener loadSuccessListener;
    //上传成功文件信息
    private UploadFileInfo.FileInfo uploadImage;

    public ImageUploadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initAttributes inflates the layout and finds the views, so it must run before
        // initListeners attaches handlers to them.
        initAttributes(attrs);
        initListeners();
    }

    public UploadFileInfo.FileInfo getUploadImage() {
        return uploadImage;
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ImageUploadView);
        String addDescriptionText = ta.getString(R.styleable.ImageUploadView_description_text);
        ta.recycle();

        LayoutInflater.from(getContext()).inflate(R.layout.customer_image_upload_view, this, true);

        mainImageView = findViewById(R.id.main_image_info);
        loadingProgressBar = findViewById(R.id.image_load);
        addImageLayout = findViewById(R.id.add_image_layout);
        uploadTextView = findViewById(R.id.image_upload_text);
        // Description text from XML, null when the attribute is absent.
        uploadTextView.setText(addDescriptionText);
        deleteButton = findViewById(R.id.delete_image_btn);
    }

    private void initListeners() {
        addImageLayout.setOnClickListener(view -> {
                    if (addClickListener != null) {
                        addClickListener.onAddClick();
                    }
                }
        );

        deleteButton.setOnClickListener(view -> {
            // Delete clears the selection, then FAILED hides the picture and the delete button and
            // shows the add prompt again.
            uploadImage = null;
            ImageUploadView.this.setSelected(false);
            ImageUploadView.this.updateState(State.FAILED, null);
        });
    }

    public void updateState(State state, UploadFileInfo.FileInfo uploadFileInfo) {
        // UPLOADING keeps uploadImage and the current picture; it only swaps the add prompt and
        // delete button for the progress bar.
        if (state == State.UPLOADING) {
            loadingProgressBar.setVisibility(VISIBLE);
            addImageLayout.setVisibility(GONE);
            deleteButton.setVisibility(GONE);
        } else if (state == State.SUCCEED) {
            // A SUCCEED with null info changes nothing, so a progress bar shown by UPLOADING stays
            // visible.
            if (uploadFileInfo != null) {

                addImageLayout.setVisibility(GONE);
                uploadImage = uploadFileInfo;

                // The 5 dp corner radius is converted to pixels before it reaches the loader.
                ImageLoader.get().load(uploadImage.getFileUrl())
                        .scaleType(ImageView.ScaleType.CENTER_INSIDE)
                        .cornerRadius(DimensionUtils.dp2px(getContext(), 5.0f))
                        .listener(new LoadCallback() {
                            @Override
                            public void onSuccess(Object data, Object into) {
                                // On load success the progress bar goes, delete appears and the
                                // view is marked selected before the listener gets the URL.
                                loadingProgressBar.setVisibility(GONE);
                                deleteButton.setVisibility(VISIBLE);
                                ImageUploadView.this.setSelected(true);
                                if (loadSuccessListener != null) {
                                    loadSuccessListener.onLoadSuccess(uploadImage.getFileUrl());
                                }
                            }

                            @Override
                            public void onFailure(Object into, Exception e) {
                                // On load failure the add prompt returns, but uploadImage still
                                // holds the file info.
                                loadingProgressBar.setVisibility(GONE);
                                addImageLayout.setVisibility(View.VISIBLE);
                            }
                        })
                        .into(mainImageView);
            }
        } else if (state == State.FAILED) {
            loadingProgressBar.setVisibility(GONE);
            addImageLayout.setVisibility(VISIBLE);
            deleteButton.setVisibility(GONE);
            // Clears the picture and drops the stored file info.
            mainImageView.setImageDrawable(null);
            uploadImage = null;
        }
    }

    public enum State {
        UPLOADING, SUCCEED, FAILED
    }

    public interface OnAddClickListener {
        void onAddClick();
    }

    public interface OnLoadSuccessListener {
        void onLoadSuccess(String url);
    }

    public void setOnAddClickListener(OnAddClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

    /**
     * 设置图片加载成功监听
     */
    public void setOnLoadSuccessListener(OnLoadSuccessListener loadSuccessListener) {
        this.loadSuccessListener = loadSuccessListener;
    }
}
