/*
 * Runs the avatar flow in three requests. ShowPickDialog records the target path in the static
 * temp and, on the player's choice, starts a gallery pick or a camera capture that writes straight
 * into temp. startPhotoZoom then asks the system crop activity for a 1:1 image of the chosen
 * picture. setPicToView writes the returned bitmap as a PNG over temp. Because temp is static, the
 * path from the latest ShowPickDialog call holds for every PicCut instance.
 */
package com.obbera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the player take a picture from the gallery (request 403) or the camera (404), crops it
 * square (405) and saves it at the path the game gave. RescueGirl.onActivityResult joins the steps.
 */
public class PicCut {

    // The path the game gave: the camera writes its shot here, and the cropped picture is saved here.
    static File temp = null;

    /**
     * Starts every request, so it receives the 403, 404 and 405 results; it is also the pick
     * dialog's context.
     */
    private Activity mActivity;

    public PicCut(Activity activity) {
        mActivity = activity;
    }

    public void ShowPickDialog(String path) {
        // Set before either button can be pressed, so the camera's output and the later save both
        // use this path.
        temp = new File(path);
        new AlertDialog.Builder(mActivity)
                .setTitle("设置头像")
                .setPositiveButton("相册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        // Limits the picker to images in the shared external media collection.
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        mActivity.startActivityForResult(intent, 403);
                    }
                })
                .setNegativeButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full shot into temp instead of returning it, so a
                        // 404 result carries no data and the picture to crop is the file at temp.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
                        mActivity.startActivityForResult(intent, 404);
                    }
                })
                .show();
    }

    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例与输出图片的大小
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // With return-data set, the crop puts a 150 by 150 bitmap in the result's data extra,
        // which is where setPicToView reads it.
        intent.putExtra("return-data", true);
        mActivity.startActivityForResult(intent, 405);
    }

    public void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        // picdata must be non-null. A result with no extras or no data bitmap returns early and
        // leaves the file at temp untouched.
        Bitmap photo = extras == null ? null : extras.getParcelable("data");
        if (photo == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(temp);
            // PNG is lossless, so the quality value of 100 has no effect. Any file already at temp
            // is overwritten.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
