/*
 * Renders launcher activity icons to bitmaps for icon uris. File requests go to IconFileProvider,
 * which is given this object as its IconRenderer; this class supplies resolve, which turns the uri
 * into a component, canRender, which checks that the activity still exists, and renderIcon, which
 * draws it. Queries return no cursor, and writes throw.
 */
package com.valvoria.appsi.appsplugin;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.FileNotFoundException;

import unnamed.IconFileProvider;
import unnamed.IconRenderer;

/**
 * Serves content://com.valvoria.appsi.appsplugin.icon/icon/&lt;encoded component&gt; as a PNG of
 * the activity's icon, drawn at the icon_width x icon_height of the uri.
 */
public class IconProvider extends ContentProvider implements IconRenderer<ComponentName> {

    private IconFileProvider<ComponentName> iconFileProvider;

    @Override
    public boolean onCreate() {
        // Built once per provider instance and reused for every openAssetFile call.
        iconFileProvider = new IconFileProvider<>(this);
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        return iconFileProvider.openAssetFile(uri, mode);
    }

    @Override
    public ComponentName resolve(Uri uri) {
        // getLastPathSegment returns the decoded segment, so an encoded "com.example%2F.Main"
        // becomes "com.example/.Main", which unflattens to package com.example and class
        // com.example.Main; a segment with no slash yields null.
        String component = uri.getLastPathSegment();
        return component == null ? null : ComponentName.unflattenFromString(component);
    }

    @Override
    public boolean canRender(Context context, ComponentName component) {
        try {
            // Only the exception matters: a component that is uninstalled or was never present
            // fails the check.
            context.getPackageManager().getActivityInfo(component, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public Bitmap renderIcon(Context context, ComponentName component, int width, int height) {
        PackageManager pm = context.getPackageManager();
        Drawable icon;
        try {
            icon = pm.getActivityIcon(component);
        } catch (PackageManager.NameNotFoundException e) {
            // Returns null when the component no longer resolves.
            return null;
        }
        // Bitmap.createBitmap throws for a width or height of zero or less, so callers must pass
        // positive sizes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds stretch the drawable over the whole bitmap, so an icon whose aspect differs
        // from width:height is distorted rather than letterboxed.
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return bitmap;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only: " + uri);
    }
}
