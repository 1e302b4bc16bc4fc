package com.pelnorex.rcCommunicator.Helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Bitmap decoding, rotation and drawing helpers.
 */
public class BitmapHelper {

    /** Photos smaller than this on either side are refused for upload. */
    private static final int MIN_UPLOAD_SIDE = 30;
    /** Photos for upload are scaled down to at most this on the longer side. */
    private static final int MAX_UPLOAD_SIDE = 1280;
    private static final int SHORT_FORM_ICON_SIZE = 96;

    /**
     * Turns the bitmap upright as the photo's EXIF orientation says. The source bitmap is recycled
     * when recycleSource is set and a rotated copy was made.
     */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap, boolean recycleSource) {
        if (bitmap == null || path == null) return bitmap;
        int degrees = getExifRotation(path);
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycleSource && rotated != bitmap) bitmap.recycle();
        return rotated;
    }

    private static int getExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** Draws the drawable into a new bitmap of the given size; null for a null drawable. */
    public static Bitmap convertToBitmap(Drawable drawable, int width, int height) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable && (width <= 0 || height <= 0))
            return ((BitmapDrawable) drawable).getBitmap();
        width = width > 0 ? width : Math.max(drawable.getIntrinsicWidth(), 1);
        height = height > 0 ? height : Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes a photo for upload, scaled down to at most MAX_UPLOAD_SIDE; null when it cannot be
     * read or is smaller than 30x30.
     */
    public static Bitmap decodeFile(File file) {
        BitmapFactory.Options bounds = readBounds(file);
        if (bounds.outWidth < MIN_UPLOAD_SIDE || bounds.outHeight < MIN_UPLOAD_SIDE) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_UPLOAD_SIDE)
            options.inSampleSize *= 2;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /** Decodes with the largest power-of-two reduction that keeps both sides at least reqSize. */
    public static Bitmap decodeImageFileWithReqSize(File file, int reqSize) {
        if (file == null || !file.exists()) return null;
        BitmapFactory.Options bounds = readBounds(file);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= reqSize && bounds.outHeight / (options.inSampleSize * 2) >= reqSize)
            options.inSampleSize *= 2;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /** As decodeImageFileWithReqSize, then turned upright by its EXIF orientation. */
    public static Bitmap decodeImageFileWithMinSizeAndRotation(File file, int minSize) {
        Bitmap bitmap = decodeImageFileWithReqSize(file, minSize);
        return bitmap == null ? null : rotateBitmap(file.getAbsolutePath(), bitmap, true);
    }

    /** The image halved until both sides fit in maxSize pixels (null when it can't be read). */
    public static Bitmap decodeImageFileWithMaxSize(String path, int maxSize) {
        BitmapFactory.Options bounds = readBounds(new File(path));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / options.inSampleSize > maxSize || bounds.outHeight / options.inSampleSize > maxSize)
            options.inSampleSize *= 2;
        return BitmapFactory.decodeFile(path, options);
    }

    private static BitmapFactory.Options readBounds(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        return bounds;
    }

    /** A picture of the activity's window as it is shown now. */
    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A blurred, mutable copy of the bitmap (scaled down and back up with filtering, then a box
     * blur at the small size).
     */
    public static Bitmap BlurImage(Context context, Bitmap source) {
        if (source == null) return null;
        int smallWidth = Math.max(source.getWidth() / 8, 1);
        int smallHeight = Math.max(source.getHeight() / 8, 1);
        Bitmap small = Bitmap.createScaledBitmap(source, smallWidth, smallHeight, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[smallWidth * smallHeight];
        small.getPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight);
        int[] blurred = new int[pixels.length];
        for (int y = 0; y < smallHeight; y++) {
            for (int x = 0; x < smallWidth; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dx = -2; dx <= 2; dx++) {
                        int px = x + dx, py = y + dy;
                        if (px < 0 || py < 0 || px >= smallWidth || py >= smallHeight) continue;
                        int c = pixels[py * smallWidth + px];
                        a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
                    }
                }
                blurred[y * smallWidth + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        small.setPixels(blurred, 0, smallWidth, 0, 0, smallWidth, smallHeight);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true).copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Adds value to each colour channel (negative darkens), in place when the bitmap is mutable;
     * otherwise a changed copy is returned.
     */
    public static Bitmap doBrightness(Bitmap bitmap, int value) {
        if (bitmap == null) return null;
        Bitmap target = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = target.getWidth(), height = target.getHeight();
        int[] pixels = new int[width * height];
        target.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (c & 0xff000000) | clamp(((c >> 16) & 0xff) + value) << 16
                    | clamp(((c >> 8) & 0xff) + value) << 8 | clamp((c & 0xff) + value);
        }
        target.setPixels(pixels, 0, width, 0, 0, width, height);
        return target;
    }

    private static int clamp(int channel) {
        return Math.max(0, Math.min(255, channel));
    }

    /**
     * Draws the text (lines split at "\n") centred on a square icon with the background colour,
     * round when isCircle. textSize 0 fits the text to the icon.
     */
    public static Bitmap drawMultiLineTextOnCanvas(Context context, String text, int padding, int textColor, int backgroundColor, int textSize, boolean isCircle) {
        int size = SHORT_FORM_ICON_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(backgroundColor);
        if (isCircle) canvas.drawCircle(size / 2f, size / 2f, size / 2f, background);
        else canvas.drawRect(0, 0, size, size, background);

        String[] lines = (text == null ? "" : text).split("\n");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        int inner = Math.max(size - 2 * Math.max(padding, 0), 1);
        float fontSize = textSize > 0 ? textSize : inner / (float) (lines.length + 1);
        paint.setTextSize(fontSize);
        for (String line : lines) {
            float width = paint.measureText(line);
            if (textSize <= 0 && width > inner) fontSize = Math.min(fontSize, paint.getTextSize() * inner / width);
        }
        paint.setTextSize(fontSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float y = size / 2f - lineHeight * lines.length / 2f - metrics.ascent;
        for (String line : lines) {
            canvas.drawText(line, size / 2f, y, paint);
            y += lineHeight;
        }
        return bitmap;
    }

    /**
     * The photo cut to the shape of frame (its opaque part), at frame's size; the photo is
     * centre-cropped when centerCrop, otherwise stretched. Without a frame the photo is returned.
     */
    public static Bitmap getSpecificShapeBitmap(Context context, ImageView imageView, Bitmap source, Bitmap frame, boolean centerCrop) {
        if (source == null || frame == null) return source;
        int width = frame.getWidth(), height = frame.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect src = new Rect(0, 0, source.getWidth(), source.getHeight());
        if (centerCrop) {
            float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
            int cropWidth = Math.round(width / scale), cropHeight = Math.round(height / scale);
            int left = (source.getWidth() - cropWidth) / 2, top = (source.getHeight() - cropHeight) / 2;
            src = new Rect(left, top, left + cropWidth, top + cropHeight);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, src, new RectF(0, 0, width, height), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(frame, 0, 0, paint);
        return result;
    }
}
