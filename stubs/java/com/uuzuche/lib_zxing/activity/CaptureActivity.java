package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * STAND-IN for the QR scanner library's camera screen. There is no phone camera here: the camera
 * frame is the image file named by the system property "qr.image" or else the environment variable
 * QR_IMAGE. The screen shows that frame, reads its QR code through CodeUtils and finishes with the
 * extras that HomeActivity reads: result_type 1 (success) with result_string, or 2 (no QR code).
 * With no such file it shows a note and waits; Back finishes with no data, read as a cancel. Its
 * button "Type the camera ID" finishes with result_type 3, for a user without a QR code: HomeActivity
 * then opens the ID step, where the ID is typed.
 */
public class CaptureActivity extends Activity {
    private static final String TAG = "CaptureActivity";
    public static final String IMAGE_PROPERTY = "qr.image";
    public static final String IMAGE_ENV = "QR_IMAGE";
    private static final int RESULT_TYPE_ID = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView status = new TextView(this);
        ImageView frame = new ImageView(this);
        root.addView(status);
        Button type = new Button(this);
        type.setText("Type the camera ID");
        type.setOnClickListener(v -> finishWith(RESULT_TYPE_ID, ""));
        root.addView(type);
        int side = ZXingLibrary.screenWidth > 0 ? ZXingLibrary.screenWidth : LinearLayout.LayoutParams.WRAP_CONTENT;
        root.addView(frame, new LinearLayout.LayoutParams(side, side));
        setContentView(root);

        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null || path.isEmpty()) path = System.getenv(IMAGE_ENV);
        if (path == null || !new File(path).isFile()) {
            status.setText("No camera: set QR_IMAGE to an image file. Back to cancel.");
            Log.w(TAG, "no camera image: " + path);
            return;
        }
        status.setText("Scanning " + path);
        CodeUtils.analyzeBitmap(path, new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                frame.setImageBitmap(mBitmap);
                finishWith(CodeUtils.RESULT_SUCCESS, result);
            }

            @Override
            public void onAnalyzeFailed() {
                finishWith(CodeUtils.RESULT_FAILED, "");
            }
        });
    }

    private void finishWith(int type, String text) {
        Log.i(TAG, "result_type " + type + ": " + text);
        Bundle bundle = new Bundle();
        bundle.putInt(CodeUtils.RESULT_TYPE, type);
        bundle.putString(CodeUtils.RESULT_STRING, text);
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
