/*
 * Takes the image named by the launching intent's data Uri and previews a square cut from its
 * centre. On confirm, it saves that square as a JPEG in app storage and returns the file Uri as
 * the result. onCreate decodes, crops and scales the image into clipBitmap, and the click handler
 * writes that bitmap out. If the image cannot be read, a toast appears and the screen closes
 * before anything is shown.
 */
package com.alnevex.bleaudio.mainview.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪头像：取图片中央的正方形，确定后保存并以 file Uri 返回
 */
public class ClipImageActivity extends BaseActivity {
    /**
     * Longest side in pixels of the saved square; smaller images are never scaled up.
     */
    private static final int MAX_SIZE = 480;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_clip_preview)
    ImageView ivClipPreview;

    private Bitmap clipBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        ButterKnife.bind(this);
        tvTitle.setText("裁剪头像");
        Bitmap source = null;
        // An unopenable Uri throws an IOException, which is caught and logged; an undecodable
        // stream makes decodeStream return null. Both cases reach the null check below.
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            source = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtils.e(e);
        }
        if (source == null) {
            ToastUtils.showShort("无法读取图片");
            finish();
            return;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        Matrix matrix = new Matrix();
        // Example: a 1200×800 image gives side 800 and scale 0.6, so the result is 480×480. A
        // 300×400 image gives side 300 with the scale capped at 1, so it stays 300×300.
        float scale = Math.min(1f, (float) MAX_SIZE / side);
        matrix.setScale(scale, scale);
        // The offsets centre the square on the longer axis: for 1200×800, x is (1200−800)/2 = 200
        // and y is 0.
        clipBitmap = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side, matrix, true);
        ivClipPreview.setImageBitmap(clipBitmap);
    }

    @OnClick({R.id.iv_back, R.id.bt_clip_cancel, R.id.bt_clip_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_clip_ok:
                // kept out of headImage/, which AccountActivity empties after an upload
                File file = new File(getFilesDir(), "clipHeadImage.jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    clipBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    // The result is set only after the JPEG was written. If writing fails, the
                    // activity still finishes, and the caller gets the default RESULT_CANCELED.
                    setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                } catch (IOException e) {
                    ToastUtils.showShort("保存图片失败");
                }
                finish();
                break;
            // Back and cancel close without a result, which the caller receives as
            // RESULT_CANCELED.
            default:
                finish();
                break;
        }
    }
}
