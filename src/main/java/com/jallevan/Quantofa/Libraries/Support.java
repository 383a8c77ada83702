package com.jallevan.Quantofa.Libraries;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

public class Support {

    private static final int maxImageSize = 1024;

    /**
     * A new client for each call, carrying the stored token (if any) as a bearer token. The
     * header is set now, so a request made before the preferences are cleared still sends it.
     */
    public static AsyncHttpClient getHttpClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        String token = PreferencesManager.getInstance().getToken();
        if (!token.equals(""))
            client.addHeader("Authorization", "Bearer " + token);
        return client;
    }

    /**
     * The app's JSON handler: a failure whose body is not a JSON object (a plain-text or HTML
     * error page, an array) also reaches onFailure(int, Header[], Throwable, JSONObject), with a
     * null errorResponse, as a failure without any body does.
     */
    public static class JsonResponseHandler extends JsonHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onFailure(statusCode, headers, throwable, (JSONObject) null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            onFailure(statusCode, headers, throwable, (JSONObject) null);
        }
    }

    /**
     * Devices older than Lollipop get the light version: no heavy background images and no
     * dashboard.
     */
    public static boolean needsVintageMode() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static String getAppVersionName() {
        try {
            Context context = Quantofa.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The items of first followed by those of second.
     */
    public static JSONArray mergeJSONArray(JSONArray first, JSONArray second) throws JSONException {
        JSONArray merged = new JSONArray();
        for (int i = 0; i < first.length(); i++)
            merged.put(first.get(i));
        for (int i = 0; i < second.length(); i++)
            merged.put(second.get(i));
        return merged;
    }

    /**
     * Decodes the image scaled down to at most maxImageSize pixels a side and turned upright
     * as its EXIF orientation says.
     */
    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri imageUri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream stream = context.getContentResolver().openInputStream(imageUri);
        BitmapFactory.decodeStream(stream, null, options);
        stream.close();

        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > maxImageSize
                || options.outHeight / options.inSampleSize > maxImageSize)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        stream = context.getContentResolver().openInputStream(imageUri);
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
        stream.close();

        int degrees = 0;
        switch (new ExifInterface(imageUri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
            case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
            case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
        }
        if (degrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
