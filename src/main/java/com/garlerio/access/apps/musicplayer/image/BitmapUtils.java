package com.garlerio.access.apps.musicplayer.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

public class BitmapUtils {


    /**
     * Scales to a square of the larger side and crops the middle, so a non-square source is
     * distorted before cropping. The scaled bitmap is recycled unless it is the input or the result.
     */
    public static Bitmap cropCenter(Bitmap bitmap, int width, int height) {
        int imageSize = width > height ? width : height;
        Bitmap scaledb = Bitmap.createScaledBitmap(bitmap, imageSize, imageSize, true);
        Bitmap finalBitmap = Bitmap.createBitmap(scaledb, (imageSize - width) / 2, (imageSize - height) / 2, width, height);
        if (scaledb != bitmap && scaledb != finalBitmap) {
            scaledb.recycle();
        }
        return finalBitmap;
    }


    /**
     * Works on a mutable ARGB_8888 copy, leaving the input untouched; 18 is the blur radius passed
     * to the script.
     */
    public static Bitmap blur(Context context, Bitmap bitmap) {
        Bitmap bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, bitmapCopy);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(18f);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(bitmapCopy);
        return bitmapCopy;
    }

}
